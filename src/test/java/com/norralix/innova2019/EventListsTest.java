package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.loginEventsbox.ChooseScreenEB;
import com.norralix.innova2019.loginEventsbox.EventCodeEB;
import com.norralix.innova2019.loginEventsbox.LoginMailEB;
import com.norralix.innova2019.loginEventsbox.PasswordEB;
import com.norralix.innova2019.loginEventsbox.SelectEventEB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppDriver;
import stubs.server.EventServer;
import stubs.server.Screens;

/** The multi-event list (mode 1) and the events box (mode 2), as a start command that sets the mode opens them. */
@RunWith(RobolectricTestRunner.class)
public class EventListsTest {

    @After
    public void backToSingleEventMode() {
        SplashScreenActivity.EVENT_TYPE = 0;
        SplashScreenActivity.NEW_LOGIN = 0;
    }

    @Test
    public void fromTheMultiEventListAUserEntersAnEvent() {
        Activity events = startInMode(1, "tk-gema-107", EventsActivity.class);
        AppDriver.waitFor(() -> row(events, "Innova Forum") != null);
        assertNotNull(row(events, "Innova Lab Day"));

        row(events, "Innova Forum").performClick();
        Activity main = Screens.until(events, MapNorralixActivity.class);
        assertNotNull(main);
        assertEquals(5512, PreferencesNorralix.getIdEvent(main));
    }

    @Test
    public void anEventWithAnAccessCodeRefusesAWrongCodeAndOpensWithTheRightOne() {
        Activity events = startInMode(1, "tk-gema-107", EventsActivity.class);
        AppDriver.waitFor(() -> row(events, "Innova Lab Day") != null);
        row(events, "Innova Lab Day").performClick();
        AppDriver.waitFor(() -> AccountsTest.latestDialog() != null
                && AccountsTest.latestDialog().findViewById(R.id.etCategory) != null);

        ((EditText) AccountsTest.latestDialog().findViewById(R.id.etCategory)).setText("LAB2029");
        AccountsTest.latestDialog().findViewById(android.R.id.button1).performClick();
        AppDriver.waitFor(() -> AccountsTest.dialogText().contains("The access code is not valid"));
        assertTrue(AccountsTest.dialogText().contains("The access code is not valid"));
        assertEquals(null, shadowOf(events).getNextStartedActivity());
        AccountsTest.latestDialog().dismiss();

        row(events, "Innova Lab Day").performClick();
        AppDriver.waitFor(() -> AccountsTest.latestDialog() != null
                && AccountsTest.latestDialog().findViewById(R.id.etCategory) != null);
        ((EditText) AccountsTest.latestDialog().findViewById(R.id.etCategory)).setText("LAB2030");
        AccountsTest.latestDialog().findViewById(android.R.id.button1).performClick();
        Activity main = Screens.until(events, MapNorralixActivity.class);
        assertNotNull(main);
        assertEquals(5513, PreferencesNorralix.getIdEvent(main));
    }

    @Test
    public void fromTheEventsBoxAUserEntersAnEvent() {
        Activity box = startInMode(2, "tk-gema-107", EventsBoxActivity.class);
        AppDriver.waitFor(() -> row(box, "Innova Forum") != null);

        row(box, "Innova Forum").performClick();
        Activity main = Screens.until(box, MapNorralixActivity.class);
        assertNotNull(main);
        assertEquals("tk-gema-107", PreferencesNorralix.getToken(main));
    }

