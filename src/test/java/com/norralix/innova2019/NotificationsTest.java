package com.norralix.innova2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.messaging.RemoteMessage;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.notifications.Config;
import com.norralix.innova2019.notifications.GcmIntentService;
import com.norralix.innova2019.notifications.MyFirebaseMessagingService;
import com.norralix.innova2019.notifications.MyGcmPushReceiver;
import com.norralix.innova2019.notifications.MyInstanceIDListenerService;
import com.norralix.innova2019.notifications.NotisActivity;
import com.norralix.innova2019.singleton.VolleySingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.AppDriver;
import stubs.server.EventServer;
import stubs.server.Screens;

/** Notifications: the list and the organiser's broadcast; push messages and the device token. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static final String GEMA = "tk-gema-107";

    @Test
    public void organiserBroadcastsANotificationThatOtherUsersListsHold() {
        MapNorralixActivity ana = App.startAs(101, "tk-ana-101");
        App.open(ana, R.id.nav_notifications);
        assertTrue(AppDriver.waitFor(() -> Screens.text(ana).contains("The opening keynote starts at 9:30 in the main hall.")));
        assertEquals(View.VISIBLE, ana.findViewById(R.id.layout_send_notification).getVisibility());
        assertEquals(View.GONE, ana.findViewById(R.id.no_internet_notis).getVisibility());

        EditText message = ana.findViewById(R.id.message_notification);
        message.setText("Lunch is served in hall 2");
        ana.findViewById(R.id.sendNotification).performClick();
        // Sent: the field is cleared and the list, read again from the server, holds it.
        assertTrue(AppDriver.waitFor(() -> message.length() == 0
                && Screens.text(ana.findViewById(R.id.recycler_notifications)).contains("Lunch is served in hall 2")));

        // An attendee opens the app on the device: the list holds the broadcast, has no compose
        // bar, and the server is told that everything up to the newest one is read.
        MapNorralixActivity gema = restartAs(107, GEMA);
        List<Map<String, String>> sent = spy(gema);
        App.open(gema, R.id.nav_notifications);
        assertTrue(Screens.text(gema), AppDriver.waitFor(() -> Screens.text(gema).contains("Lunch is served in hall 2")));
        assertEquals(3, ((RecyclerView) gema.findViewById(R.id.recycler_notifications)).getAdapter().getItemCount());
        assertEquals(View.GONE, gema.findViewById(R.id.layout_send_notification).getVisibility());
        assertTrue(AppDriver.waitFor(() -> find(sent, "noti_set_readed") != null));
        int last = Integer.parseInt(find(sent, "noti_set_readed").get("last_notification"));
        assertTrue("newest id " + last, last > 902);
        assertEquals(last, PreferencesNorralix.getLastIDReaded(gema));
        assertEquals(0, PreferencesNorralix.getTotalNoRead(gema));
    }

    /** A list reply that can't be read shows the stored notifications and keeps them. */
    @Test
    public void theStoredNotificationsOutliveAReplyThatCantBeRead() {
        MapNorralixActivity gema = App.startAs(107, GEMA);
        App.open(gema, R.id.nav_notifications);
        assertTrue(AppDriver.waitFor(() -> Screens.text(gema).contains("The opening keynote starts at 9:30 in the main hall.")));
        App.answer("events.example", 200, "<html>Service unavailable</html>");
        try {
            App.open(gema, R.id.nav_notifications);
            Screens.settle(500);
        } finally {
            EventServer.host("events.example", null);
        }
        assertTrue(Screens.text(gema).contains("The opening keynote starts at 9:30 in the main hall."));
    }

    /** A broadcast that the server refuses (here: her session has ended) shows the server's reason. */
    @Test
    public void aRefusedBroadcastShowsTheServersReason() {
        MapNorralixActivity ana = App.startAs(101, "tk-ana-101");
        App.open(ana, R.id.nav_notifications);
        PreferencesNorralix.setToken(ana, "tk-ended");
        ((EditText) ana.findViewById(R.id.message_notification)).setText("Doors open at 9");
        ana.findViewById(R.id.sendNotification).performClick();
        assertTrue(AppDriver.waitFor(() -> "Only organisers can send notifications".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void firebasePushOfANotificationShowsItsTextAndOpensTheList() {
        MapNorralixActivity main = App.startAs(107, GEMA);
        Map<String, String> data = new HashMap<>();
        data.put("type", "notification");
        data.put("message", "The opening keynote starts at 9:30 in the main hall.");
        data.put("created_at", "2030-10-15 09:00:00");
        data.put("event", "5512");
        data.put("user", "101");
        data.put("action_id", "902");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("1234@fcm.googleapis.com").setData(data).build());

        Notification shown = waitForNotification();
        assertEquals("The opening keynote starts at 9:30 in the main hall.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(main.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(902, PreferencesNorralix.getLastIDReaded(main));

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotisActivity.class.getName(), tap.getComponent().getClassName());
        Activity target = Screens.until(Screens.open(tap), MapNorralixActivity.class);
        assertTrue(AppDriver.waitFor(() -> ((MapNorralixActivity) target).getSupportFragmentManager()
                .findFragmentById(R.id.content_map) instanceof MapNotificationsFragment));
        assertTrue(AppDriver.waitFor(() -> Screens.text(target).contains("The opening keynote starts at 9:30 in the main hall.")));
    }

    @Test
    public void gcmPushOfAChatMessageIsShownAndOpensTheChats() {
        MapNorralixActivity main = App.startAs(107, GEMA);
        Bundle data = new Bundle();
        data.putString("type", "message");
        data.putString("message", "See you at the stand");
        data.putString("created_at", "2030-10-15 10:00:00");
        data.putString("event", "5512");
        data.putString("id", "101");
        data.putString("title", "Ana Torres");
        data.putString("image", "");
        MyGcmPushReceiver receiver = Robolectric.buildService(MyGcmPushReceiver.class).create().get();
        receiver.onMessageReceived("1234", data);

        Notification shown = waitForNotification();
        assertEquals("Ana Torres", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("See you at the stand", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(PreferencesNorralix.getMessage(main).endsWith("Ana Torres;;;See you at the stand;;;101---"));

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("message", tap.getStringExtra("type"));
        MapNorralixActivity target = (MapNorralixActivity) Screens.open(tap);
        assertTrue(AppDriver.waitFor(() -> target.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof MapMessagesFragment));
    }

    @Test
    public void deviceTokenIsSentOnRefreshAndFromTheGcmRegistration() throws Exception {
        MapNorralixActivity main = App.startAs(107, GEMA);
        Application app = RuntimeEnvironment.getApplication();
        List<Map<String, String>> sent = spy(main);
        List<String> broadcast = Collections.synchronizedList(new ArrayList<>());
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter(Config.REGISTRATION_COMPLETE));

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("fcm-token-1");
        assertTrue(AppDriver.waitFor(() -> "fcm-token-1".equals(value(sent, "user_update_device_token", "device_token"))));
        assertEquals(GEMA, find(sent, "user_update_device_token").get("token"));
        assertEquals("5512", find(sent, "user_update_device_token").get("event"));

        // GCM: the instance id refresh starts the registration service, which sends its token.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        String gcmToken = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);
        assertTrue(AppDriver.waitFor(() -> gcmToken.equals(value(sent, "user_update_device_token", "device_token"))));
        assertTrue(AppDriver.waitFor(() -> broadcast.contains("fcm-token-1") && broadcast.contains(gcmToken)));
    }

    /** Starts the app again on this device (the server keeps its state) with another user logged in. */
    private static MapNorralixActivity restartAs(int id, String token) {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesNorralix.setToken(context, token);
        PreferencesNorralix.setId(id, context);
        PreferencesNorralix.setState(3, context);
        Activity splash = Screens.open(new Intent(context, SplashScreenActivity.class));
        return (MapNorralixActivity) Screens.until(splash, MapNorralixActivity.class);
    }

    private static Notification waitForNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppDriver.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty()));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(shown.contentIntent);
        return shown;
    }

    /** The form parameters of every request the app's queue finishes from now on. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<Map<String, String>> spy(Context context) {
        List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<>());
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        queue.addRequestFinishedListener((RequestQueue.RequestFinishedListener) request -> {
            try {
                byte[] body = ((com.android.volley.Request) request).getBody();
                Map<String, String> params = new HashMap<>();
                for (String pair : new String(body == null ? new byte[0] : body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                sent.add(params);
            } catch (Exception e) {
                // a request whose screen is gone
            }
        });
        return sent;
    }

    static Map<String, String> find(List<Map<String, String>> sent, String action) {
        synchronized (sent) {
            for (int k = sent.size() - 1; k >= 0; k--) {
                if (action.equals(sent.get(k).get("action"))) {
                    return sent.get(k);
                }
            }
        }
        return null;
    }

    private static String value(List<Map<String, String>> sent, String action, String key) {
        Map<String, String> params = find(sent, action);
        return params == null ? null : params.get(key);
    }
}
