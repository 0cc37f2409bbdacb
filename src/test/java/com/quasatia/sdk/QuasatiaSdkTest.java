package com.quasatia.sdk;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quasatia.sdk.service.QuasatiaFirebaseMessagingService;
import com.quasatia.sdk.service.QuasatiaService;
import com.quasatia.sdk.utils.BubbleManager;
import com.quasatia.sdk.utils.ContentSync;
import com.quasatia.sdk.utils.HistoryDb;
import com.quasatia.sdk.utils.HistoryEntry;
import com.quasatia.sdk.utils.PrefsCache;
import com.quasatia.sdk.utils.callback.Callback;
import com.quasatia.sdk.utils.callback.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.server.EventServer;
import stubs.server.Screens;
import stubs.server.push.PushServer;
import stubs.server.push.SdkRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push-message library as an app uses it, against the push server's replacement: one test a
 * job (register / update / unsubscribe, receive and show, pre-call message, send, contact sync,
 * branding), then the faults its rules can raise.
 */
@RunWith(SdkRunner.class)
public class QuasatiaSdkTest {

    private static final String GROUP = "innova-news";
    private static final String ME = "+34600000001";
    private static final String FRIEND = "+34600000002";

    private Application app;
    private QuasatiaSDK sdk;

    @Before
    public void setUp() throws Exception {
        EventServer.start();
        PushServer.reset();
        app = RuntimeEnvironment.getApplication();
        // a new test is a new app process: the library's singletons start empty
        setStatic(PrefsCache.class, "instance", null);
        Constructor<HistoryDb> history = HistoryDb.class.getDeclaredConstructor();
        history.setAccessible(true);
        setStatic(HistoryDb.class, "instance", history.newInstance());
        setStatic(com.quasatia.sdk.service.IncomingCallReceiver.class, "lastCallState", null);
        BubbleManager.chatHead = null;
        // the app's process starts: its providers initialize Firebase from the app's configuration
        Screens.providers();
        // the user allowed the app to draw over other apps
        ShadowSettings.setCanDrawOverlays(true);
        sdk = QuasatiaSDKFactory.getInstance();
    }

    // ---- jobs ----

    @Test
    public void registerUpdateAndUnsubscribe() {
        assertEquals(Result.RES_SUCCESS, call(cb -> sdk.register(app, GROUP, cb)).resultCode);
        String userId = PrefsCache.getInstance().getValue(app, QuasatiaConfig.GENERATED_USER_ID_KEY, null);
        assertNotNull(userId);
        assertTrue(PushServer.isSubscribed(GROUP, userId));
        assertEquals(Collections.singletonList(GROUP), sdk.getGroupList(app));

        // registering again updates the same user
        assertEquals(Result.RES_SUCCESS, call(cb -> sdk.register(app, GROUP, cb)).resultCode);
        assertEquals(userId, PrefsCache.getInstance().getValue(app, QuasatiaConfig.GENERATED_USER_ID_KEY, null));
        assertTrue(PushServer.isSubscribed(GROUP, userId));

        assertEquals(Result.RES_SUCCESS, call(cb -> sdk.unsubscribe(app, GROUP, cb)).resultCode);
        assertFalse(PushServer.isSubscribed(GROUP, userId));
        assertTrue(sdk.getGroupList(app).isEmpty());
    }

    @Test
    public void receiveAndShowAMessage() {
        assertEquals(Result.RES_SUCCESS, call(cb -> sdk.register(app, GROUP, cb)).resultCode);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("name", "Innova 2019");
        message.put("text", "Welcome to Innova 2019!");
        message.put("extra_text", "Doors open at 9:00 in hall A.");
        ServiceController<QuasatiaService> service = deliver(PushServer.queuePressage(GROUP, message));
        await(() -> BubbleManager.chatHead != null, "the chat head");

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Innova 2019", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        List<HistoryEntry> history = HistoryDb.getInstance().listItems(app, null, -1);
        assertEquals(1, history.size());
        assertEquals("Welcome to Innova 2019!", history.get(0).pressage.text);

        // the user taps the chat head: the whole message opens
        BubbleManager.chatHead.performClick();
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertNull(BubbleManager.chatHead);
        Intent open = shadowOf(app).getNextStartedActivity();
        ActivityController<PressageActivity> activity = Robolectric.buildActivity(PressageActivity.class, open).setup();
        ViewGroup content = activity.get().findViewById(android.R.id.content);
        await(() -> texts(content).contains("Welcome to Innova 2019!"), "the message view");
        assertTrue(texts(content).contains("Doors open at 9:00 in hall A."));
        activity.pause().stop().destroy();
        service.destroy();
    }