    @Test
    public void theEventsBoxFindsAHiddenEventByCodeAndLogsTheUserIntoIt() {
        SplashScreenActivity.NEW_LOGIN = 1;
        Activity code = startInMode(2, "", EventCodeEB.class);
        // Once the box's events are in, a wrong code is refused and the right one finds the event.
        String[] refusal = new String[1];
        AppDriver.waitFor(() -> {
            AccountsTest.type(code, R.id.event_code_eb_code, "LAB2029");
            AccountsTest.click(code, "Search");
            refusal[0] = ShadowToast.getTextOfLatestToast();
            AccountsTest.type(code, R.id.event_code_eb_code, "LAB2030");
            AccountsTest.click(code, "Search");
            return shadowOf(code).peekNextStartedActivity() != null;
        });
        assertEquals("No se ha encontrado ningún evento con este código", refusal[0]);
        Activity select = Screens.next(code);
        assertTrue(select instanceof SelectEventEB);
        assertEquals("Innova Lab Day", ((TextView) select.findViewById(R.id.item_eb_title)).getText().toString());

        // Opened again while the server can't list the events, it still finds the stored one.
        App.answer("api.example", 200, "{\"error\":1,\"error_name\":\"Try again later\"}");
        try {
            Activity again = Screens.open(new Intent(code, EventCodeEB.class));
            Screens.settle(300);
            AccountsTest.type(again, R.id.event_code_eb_code, "LAB2030");
            AccountsTest.click(again, "Search");
            assertTrue(Screens.next(again) instanceof SelectEventEB);
        } finally {
            EventServer.host("api.example", null);
        }

        AccountsTest.click(select, "Log in to join this event");
        Activity mail = Screens.next(select);
        assertTrue(mail instanceof LoginMailEB);
        AccountsTest.type(mail, R.id.eb_container_mail, "david@innova.example");
        AccountsTest.click(mail, "Next");
        Activity choose = Screens.next(mail);
        assertTrue(choose instanceof ChooseScreenEB);
        AccountsTest.click(choose, "Log in with my password");
        Activity password = Screens.next(choose);
        assertTrue(password instanceof PasswordEB);
        // He has forgotten his password: the reset screen asks for his e-mail and a new one is mailed.
        AccountsTest.click(password, "Forgot your password?");
        Activity reset = Screens.next(password);
        assertEquals("E-mail", ((EditText) reset.findViewById(R.id.new_pw)).getHint().toString());
        AccountsTest.type(reset, R.id.new_pw, "david@innova.example");
        AccountsTest.click(reset, "Send");
        assertTrue(AppDriver.waitFor(reset::isFinishing));
        AccountsTest.type(password, R.id.eb_container_pw, EventServer.lastMail("david@innova.example"));
        AccountsTest.click(password, "Log in");

        Activity box = Screens.next(password);
        assertTrue(box instanceof EventsBoxActivity);
        assertEquals("tk-david-104", PreferencesNorralix.getToken(box));
        AppDriver.waitFor(() -> row(box, "Innova Forum") != null);
        ((SearchView) box.findViewById(R.id.searchviewId)).setQuery("LAB2030", true);
        // David is not yet one of its attendees: he joins through the form.
        Activity join = Screens.until(box, JoinDynamicActivity.class);
        assertNotNull(join);
        AppDriver.waitFor(() -> AccountsTest.joinButton(join) != null);
        AccountsTest.joinButton(join).performClick();
        Activity main = Screens.until(join, MapNorralixActivity.class);
        assertNotNull(main);
        assertEquals(5513, PreferencesNorralix.getIdEvent(main));
    }

    @Test
    public void anAttendeeWhoTapsTheEventFoundByCodeLogsStraightIntoIt() {
        SplashScreenActivity.NEW_LOGIN = 1;
        Activity code = startInMode(2, "", EventCodeEB.class);
        AppDriver.waitFor(() -> {
            AccountsTest.type(code, R.id.event_code_eb_code, "LAB2030");
            AccountsTest.click(code, "Search");
            return shadowOf(code).peekNextStartedActivity() != null;
        });
        Activity select = Screens.next(code);
        select.findViewById(R.id.item_eb_card).performClick();
        Activity mail = Screens.next(select);
        AccountsTest.type(mail, R.id.eb_container_mail, "gema@innova.example");
        AccountsTest.click(mail, "Next");
        Activity choose = Screens.next(mail);
        AccountsTest.click(choose, "Log in with my password");
        Activity password = Screens.next(choose);
        AccountsTest.type(password, R.id.eb_container_pw, "innova107");
        AccountsTest.click(password, "Log in");

        // The event goes along to the password screen, which checks that Gema is one of its
        // attendees and opens it.
        Activity loading = Screens.next(password);
        assertTrue(loading instanceof SplashScreenMapActivity);
        Activity main = Screens.until(loading, MapNorralixActivity.class);
        assertNotNull(main);
        assertEquals(5513, PreferencesNorralix.getIdEvent(main));
    }

    @Test
    public void theEventsBoxMailCheckTellsAnInvalidAddressFromAnUnknownOne() {
        SplashScreenActivity.NEW_LOGIN = 1;
        Activity code = startInMode(2, "", EventCodeEB.class);
        AccountsTest.click(code, "Log in");
        Activity mail = Screens.next(code);
        AccountsTest.type(mail, R.id.eb_container_mail, "not-a-mail");
        AccountsTest.click(mail, "Next");
        AppDriver.waitFor(() -> AccountsTest.dialogText().contains("Invalid mail"));
        assertTrue(AccountsTest.dialogText().contains("Invalid mail"));
        AccountsTest.latestDialog().dismiss();

        // An address with no account is offered the registration form.
        AccountsTest.type(mail, R.id.eb_container_mail, "someone.new@innova.example");
        AccountsTest.click(mail, "Next");
        assertEquals("com.norralix.innova2019.loginEventsbox.RegisterEmailEB", Screens.next(mail).getClass().getName());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app in this mode with this stored token and follows it (past its 1 s pause) to the screen. */
    private static Activity startInMode(int mode, String token, Class<? extends Activity> target) {
        AppDriver.startServer();
        SplashScreenActivity.EVENT_TYPE = mode;
        Context context = RuntimeEnvironment.getApplication();
        PreferencesNorralix.setToken(context, token);
        Activity current = Screens.open(new Intent(context, SplashScreenActivity.class));
        while (current != null && !target.isInstance(current)) {
            current = Screens.nextAfterPause(current);
        }
        assertNotNull(current);
        return current;
    }

    /** The list row (of any list on screen) that shows this text. */
    private static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    private static View row(View view, String text) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
            }
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
