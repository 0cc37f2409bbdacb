package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.norralix.innova2019.api.PreferencesNorralix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppDriver;
import stubs.server.EventServer;
import stubs.server.Screens;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void theAppLoadsTheEventAndOpensTheMainScreenWithItsMenu() {
        MapNorralixActivity main = App.start();

        assertNotNull(main);
        // register_hidden gave this device an anonymous token.
        assertFalse(PreferencesNorralix.getToken(main).isEmpty());
        NavigationView drawer = main.findViewById(R.id.nav_view_map);
        assertTrue(drawer.getMenu().size() > 0);
        assertNotNull(drawer.getMenu().findItem(R.id.nav_agenda));
        assertEquals("Home", main.getTitle().toString());
    }

    @Test
    public void aClosedEventShowsItsClosedMessageInsteadOfTheMainScreen() {
        AppDriver.startServer();
        EventServer.eventField("closed", 1);
        Activity splash = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));

        Activity closed = Screens.until(splash, ClosedActivity.class);
        assertNotNull(closed);
        assertEquals("The event has ended. Thank you for coming!",
                ((TextView) closed.findViewById(R.id.closed_text)).getText().toString());
    }

    @Test
    public void withNoAnswerTheSplashOffersRetryAndWithAStoredSessionTheOfflineEntry() {
        AppDriver.startServer();
        try {
            // A new device: the only ways out are to exit or to try again.
            EventServer.offline(true);
            Activity splash = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
            AppDriver.waitFor(() -> AccountsTest.dialogText().contains("Try again"));
            assertTrue(AccountsTest.dialogText().contains("Exit"));
            EventServer.offline(false);
            AccountsTest.click(AccountsTest.latestDialog(), "Try again");
            AppDriver.idleFor(1100);
            assertNotNull(Screens.until(splash, MapNorralixActivity.class));

            // A user already in the event enters it from what the device keeps.
            PreferencesNorralix.setState(1, splash);
            EventServer.offline(true);
            Activity again = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
            AppDriver.waitFor(() -> AccountsTest.dialogText().contains("Continue offline"));
            Dialog retry = AccountsTest.latestDialog();
            AccountsTest.click(retry, "Continue offline");
            assertTrue(Screens.next(again) instanceof MapNorralixActivity);
            assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        } finally {
            EventServer.offline(false);
        }
    }
}