    @Test
    public void preCallMessageShowsWhenTheCallRings() {
        assertEquals(Result.RES_SUCCESS, call(cb -> sdk.register(app, null, ME, "me@innova.example", cb)).resultCode);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("sender", FRIEND);
        message.put("text", "Calling about our meeting");
        message.put("po", 0L);
        PushServer.queuePressage(ME, message);

        // the push names where to fetch the message; a pre-call message waits for the call
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("content", "download " + PushServer.UM_URL));
        File precall = app.getFileStreamPath("precall");
        await(precall::exists, "the stored pre-call message");
        assertNull(BubbleManager.chatHead);

        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        await(() -> BubbleManager.chatHead != null, "the chat head on the call");
        assertFalse(precall.exists());
        assertTrue(windows().contains(BubbleManager.chatHead));
        // the system tells of the same ringing call again (then with the caller's number): nothing changes
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        assertEquals(View.VISIBLE, BubbleManager.chatHead.getVisibility());
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        assertEquals(View.VISIBLE, BubbleManager.chatHead.getVisibility());
        assertEquals(1, HistoryDb.getInstance().listItems(app, FRIEND, -1).size());
    }

    @Test
    public void aDownloadedMessageOpensFromItsNotification() {
        assertEquals(Result.RES_SUCCESS, call(cb -> sdk.register(app, null, ME, "me@innova.example", cb)).resultCode);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("sender", FRIEND);
        message.put("text", "See you at stand 12");
        PushServer.queuePressage(ME, message);

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("content", "download " + PushServer.UM_URL));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty(), "the notification");
        Notification notification = shadowOf(nm).getAllNotifications().get(0);

        // the user taps the notification
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<PressageActivity> activity = Robolectric.buildActivity(PressageActivity.class, open).setup();
        ViewGroup content = activity.get().findViewById(android.R.id.content);
        await(() -> texts(content).contains("See you at stand 12"), "the message view");
        assertTrue(texts(content).contains(FRIEND));
        activity.pause().stop().destroy();
    }

    @Test
    public void sendAPreCallMessageToAFriend() {
        assertEquals(Result.RES_SUCCESS, call(cb -> sdk.register(app, null, ME, "me@innova.example", cb)).resultCode);
        PushServer.registerDevice(FRIEND);
        String gif = "https://greetings.example/" + GROUP + "_channel_anim.gif";
        assertEquals(Result.RES_SUCCESS, call(cb -> sdk.sendPressage(app, FRIEND, gif, cb)).resultCode);

        // the friend's phone gets the push and shows the GIF from the sender
        List<Map<String, String>> pushes = PushServer.takePushes(FRIEND);
        assertEquals(1, pushes.size());
        assertEquals(gif, pushes.get(0).get("quasatia_call_url"));
        QuasatiaFirebaseMessagingService messaging = Robolectric.setupService(QuasatiaFirebaseMessagingService.class);
        messaging.onMessageReceived(remoteMessage(pushes.get(0)));
        await(() -> windows().stream().anyMatch(v -> texts(v).contains(ME)), "the message from " + ME);
    }

    @Test
    public void syncContactsFindsTheRegisteredNumbers() {
        assertEquals(Result.RES_SUCCESS, call(cb -> sdk.register(app, null, ME, "me@innova.example", cb)).resultCode);
        PushServer.registerDevice(FRIEND);
        Result result = call(cb -> sdk.getQuasatiaContacts(Arrays.asList(FRIEND, "+34600000009"), cb));
        assertEquals(Result.RES_SUCCESS, result.resultCode);
        assertEquals(Collections.singletonList(FRIEND), result.data);
    }

    @Test
    public void brandingDownloadFollowsTheChannel() throws Exception {
        sdk.setGroupId(app, GROUP);
        assertEquals(Result.RES_SUCCESS, call(cb -> ContentSync.getInstance().syncAll(app, cb)).resultCode);
        File channel = new File(QuasatiaConfig.getChannelCachePath(app, GROUP));
        for (String f : new String[]{"logo.jpg", "fade_anim.gif", "fallback.png", "fallback_banner.png"}) {
            assertTrue(f, new File(channel, f).length() > 0);
        }
        assertTrue(new File(QuasatiaConfig.getHtmlTemplatesDir(app), "html_templates/pressage.html").exists());
        assertEquals("1", new org.json.JSONObject(read(new File(channel, "timestamps.json"))).getString("logo_timestamp"));

        // the channel changes its branding: the next sync takes the new one
        PushServer.updateBranding(GROUP, "2");
        assertEquals(Result.RES_SUCCESS, call(cb -> ContentSync.getInstance().syncAll(app, cb)).resultCode);
        assertEquals("2", new org.json.JSONObject(read(new File(channel, "timestamps.json"))).getString("logo_timestamp"));
        assertTrue(read(new File(QuasatiaConfig.getHtmlTemplatesDir(app), "html_templates/pressage.html")).contains("template 2"));
    }

    @Test
    public void withoutOverlayPermissionTheUserIsAskedForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        sdk.checkOverlayEnabled(app, 1);
        android.app.Dialog asked = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof com.quasatia.sdk.utils.PermissionDialog);
        assertTrue(asked.isShowing());
    }

    // ---- faults ----

    @Test
    public void aMessageThatFailsToDecryptIsNotShown() {
        assertEquals(Result.RES_SUCCESS, call(cb -> sdk.register(app, GROUP, cb)).resultCode);
        Map<String, Object> one = new LinkedHashMap<>();
        one.put("text", "First");
        Map<String, Object> two = new LinkedHashMap<>();
        two.put("text", "Second");
        String[] a = PushServer.queuePressage(GROUP, one).get("pressageData").split(" ");
        String[] b = PushServer.queuePressage(GROUP, two).get("pressageData").split(" ");
        // the key of one message with the body of another
        Map<String, String> data = new LinkedHashMap<>();
        data.put("pressageData", a[0] + " " + b[1]);
        ServiceController<QuasatiaService> service = deliver(data);
        idleFor(1500);
        assertNull(BubbleManager.chatHead);
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(HistoryDb.getInstance().listItems(app, null, -1).isEmpty());
        service.destroy();
    }

    @Test
    public void theServerRefusesUnknownDevicesAndSecrets() {
        // nothing registered: no message can be sent, no group left
        PushServer.registerDevice(FRIEND);
        assertEquals(Result.RES_FAIL, call(cb -> sdk.sendPressage(app, FRIEND, "https://greetings.example/x_channel_anim.gif", cb)).resultCode);
        assertTrue(PushServer.takePushes(FRIEND).isEmpty());
        assertEquals(Result.RES_FAIL, call(cb -> sdk.unsubscribe(app, GROUP, cb)).resultCode);

        // a phone registration needs a number
        assertEquals(Result.RES_REG_FAIL, call(cb -> sdk.register(app, null, "", "me@innova.example", cb)).resultCode);
        assertNull(PrefsCache.getInstance().getValue(app, QuasatiaConfig.SELF_NUMBER_KEY, null));

        // registered, but the other phone is not
        assertEquals(Result.RES_SUCCESS, call(cb -> sdk.register(app, null, ME, "me@innova.example", cb)).resultCode);
        Result toStranger = call(cb -> sdk.sendPressage(app, "+34600000009", "https://greetings.example/x_channel_anim.gif", cb));
        assertEquals(Result.RES_REG_FAIL, toStranger.resultCode);
        assertEquals("target not registered", toStranger.message);

        // a group user id taken with another secret
        assertEquals(Result.RES_SUCCESS, call(cb -> sdk.register(app, GROUP, "ana", "secret-ana", null, cb)).resultCode);
        Result taken = call(cb -> sdk.register(app, GROUP, "ana", "other", null, cb));
        assertEquals(Result.RES_REG_FAIL, taken.resultCode);
        assertEquals("wrong user secret", taken.message);
    }

    // ---- helpers ----

    private interface Call {
        void start(Callback<Result> callback);
    }

    /** Starts an SDK call and runs the main looper until its callback came. */
    private static Result call(Call call) {
        final Result[] result = new Result[1];
        call.start(r -> result[0] = r);
        await(() -> result[0] != null, "the SDK callback");
        return result[0];
    }

    /** Delivers a Firebase data message to the library's messaging service and runs the service it starts. */
    private ServiceController<QuasatiaService> deliver(Map<String, String> data) {
        QuasatiaFirebaseMessagingService messaging = Robolectric.setupService(QuasatiaFirebaseMessagingService.class);
        messaging.onMessageReceived(remoteMessage(data));
        Intent receive = shadowOf(app).getNextStartedService();
        assertEquals(QuasatiaService.ACTION_RECEIVE, receive.getAction());
        return Robolectric.buildService(QuasatiaService.class, receive).create().startCommand(0, 1);
    }

    private static RemoteMessage remoteMessage(Map<String, String> data) {
        Bundle push = new Bundle();
        push.putString("from", "100000000000");
        push.putString("google.message_id", "0:" + UUID.randomUUID());
        for (Map.Entry<String, String> e : data.entrySet()) {
            push.putString(e.getKey(), e.getValue());
        }
        return new RemoteMessage(push);
    }

    /** A phone-state broadcast; one from the system arrives parcelled, its state a new String each time. */
    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, new String(state));
    }

    /** The views the library added as windows over other apps. */
    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private static void await(BooleanSupplier done, String what) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idleFor(50);
        }
        idle();
    }

    private static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static String read(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
