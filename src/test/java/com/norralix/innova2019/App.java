package com.norralix.innova2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.sqlite.EventDatabase;

import org.robolectric.RuntimeEnvironment;

import stubs.server.AppDriver;
import stubs.server.Screens;

/** The job tests' way into the app: started from its launcher against the event server's replacement. */
final class App {

    private App() {
    }

    /** Starts the app as a new device does (anonymous token) and returns its main screen. */
    static MapNorralixActivity start() {
        AppDriver.startServer();
        Activity splash = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        return (MapNorralixActivity) Screens.until(splash, MapNorralixActivity.class);
    }

    /** Starts the app with a seed user logged in, as the login screens leave it, and returns its main screen. */
    static MapNorralixActivity startAs(int id, String token) {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesNorralix.setToken(context, token);
        PreferencesNorralix.setId(id, context);
        PreferencesNorralix.setState(3, context);
        return start();
    }

    /**
     * Sets the event's menu row of this content to type 1, as the server can send it, which opens
     * the content's other screen, and opens the main screen again.
     */
    static MapNorralixActivity withOtherScreen(String content) {
        EventDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("UPDATE menu SET type = 1 WHERE content = ?", new Object[] {content});
        return (MapNorralixActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), MapNorralixActivity.class));
    }

    /** Opens the main screen's menu item with this navigation id and returns the section shown. */
    static Fragment open(MapNorralixActivity main, int navId) {
        MenuItem item = ((NavigationView) main.findViewById(R.id.nav_view_map)).getMenu().findItem(navId);
        main.onNavigationItemSelected(item);
        AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_map) != null);
        Screens.settle(500);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_map);
    }
}
