package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.api.PreferencesNorralix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.AppDriver;
import stubs.server.Screens;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** The same device starts the app again with another seed user signed in (same server state). */
    private static MapNorralixActivity relaunchAs(int id, String token) {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesNorralix.setToken(context, token);
        PreferencesNorralix.setId(id, context);
        return AttendeesTest.relaunch();
    }

    /** A photo in the device's gallery, as the picker hands it back. */
    private static Uri galleryPhoto() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stand.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1E6FB8);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Jobs 27–28: Gema writes to Ana from her profile, a text and a photo; Ana's list shows the
     * conversation with its unread mark and the main screen's badge; opening it clears both.
     */
    @Test
    public void messagesSentByOneUserReachTheOtherWithUnreadMarkAndBadge() throws Exception {
        MapNorralixActivity main = App.startAs(107, "tk-gema-107");
        App.open(main, R.id.nav_delegates);
        RecyclerView delegates = main.findViewById(R.id.listMapDelegate);
        assertTrue(AppDriver.waitFor(() -> delegates.getAdapter().getItemCount() == 5));
        AttendeesTest.tapRow(delegates, "Ana");
        DetailAttendeeActivity detail = (DetailAttendeeActivity) Screens.next(main);
        Screens.settle(500);
        AttendeesTest.page(detail).findViewById(R.id.ic_chat_profile).performClick();
        MessageActivity chat = (MessageActivity) Screens.next(detail);
        Screens.settle(500);

        // A blank message is not sent.
        EditText text = chat.findViewById(R.id.sendMessage);
        RecyclerView messages = chat.findViewById(R.id.recycler_messages);
        // The chat fetches its messages 100 ms after it opens; the seeded one comes in.
        AppDriver.idleFor(100);
        assertTrue(AppDriver.waitFor(() -> messages.getAdapter().getItemCount() > 0));
        int before = messages.getAdapter().getItemCount();
        text.setText("   ");
        chat.findViewById(R.id.sendMessageId).performClick();
        assertEquals(before, messages.getAdapter().getItemCount());

        text.setText("Lunch at 14:00?");
        chat.findViewById(R.id.sendMessageId).performClick();
        Screens.settle(800);
        assertTrue(String.join("|", Screens.rows(messages)).contains("Lunch at 14:00?"));

        // A photo from the gallery (the camera permission granted as on the device).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chat.findViewById(R.id.add_document).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(pick, shadowOf(chat).getNextStartedActivity());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPhoto()));
        assertTrue(AppDriver.waitFor(() -> messages.getAdapter().getItemCount() == before + 2));
        Screens.settle(300);
        Screens.layout(messages);
        messages.getChildAt(messages.getChildCount() - 1).performClick();
        Activity photo = Screens.next(chat);
        assertTrue(photo instanceof DetailPhotoMessage);
        assertTrue(photo.getIntent().getStringExtra("url"), photo.getIntent().getStringExtra("url").startsWith("https://eventapp.example/uploads/"));

        // Ana, on this device, sees Gema's conversation unread: the seeded message and these two.
        main = relaunchAs(101, "tk-ana-101");
        App.open(main, R.id.nav_messages);
        RecyclerView list = main.findViewById(R.id.listMapMessage);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 2));
        Screens.settle(300);
        Screens.layout(list);
        String gemaRow = rowOf(list, "Gema");
        assertTrue(gemaRow, gemaRow.contains("3"));
        assertEquals("3", MapNorralixActivity.textViewMessages.getText().toString());

        AttendeesTest.tapRow(list, "Gema");
        MessageActivity anaChat = (MessageActivity) Screens.next(main);
        RecyclerView anaMessages = anaChat.findViewById(R.id.recycler_messages);
        assertTrue(AppDriver.waitFor(() -> String.join("|", Screens.rows(anaMessages)).contains("Lunch at 14:00?")));
        assertEquals("", MapNorralixActivity.textViewMessages.getText().toString());

        // Read again from the server: no unread mark is left.
        App.open(main, R.id.nav_home);
        App.open(main, R.id.nav_messages);
        RecyclerView list2 = main.findViewById(R.id.listMapMessage);
        assertTrue(AppDriver.waitFor(() -> list2.getAdapter().getItemCount() == 2));
        Screens.settle(300);
        Screens.layout(list2);
        TextView mark = Screens.rowView(list2, "Gema").findViewById(R.id.readedChat);
        assertTrue(mark.getVisibility() != android.view.View.VISIBLE || mark.getText().length() == 0);
        assertEquals("", MapNorralixActivity.textViewMessages.getText().toString());
    }

    private static String rowOf(RecyclerView list, String text) {
        for (String row : Screens.rows(list)) if (row.contains(text)) return row;
        throw new AssertionError(text + " not in " + Screens.rows(list));
    }
}
