package com.norralix.innova2019;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.android.volley.RequestQueue;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.singleton.VolleySingleton;
import com.norralix.innova2019.sqlite.EventDatabase;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.server.AppDriver;
import stubs.server.EventServer;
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

    /** Answers every request to this host with this status and body until EventServer.host(host, null). */
    static void answer(String host, int status, String body) {
        answerWhenReleased(host, status, body).countDown();
    }

    /**
     * Runs the step with the requests it makes to this host held, then leaves the screen; only
     * then are they answered with this status and body. Returns once the app was told of each, and
     * gives the host back.
     */
    static void answerAfterLeaving(Context context, String host, int status, String body, Runnable step, Runnable leave) {
        CountDownLatch release = answerWhenReleased(host, status, body);
        BooleanSupplier replied = replied(context, host);
        try {
            step.run();
            leave.run();
            release.countDown();
            assertTrue(AppDriver.waitFor(replied));
        } finally {
            EventServer.host(host, null);
        }
    }

    /** Opens this section, then leaves it for the event info before its requests to this host fail. */
    static void failAfterLeaving(MapNorralixActivity main, String host, int navId) {
        answerAfterLeaving(main, host, 503, "", () -> open(main, navId), () -> open(main, R.id.nav_info));
    }

    /**
     * Holds every request to this host until the returned latch is released, then answers it with
     * this status and body (an empty body: none).
     */
    private static CountDownLatch answerWhenReleased(String host, int status, String body) {
        CountDownLatch release = new CountDownLatch(1);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        EventServer.host(host, exchange -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return release;
    }

    /**
     * Holds once a request to this host has been queued since this call, and each one queued since
     * has been answered or has failed, and the app was told.
     */
    private static BooleanSupplier replied(Context context, String host) {
        Set<Object> open = ConcurrentHashMap.newKeySet();
        AtomicBoolean came = new AtomicBoolean();
        VolleySingleton.getInstance(context).getRequestQueue().addRequestEventListener((request, event) -> {
            if (!request.getUrl().contains("//" + host + "/")) return;
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) open.add(request);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && open.remove(request)) came.set(true);
        });
        return () -> came.get() && open.isEmpty();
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
