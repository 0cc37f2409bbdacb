package com.norralix.innova2019;

import static com.norralix.innova2019.MeetingsTest.dialogRoot;
import static com.norralix.innova2019.MeetingsTest.dialogText;
import static stubs.server.Screens.tap;
import static com.norralix.innova2019.MeetingsTest.waitForDialogText;
import static stubs.server.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norralix.innova2019.Leads.LeadProfileActivity;
import com.norralix.innova2019.Leads.NewAddLeadActivity;
import com.norralix.innova2019.accessControl.AddAccessControlActivity;
import com.norralix.innova2019.dao.DAOFactory;
import com.norralix.innova2019.sqlite.EventDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Set;

import stubs.server.AppDriver;
import stubs.server.EventServer;
import stubs.server.Screens;

/** My badge, my profile, leads captured with the badge scanner, and access control. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** My badge shows my name and company and the QR code the server holds for me. */
    @Test
    public void myBadgeShowsMyQrCode() throws Exception {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_my_badge);
        assertTrue(Screens.text(main).contains("Gema Ortiz"));
        ImageView qr = main.findViewById(R.id.my_badge_qr);
        assertTrue(AppDriver.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable));
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("INNOVA-5512-107", new QRCodeReader().decode(image).getText());
    }

    /** Gema edits her company in her profile and saves it with the form's save button. */
    @Test
    public void editMyProfile() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_profile);
        RecyclerView fields = main.findViewById(R.id.recycler_view_dynamic_profile);
        EditText company = field(fields, "Company");
        company.setText("Pixel Health");
        View save = lastRow(fields).findViewById(R.id.dynamic_join_button);
        assertNotNull(save);
        save.performClick();
        boolean saved = AppDriver.waitFor(() -> Screens.text(main).contains(main.getString(R.string.edit_profile_saved)));
        assertTrue(Screens.text(main) + "toast: " + ShadowToast.getTextOfLatestToast() + ", dialog: " + ShadowDialog.getLatestDialog(), saved);

        // Loaded again from the server, the profile holds the new company.
        MapNorralixActivity again = reload();
        App.open(again, R.id.nav_profile);
        assertEquals("Pixel Health", field(again.findViewById(R.id.recycler_view_dynamic_profile), "Company").getText().toString());
    }

    /** A save whose reply can't be read ends its progress dialog, so the form can be used again. */
    @Test
    public void aProfileSaveWithAReplyThatCantBeReadEndsItsProgress() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_profile);
        RecyclerView fields = main.findViewById(R.id.recycler_view_dynamic_profile);
        field(fields, "Company").setText("Pixel Health");
        App.answer("events-api.example", 200, "<html>Service unavailable</html>");
        try {
            lastRow(fields).findViewById(R.id.dynamic_join_button).performClick();
            android.app.Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof android.app.ProgressDialog);
            assertTrue(AppDriver.waitFor(() -> !progress.isShowing()));
        } finally {
            EventServer.host("events-api.example", null);
        }

        // A save whose reply comes after the profile is left ends quietly.
        App.answerAfterLeaving(main, "events-api.example", 200, "{\"error\":0,\"error_name\":\"\",\"photo\":\"\"}",
                () -> lastRow(fields).findViewById(R.id.dynamic_join_button).performClick(),
                () -> App.open(main, R.id.nav_info));
    }

    /**
     * The classic profile form (the one the menu opens when the edit-profile item is of the other
     * type): Gema changes her company and her photo.
     */
    @Test
    public void editMyProfileOnTheClassicForm() throws Exception {
        App.startAs(107, "tk-gema-107");
        MapNorralixActivity main = App.withOtherScreen("edit_profile");
        assertTrue(App.open(main, R.id.nav_profile) instanceof MapProfileFragment);
        assertEquals("Gema", ((EditText) main.findViewById(R.id.nombre_usuario)).getText().toString());
        ((EditText) main.findViewById(R.id.empresa_usuario)).setText("Pixel Health");
        ((EditText) main.findViewById(R.id.instagram_usuario)).setText("pixelhealth");
        main.findViewById(R.id.guardar_perfil).performClick();
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains(main.getString(R.string.edit_profile_saved))));

        main.findViewById(R.id.foto_perfil).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ImageView photo = main.findViewById(R.id.foto_perfil);
        Object before = photo.getDrawable();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(BoardsTest.photo()));
        assertTrue(AppDriver.waitFor(() -> photo.getDrawable() != before && photo.getDrawable() instanceof BitmapDrawable));
        shadowOf(main).getNextStartedActivity();

        MapNorralixActivity again = reload();
        App.open(again, R.id.nav_profile);
        assertEquals("Pixel Health", field(again.findViewById(R.id.recycler_view_dynamic_profile), "Company").getText().toString());
        assertEquals("pixelhealth", new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(again), 107).getInstagram(again));
    }

    /** On the classic form, Elena (no photo) empties her name and saves; her profile opens again. */
    @Test
    public void aProfileWithoutPhotoOpensAfterItsNameIsEmptied() {
        App.startAs(105, "tk-elena-105");
        MapNorralixActivity main = App.withOtherScreen("edit_profile");
        App.open(main, R.id.nav_profile);
        ((EditText) main.findViewById(R.id.nombre_usuario)).setText("");
        main.findViewById(R.id.guardar_perfil).performClick();
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains(main.getString(R.string.edit_profile_saved))));

        App.open(main, R.id.nav_home);
        assertTrue(App.open(main, R.id.nav_profile) instanceof MapProfileFragment);
        assertEquals("", ((EditText) main.findViewById(R.id.nombre_usuario)).getText().toString());
    }

    /** A required field left empty stops the save. */
    @Test
    public void aRequiredFieldCannotBeLeftEmpty() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_profile);
        RecyclerView fields = main.findViewById(R.id.recycler_view_dynamic_profile);
        valued(fields, "Ortiz").setText("");
        lastRow(fields).findViewById(R.id.dynamic_join_button).performClick();
        assertTrue(waitForDialogText(main.getString(R.string.required_fields)));
    }

    /** Tapping the photo asks for the camera; once allowed, the picker (camera or gallery) opens. */
    @Test
    public void theProfilePhotoAsksForTheCameraThenOffersThePicker() {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_profile);
        RecyclerView fields = main.findViewById(R.id.recycler_view_dynamic_profile);
        View photo = null;
        for (int i = 0; i < fields.getChildCount() && photo == null; i++) {
            photo = fields.getChildAt(i).findViewById(R.id.dynamic_join_photo);
        }
        assertNotNull(photo);
        photo.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(waitForDialogText(main.getString(R.string.photo_gallery)));
    }

    /** Carla's leads: the list, a note on one, and the export mailed to her. */
    @Test
    public void myLeadsNoteAndExport() {
        MapNorralixActivity main = App.startAs(103, "tk-carla-103");
        App.open(main, R.id.nav_leads);
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains("Gema Ortiz")));

        View row = rowOf(main.findViewById(R.id.recycler_leads), "Gema Ortiz");
        row.findViewById(R.id.item_scan_add_note).performClick();
        ((EditText) dialogRoot().findViewById(R.id.custom_dialog_note_et)).setText("Wants a demo in November");
        MeetingsTest.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        Screens.settle(500);

        shadowOf(main).clickMenuItem(R.id.export_leads);
        ShadowDialog.getLatestDialog().findViewById(R.id.export_leads_button_yes).performClick();
        assertTrue(AppDriver.waitFor(() -> EventServer.lastMail("carla@innova.example") != null));
        assertTrue(EventServer.lastMail("carla@innova.example").contains("Gema;Ortiz"));

        // The note is kept by the server: loaded again, the note dialog shows it.
        MapNorralixActivity again = reload();
        App.open(again, R.id.nav_leads);
        assertTrue(AppDriver.waitFor(() -> Screens.text(again).contains("Gema Ortiz")));
        rowOf(again.findViewById(R.id.recycler_leads), "Gema Ortiz").findViewById(R.id.item_scan_add_note).performClick();
        assertEquals("Wants a demo in November",
                ((EditText) dialogRoot().findViewById(R.id.custom_dialog_note_et)).getText().toString());
    }

    /** Carla scans Ana's badge: with consent the lead is added and its profile opens; she saves a note. */
    @Test
    public void captureALeadByScanningABadge() {
        MapNorralixActivity main = App.startAs(103, "tk-carla-103");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        App.open(main, R.id.nav_leads);
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains("Gema Ortiz")));
        main.findViewById(R.id.scan_lead_button).performClick();
        Activity scanner = Screens.next(main);
        assertTrue(scanner instanceof NewAddLeadActivity);

        scan(scanner, R.id.camera_view_scanner, "INNOVA-5512-101");
        View consent = dialogRoot();
        consent.findViewById(R.id.data_confirmation_button).performClick();
        // Without the consent ticked nothing is sent.
        assertTrue(dialogRoot().isShown());
        ((CheckBox) consent.findViewById(R.id.data_confirmation_checkbox)).setChecked(true);
        consent.findViewById(R.id.data_confirmation_button).performClick();
        assertTrue(AppDriver.waitFor(() -> Screens.text(scanner).contains(scanner.getString(R.string.lead_success))));

        Activity lead = Screens.next(scanner);
        assertTrue(lead instanceof LeadProfileActivity);
        assertTrue(Screens.text(lead).contains("Ana"));
        ((EditText) lead.findViewById(R.id.lead_profile_note_et)).setText("Organiser; call after the event");
        lead.findViewById(R.id.button_save_note_id).performClick();
        Screens.settle(500);

        // Back in the list (read again from the server), Ana is one of Carla's leads.
        lead.finish();
        scanner.finish();
        App.open(main, R.id.nav_leads);
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains("Ana Garc")));
    }

    /** A badge already captured, or one that is no badge of the event, is refused. */
    @Test
    public void aBadgeAlreadyCapturedOrUnknownIsRefused() {
        App.startAs(103, "tk-carla-103");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity scanner = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NewAddLeadActivity.class));
        scan(scanner, R.id.camera_view_scanner, "INNOVA-5512-107");
        ((CheckBox) dialogRoot().findViewById(R.id.data_confirmation_checkbox)).setChecked(true);
        dialogRoot().findViewById(R.id.data_confirmation_button).performClick();
        assertTrue(AppDriver.waitFor(() -> Screens.text(scanner).contains(scanner.getString(R.string.lead_already_scanned))));

        scan(scanner, R.id.camera_view_scanner, "NOT-A-BADGE");
        ((CheckBox) dialogRoot().findViewById(R.id.data_confirmation_checkbox)).setChecked(true);
        dialogRoot().findViewById(R.id.data_confirmation_button).performClick();
        assertTrue(AppDriver.waitFor(() -> Screens.text(scanner).contains(scanner.getString(R.string.lead_not_found))));
    }

    /** The badge scanner asks for the camera when it is not allowed yet. */
    @Test
    public void theBadgeScannerAsksForTheCamera() {
        MapNorralixActivity main = App.startAs(103, "tk-carla-103");
        App.open(main, R.id.nav_leads);
        main.findViewById(R.id.scan_lead_button).performClick();
        Activity scanner = Screens.next(main);
        ShadowActivity.PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
    }

    /** Ana checks attendees in: the list shows who came in and at what time; a scanned badge is added. */
    @Test
    public void accessControlListAndCheckIn() {
        MapNorralixActivity main = App.startAs(101, "tk-ana-101");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        App.open(main, R.id.nav_access_control);
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains("Gema Ortiz")));
        // The time of the check-in (08:40:12), as hours and minutes.
        assertEquals("08:40", ((TextView) rowOf(main.findViewById(R.id.recycler_access_Control), "Gema Ortiz")
                .findViewById(R.id.access_control_item_date)).getText().toString());

        main.findViewById(R.id.scan_access_control_button).performClick();
        Activity scanner = Screens.next(main);
        assertTrue(scanner instanceof AddAccessControlActivity);
        scan(scanner, R.id.access_control_camera, "INNOVA-5512-103");
        assertTrue(AppDriver.waitFor(() -> Screens.text(scanner).contains("Carla Ruiz")));

        // Gema came in already: her badge is refused.
        scan(scanner, R.id.access_control_camera, "INNOVA-5512-107");
        assertTrue(AppDriver.waitFor(() -> Screens.text(scanner).contains(scanner.getString(R.string.access_control_already_screens))));

        scanner.finish();
        App.open(main, R.id.nav_access_control);
        assertTrue(AppDriver.waitFor(() -> Screens.text(main).contains("Carla Ruiz")));
    }

    // ---------------------------------------------------------------- helpers

    /** Loads the event again from the server, as the app does on its next start, keeping the server's state. */
    private static MapNorralixActivity reload() {
        Activity splash = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SplashScreenMapActivity.class));
        return (MapNorralixActivity) Screens.until(splash, MapNorralixActivity.class);
    }

    /** The text box of the profile field with this title. */
    private static EditText field(RecyclerView fields, String title) {
        for (int i = 0; i < fields.getChildCount(); i++) {
            View row = fields.getChildAt(i);
            TextView hint = row.findViewById(R.id.dynamic_join_hint);
            if (hint != null && hint.getText().toString().equals(title)) {
                return row.findViewById(R.id.dynamic_join_text);
            }
        }
        throw new AssertionError("no field " + title);
    }

    /** The text box of the profile field holding this value. */
    private static EditText valued(RecyclerView fields, String value) {
        for (int i = 0; i < fields.getChildCount(); i++) {
            EditText text = fields.getChildAt(i).findViewById(R.id.dynamic_join_text);
            if (text != null && text.getText().toString().equals(value)) {
                return text;
            }
        }
        throw new AssertionError("no field holding " + value);
    }

    private static View lastRow(RecyclerView list) {
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(last) != null);
        return list.findViewHolderForAdapterPosition(last).itemView;
    }

    private static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * The camera shows a badge: the barcode detector hands the decoded QR code to the screen's
     * processor, as it does for each frame in which it finds one.
     */
    @SuppressWarnings("unchecked")
    private static void scan(Activity scanner, int cameraId, String code) {
        SurfaceView camera = scanner.findViewById(cameraId);
        Deque<Object> queue = new ArrayDeque<>();
        queue.add(scanner);
        for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            queue.add(callback);
        }
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Detector.Processor<Barcode> processor = null;
        while (!queue.isEmpty() && processor == null) {
            Object o = queue.poll();
            if (!seen.add(o)) {
                continue;
            }
            if (o instanceof Detector.Processor) {
                processor = (Detector.Processor<Barcode>) o;
                break;
            }
            for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                if (!c.getName().startsWith("com.google.android.gms.vision") && !c.getName().startsWith("com.norralix")) {
                    continue;
                }
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
                        continue;
                    }
                    try {
                        f.setAccessible(true);
                        Object v = f.get(o);
                        String type = v == null ? "" : v.getClass().getName();
                        if (!(v instanceof Activity) && (type.startsWith("com.google.android.gms.vision") || type.startsWith("com.norralix"))) {
                            queue.add(v);
                        }
                    } catch (ReflectiveOperationException | RuntimeException ignored) {
                        // not readable
                    }
                }
            }
        }
        assertNotNull("the scanner's barcode processor", processor);
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.rawValue = code;
        barcode.displayValue = code;
        SparseArray<Barcode> items = new SparseArray<>();
        items.append(0, barcode);
        processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        Screens.settle(200);
    }
}
