package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.linkedin.platform.LISessionManager;
import com.norralix.innova2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.container.ContainerCheckMailActivity;
import com.norralix.innova2019.container.ContainerCheckMailRegisterActivity;
import com.norralix.innova2019.container.ContainerChooseScreen;
import com.norralix.innova2019.container.ContainerMailActivity;
import com.norralix.innova2019.container.ContainerNewPassword;
import com.norralix.innova2019.container.ContainerPasswordActivity;
import com.norralix.innova2019.container.ContainerRegisterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.AppDriver;
import stubs.server.EventServer;
import stubs.server.Screens;

/** Start-up to login, magic link, account creation, password reset, LinkedIn and joining the event. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @After
    public void signOutOfLinkedin() {
        LISessionManager.signInForTest(null);
    }

    // ------------------------------------------------------------------ e-mail and password

    @Test
    public void aUserLogsInWithEmailAndPasswordAndEntersTheEvent() {
        Activity password = passwordScreen("gema@innova.example");
        type(password, R.id.container_pw, "innova107");
        password.findViewById(R.id.bt_next).performClick();

        assertNotNull(Screens.until(password, MapNorralixActivity.class));
        assertEquals("tk-gema-107", PreferencesNorralix.getToken(password));
        assertEquals("107", PreferencesNorralix.getId(password));
    }

    @Test
    public void aWrongPasswordOrAnUnknownMailIsRefused() {
        Activity password = passwordScreen("gema@innova.example");
        type(password, R.id.container_pw, "innova999");
        password.findViewById(R.id.bt_next).performClick();
        AppDriver.waitFor(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferencesNorralix.getToken(password));
        assertNull(shadowOf(password).getNextStartedActivity());

        // An address without an account is offered a new one instead of a password screen.
        Activity mail = Screens.open(new Intent(password, ContainerMailActivity.class));
        type(mail, R.id.container_mail, "nobody@innova.example");
        mail.findViewById(R.id.container_send).performClick();
        AppDriver.waitFor(() -> dialogText().contains("Create account"));
        assertTrue(dialogText().contains("Create account"));
    }

    @Test
    public void theLegacyLoginScreenLogsInByPasswordAndByLinkedin() {
        App.start();
        Activity login = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.loginEmail, "ana@innova.example");
        type(login, R.id.loginPassword, "innova101");
        click(login, "Log in");
        assertNotNull(Screens.until(login, MapNorralixActivity.class));
        assertEquals("tk-ana-101", PreferencesNorralix.getToken(login));

        LISessionManager.signInForTest("li-gema-107");
        Activity again = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        click(again, "Log in with LinkedIn");
        assertNotNull(Screens.until(again, MapNorralixActivity.class));
        assertEquals("tk-gema-107", PreferencesNorralix.getToken(again));
    }

    // ------------------------------------------------------------------ magic link

    @Test
    public void aMagicLinkIsMailedResentAndOpenedAsADeepLink() {
        Activity choose = chooseScreen("gema@innova.example");
        choose.findViewById(R.id.bt_magic).performClick();
        Activity check = Screens.next(choose);
        assertTrue(check instanceof ContainerCheckMailActivity);
        String first = EventServer.lastMail("gema@innova.example");
        assertTrue(first, first.startsWith("https://events.example/magic?"));

        click(check, "Send the e-mail again");
        AppDriver.waitFor(() -> !first.equals(EventServer.lastMail("gema@innova.example")));
        String link = link(EventServer.lastMail("gema@innova.example"));
        assertNotEquals(link(first), link);

        Activity landing = Screens.open(deepLink(link));
        assertNotNull(Screens.until(landing, MapNorralixActivity.class));
        assertEquals("tk-gema-107", PreferencesNorralix.getToken(landing));
    }

    @Test
    public void aUsedOrUnknownMagicLinkShowsTheExpiredDialog() {
        Activity choose = chooseScreen("bruno@innova.example");
        choose.findViewById(R.id.bt_magic).performClick();
        Screens.next(choose);
        String link = link(EventServer.lastMail("bruno@innova.example"));
        Screens.until(Screens.open(deepLink(link)), MapNorralixActivity.class);

        Activity used = Screens.open(deepLink(link));
        AppDriver.waitFor(() -> dialogText().contains("Link expired"));
        assertTrue(dialogText().contains("Link expired"));
        assertNull(shadowOf(used).getNextStartedActivity());

        Activity unknown = Screens.open(deepLink("https://events.example/magic?c=0000&cuid=1&page=login"));
        AppDriver.waitFor(() -> dialogText().contains("Link expired"));
        // OK takes the user back to the e-mail screen.
        click(latestDialog(), "OK");
        assertTrue(Screens.next(unknown) instanceof ContainerMailActivity);
    }

    // ------------------------------------------------------------------ new account

    @Test
    public void aNewAccountIsCreatedActivatedByMailAndJoinsTheEvent() {
        Activity mail = loginScreen();
        type(mail, R.id.container_mail, "irene@innova.example");
        mail.findViewById(R.id.container_send).performClick();
        AppDriver.waitFor(() -> dialogText().contains("Create account"));
        click(latestDialog(), "Create account");
        Activity register = Screens.next(mail);
        assertTrue(register instanceof ContainerRegisterActivity);

        // The user corrects the address on the form: the account and the check-mail screen use the new one.
        type(register, R.id.container_email, "irene.navarro@innova.example");
        type(register, R.id.container_pw, "secret1");
        type(register, R.id.container_pw_repeat, "secret1");
        ((CheckBox) register.findViewById(R.id.register_check_box)).setChecked(true);
        register.findViewById(R.id.button_send).performClick();
        Activity check = Screens.next(register);
        assertTrue(check instanceof ContainerCheckMailRegisterActivity);
        assertTrue(Screens.text(check).contains("irene.navarro@innova.example"));
        String first = EventServer.lastMail("irene.navarro@innova.example");
        assertTrue(first, first.contains("page=activate"));

        click(check, "Send the e-mail again");
        AppDriver.waitFor(() -> !first.equals(EventServer.lastMail("irene.navarro@innova.example")));
        String activation = link(EventServer.lastMail("irene.navarro@innova.example"));

        // The activation link logs the new user in; not yet an attendee, they get the join form.
        Activity landing = Screens.open(deepLink(activation));
        Activity join = Screens.next(landing);
        assertTrue(join instanceof JoinDynamicActivity);
        AppDriver.waitFor(() -> joinButton(join) != null);
        type(join, "Name", "Irene");
        type(join, "Last name", "Navarro");
        joinButton(join).performClick();
        assertNotNull(Screens.until(join, MapNorralixActivity.class));
    }

    @Test
    public void registrationAndJoinRefuseIncompleteForms() {
        Activity mail = loginScreen();
        Activity register = Screens.open(new Intent(mail, ContainerRegisterActivity.class).putExtra("email", "new@innova.example"));
        type(register, R.id.container_pw, "secret1");
        type(register, R.id.container_pw_repeat, "secret2");
        register.findViewById(R.id.button_send).performClick();
        assertTrue(dialogText().contains("You must accept the privacy policy."));
        latestDialog().dismiss();

        ((CheckBox) register.findViewById(R.id.register_check_box)).setChecked(true);
        register.findViewById(R.id.button_send).performClick();
        assertTrue(dialogText().contains("The passwords do not match."));
        assertNull(EventServer.lastMail("new@innova.example"));

        // Fran has an account but has not joined: the join form refuses an empty required field.
        Activity password = passwordScreen("fran@innova.example");
        type(password, R.id.container_pw, "innova106");
        password.findViewById(R.id.bt_next).performClick();
        Activity join = Screens.next(password);
        assertTrue(join instanceof JoinDynamicActivity);
        AppDriver.waitFor(() -> joinButton(join) != null && !textOf(join, "Name").isEmpty());
        assertEquals("Fran", textOf(join, "Name"));
        type(join, "Name", "");
        joinButton(join).performClick();
        Screens.settle(300);
        assertNull(shadowOf(join).getNextStartedActivity());
        assertNotNull(latestDialog());
    }

    @Test
    public void theLegacyRegisterAndJoinFormsCreateAnAccountAndJoinTheEvent() {
        App.start();
        Activity login = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        click(login, "Create an account");
        Activity register = Screens.next(login);
        assertTrue(register instanceof RegisterActivity);
        type(register, R.id.mailRegister, "marc@innova.example");
        type(register, R.id.passwordRegister, "secret1");
        type(register, R.id.passwordRegister2, "secret1");
        click(register, "Register");
        assertTrue(Screens.next(register) instanceof JoinDynamicActivity);
        assertNotNull(EventServer.lastMail("marc@innova.example"));

        // The legacy join form, filled from the member's LinkedIn profile.
        LISessionManager.signInForTest("li-gema-107");
        Activity join = Screens.open(new Intent(register, JoinActivity.class));
        // The storage permission dialog the form opens is the system's; the person answers it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(join).getNextStartedActivity().getAction());
        android.widget.Spinner role = join.findViewById(R.id.spinnerRol);
        android.widget.ListView subroles = join.findViewById(R.id.subrolesJoin);
        AppDriver.waitFor(() -> role.getCount() > 1 && subroles.getChildCount() > 0);
        click(join, "Complete with LinkedIn");
        AppDriver.waitFor(() -> "Ortiz".equals(((EditText) join.findViewById(R.id.lastnameJoin)).getText().toString()));
        type(join, R.id.empresaJoin, "Freelance");
        type(join, R.id.cargoJoin, "Product designer");
        role.setSelection(1);
        for (int i = 0; i < subroles.getChildCount(); i++) {
            ((android.widget.Spinner) subroles.getChildAt(i).findViewById(R.id.filterRolItem)).setSelection(1);
        }
        click(join, "Join");
        assertNotNull(Screens.until(join, MapNorralixActivity.class));
    }

    // ------------------------------------------------------------------ password reset

    @Test
    public void aForgottenPasswordIsResetByMail() {
        Activity password = passwordScreen("carla@innova.example");
        click(password, "Forgot your password?");
        Activity reset = Screens.next(password);
        assertTrue(reset instanceof ContainerNewPassword);
        assertEquals("E-mail", ((EditText) reset.findViewById(R.id.new_pw)).getHint().toString());
        type(reset, R.id.new_pw, "carla@innova.example");
        reset.findViewById(R.id.bt_next_npw).performClick();
        AppDriver.waitFor(reset::isFinishing);
        assertEquals("Mail send", ShadowToast.getTextOfLatestToast());
        String newPassword = EventServer.lastMail("carla@innova.example");

        // The old password no longer works; the mailed one does.
        type(password, R.id.container_pw, "innova103");
        password.findViewById(R.id.bt_next).performClick();
        AppDriver.waitFor(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        type(password, R.id.container_pw, newPassword);
        password.findViewById(R.id.bt_next).performClick();
        assertNotNull(Screens.until(password, MapNorralixActivity.class));

        // The legacy screens reach the same reset.
        Activity login = Screens.open(new Intent(password, LoginActivity.class));
        click(login, "Forgot your password?");
        Activity forgot = Screens.next(login);
        assertTrue(forgot instanceof ForgotPasswordActivity);
        type(forgot, R.id.mailForgot, "carla@innova.example");
        click(forgot, "Send");
        AppDriver.waitFor(() -> !newPassword.equals(EventServer.lastMail("carla@innova.example")));
        assertNotEquals(newPassword, EventServer.lastMail("carla@innova.example"));
    }

    // ------------------------------------------------------------------ LinkedIn

    @Test
    public void aLinkedinMemberLogsInThroughTheLinkedinSession() {
        LISessionManager.signInForTest("li-gema-107");
        Activity mail = loginScreen();
        mail.findViewById(R.id.button_linkedin_login).performClick();

        Activity main = Screens.until(returnFromLinkedin(mail), MapNorralixActivity.class);
        assertNotNull(main);
        assertEquals("tk-gema-107", PreferencesNorralix.getToken(main));
        assertEquals("Ortiz", PreferencesNorralix.getLastNameLinkedin(main));
    }

    @Test
    public void withNoLinkedinMemberSignedInTheLoginStaysOnTheMailScreen() {
        Activity mail = loginScreen();
        mail.findViewById(R.id.button_linkedin_login).performClick();

        assertEquals(mail, returnFromLinkedin(mail));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        Screens.settle(300);
        assertNull(shadowOf(mail).getNextStartedActivity());
        assertEquals("", PreferencesNorralix.getToken(mail));
    }

    // ------------------------------------------------------------------ pending approval

    @Test
    public void anAttendeeAwaitingApprovalWaitsOnThePendingScreenAndCanLogOut() {
        Activity password = passwordScreen("elena@innova.example");
        type(password, R.id.container_pw, "innova105");
        password.findViewById(R.id.bt_next).performClick();
        Activity pending = Screens.next(password);
        assertTrue(pending instanceof PendingActivity);
        Screens.settle(500);
        assertTrue(Screens.text(pending).contains("pending approval"));
        assertEquals(View.GONE, pending.findViewById(R.id.changePending).getVisibility());

        pending.findViewById(R.id.logoutPending).performClick();
        assertTrue(Screens.next(pending) instanceof ContainerMailActivity);
        assertEquals("", PreferencesNorralix.getToken(pending));
    }

    @Test
    public void aJoinReplyThatComesAfterLogoutShowsNothing() {
        Activity password = passwordScreen("elena@innova.example");
        type(password, R.id.container_pw, "innova105");
        password.findViewById(R.id.bt_next).performClick();
        AppDriver.waitFor(() -> shadowOf(password).peekNextStartedActivity() != null);
        Dialog before = latestDialog();
        Activity[] pending = new Activity[1];
        // By the time the server answers, her record is gone from the event.
        App.answerAfterLeaving(password, "events-api.example", 200, "{\"error\":0,\"error_name\":\"\",\"total\":0,\"result\":{}}",
                () -> pending[0] = Screens.next(password),
                () -> pending[0].findViewById(R.id.logoutPending).performClick());
        assertEquals(before, latestDialog());
    }

    // ------------------------------------------------------------------ helpers

    /** The app started, then its e-mail login screen. */
    static Activity loginScreen() {
        App.start();
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), ContainerMailActivity.class));
    }

    static Activity chooseScreen(String address) {
        Activity mail = loginScreen();
        type(mail, R.id.container_mail, address);
        mail.findViewById(R.id.container_send).performClick();
        Activity choose = Screens.next(mail);
        assertTrue(choose instanceof ContainerChooseScreen);
        return choose;
    }

    static Activity passwordScreen(String address) {
        Activity choose = chooseScreen(address);
        choose.findViewById(R.id.container_send).performClick();
        Activity password = Screens.next(choose);
        assertTrue(password instanceof ContainerPasswordActivity);
        return password;
    }

    /** Runs the LinkedIn screen the activity started and hands its result back, as the system does. */
    static Activity returnFromLinkedin(Activity from) {
        Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity linkedin = Screens.next(from);
        assertTrue(linkedin instanceof JoinLinkedin);
        AppDriver.waitFor(linkedin::isFinishing);
        shadowOf(from).receiveResult(started, shadowOf(linkedin).getResultCode(), shadowOf(linkedin).getResultIntent());
        return from;
    }

    static Intent deepLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("no screen opens " + link, info);
        return view.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    static String link(String mail) {
        Matcher m = Pattern.compile("https://events\\.example/magic\\S*").matcher(mail);
        assertTrue(mail, m.find());
        return m.group();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types into the join form's field with this title. */
    static void type(Activity join, String title, String text) {
        EditText field = field(join, title);
        assertNotNull("no field " + title, field);
        field.setText(text);
    }

    static String textOf(Activity join, String title) {
        EditText field = field(join, title);
        return field == null ? "" : field.getText().toString();
    }

    private static EditText field(Activity join, String title) {
        RecyclerView list = join.findViewById(R.id.recycler_view_dynamic_join);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.dynamic_join_hint);
            if (label != null && label.getText().toString().replace("*", "").trim().equals(title)) {
                return row.findViewById(R.id.dynamic_join_text);
            }
        }
        return null;
    }

    /** The join form's send button, the last row of its list. */
    static Button joinButton(Activity join) {
        RecyclerView list = join.findViewById(R.id.recycler_view_dynamic_join);
        if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) return null;
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewById(R.id.dynamic_join_button);
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    static void click(Dialog dialog, String text) {
        click(dialog.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) {
        View view = withText(root, text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dialog on top (progress dialogs aside), or null. */
    static Dialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int k = shown.size() - 1; k >= 0; k--) {
            Dialog d = shown.get(k);
            if (d.isShowing() && !(d instanceof android.app.ProgressDialog)) return d;
        }
        return null;
    }

    static String dialogText() {
        Dialog d = latestDialog();
        if (d == null) return "";
        StringBuilder out = new StringBuilder();
        texts(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
