package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;
import com.norralix.innova2019.api.PreferencesNorralix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppDriver;
import stubs.server.Screens;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void server() {
        AppDriver.startServer();
    }

    @Test
    public void theAppLoadsTheEventAndOpensTheMainScreenWithItsMenu() {
        Activity splash = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        Activity main = Screens.until(splash, MapNorralixActivity.class);

        assertNotNull(main);
        // register_hidden gave this device an anonymous token.
        assertFalse(PreferencesNorralix.getToken(main).isEmpty());
        NavigationView drawer = main.findViewById(R.id.nav_view_map);
        assertTrue(drawer.getMenu().size() > 0);
        assertNotNull(drawer.getMenu().findItem(R.id.nav_agenda));
        assertEquals("Home", main.getTitle().toString());
    }
}
