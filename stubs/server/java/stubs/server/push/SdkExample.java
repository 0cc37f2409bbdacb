package stubs.server.push;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quasatia.sdk.PressageActivity;
import com.quasatia.sdk.QuasatiaConfig;
import com.quasatia.sdk.QuasatiaSDK;
import com.quasatia.sdk.QuasatiaSDKFactory;
import com.quasatia.sdk.service.QuasatiaFirebaseMessagingService;
import com.quasatia.sdk.service.QuasatiaService;
import com.quasatia.sdk.utils.BubbleManager;
import com.quasatia.sdk.utils.HistoryDb;
import com.quasatia.sdk.utils.HistoryEntry;
import com.quasatia.sdk.utils.PrefsCache;
import com.quasatia.sdk.utils.callback.Callback;
import com.quasatia.sdk.utils.callback.Result;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.server.EventServer;
import stubs.server.Screens;

import static org.robolectric.Shadows.shadowOf;

/**
 * Uses the push-message library com.quasatia.sdk as an app would, against the server replacement:
 * registers the device to a group, has the server push a message that is delivered to
 * QuasatiaFirebaseMessagingService as Firebase does, and follows it: decrypted, the full message
 * downloaded, stored in the history and shown (notification, chat head, PressageActivity); then
 * unsubscribes. Each step is printed. Runs under Robolectric: as a JUnit class, or through main.
 */
@RunWith(SdkRunner.class)
@Config(sdk = 35)
public class SdkExample {

    private static final String GROUP = "innova-demo";

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(SdkExample.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        EventServer.start();
        PushServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        // the app's process starts: its providers initialize Firebase from the app's configuration
        Screens.providers();
        // the user allowed the app to draw over other apps
        ShadowSettings.setCanDrawOverlays(true);
        QuasatiaSDK sdk = QuasatiaSDKFactory.getInstance();

        step("1. Register this device to the group " + GROUP);
        Result registered = call(cb -> sdk.register(app, GROUP, cb));
        String userId = PrefsCache.getInstance().getValue(app, QuasatiaConfig.GENERATED_USER_ID_KEY, null);
        System.out.println("   result " + code(registered) + ", user id " + userId);
        System.out.println("   server: subscribed=" + PushServer.isSubscribed(GROUP, userId) + "; SDK groups " + sdk.getGroupList(app));
        System.out.println("   branding synced: " + list(new File(QuasatiaConfig.getChannelCachePath(app, GROUP)))
                + ", html templates " + list(new File(QuasatiaConfig.getHtmlTemplatesDir(app), "html_templates")));
        check(registered.resultCode == Result.RES_SUCCESS && PushServer.isSubscribed(GROUP, userId), "registration");

        step("2. The server pushes a message to the group");
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("name", "Innova 2019");
        message.put("text", "Welcome to Innova 2019!");
        message.put("extra_text", "Doors open at 9:00 in hall A.");
        message.put("pos", 0.75);
        Map<String, String> data = PushServer.queuePressage(GROUP, message);
        System.out.println("   Firebase data message: pressageData = " + data.get("pressageData").substring(0, 40) + "... ("
                + data.get("pressageData").length() + " chars, encrypted)");

        step("3. Firebase delivers it to QuasatiaFirebaseMessagingService");
        Bundle push = new Bundle();
        push.putString("from", "/topics/" + GROUP);
        push.putString("google.message_id", "0:" + UUID.randomUUID());
        for (Map.Entry<String, String> e : data.entrySet()) {
            push.putString(e.getKey(), e.getValue());
        }
        QuasatiaFirebaseMessagingService messaging = Robolectric.setupService(QuasatiaFirebaseMessagingService.class);
        messaging.onMessageReceived(new RemoteMessage(push));
        Intent receive = shadowOf(app).getNextStartedService();
        System.out.println("   it starts QuasatiaService " + receive.getAction());
        ServiceController<QuasatiaService> service = Robolectric.buildService(QuasatiaService.class, receive).create().startCommand(0, 1);
        await(() -> BubbleManager.chatHead != null, "the chat head");

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        System.out.println("   decrypted and shown: notification \"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        List<HistoryEntry> history = HistoryDb.getInstance().listItems(app, null, -1);
        System.out.println("   history: " + history.size() + " entr" + (history.size() == 1 ? "y" : "ies")
                + (history.isEmpty() ? "" : ", latest \"" + history.get(0).pressage.text + "\""));
        System.out.println("   chat head on screen: " + (BubbleManager.chatHead.getParent() != null || BubbleManager.chatHead.isAttachedToWindow()));
        check(notification != null && !history.isEmpty(), "notification and history");

        step("4. The user taps the chat head: PressageActivity downloads and shows the whole message");
        BubbleManager.chatHead.performClick();
        Intent show = shadowOf(app).getNextStartedService();
        service.get().onStartCommand(show, 0, 2);
        Intent open = shadowOf(app).getNextStartedActivity();
        System.out.println("   chat head removed: " + (BubbleManager.chatHead == null) + "; opens " + open.getComponent().getShortClassName());
        ActivityController<PressageActivity> activity = Robolectric.buildActivity(PressageActivity.class, open).setup();
        final ViewGroup content = activity.get().findViewById(android.R.id.content);
        await(() -> texts(content).size() > 2, "the message view");
        System.out.println("   shown: " + texts(content) + ", picture " + picture(content));
        check(texts(content).contains("Welcome to Innova 2019!"), "message view");
        activity.pause().stop().destroy();

        step("5. Unsubscribe from the group");
        Result unsubscribed = call(cb -> sdk.unsubscribe(app, GROUP, cb));
        System.out.println("   result " + code(unsubscribed) + "; server: subscribed=" + PushServer.isSubscribed(GROUP, userId)
                + "; SDK groups " + sdk.getGroupList(app));
        check(unsubscribed.resultCode == Result.RES_SUCCESS && !PushServer.isSubscribed(GROUP, userId), "unsubscribe");
        service.destroy();
        step("Done.");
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

    private static void await(BooleanSupplier done, String what) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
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

    /** The size of the first picture in the view tree, or "none". */
    private static String picture(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            if (bitmap.getWidth() > 100) return bitmap.getWidth() + "x" + bitmap.getHeight();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String p = picture(((ViewGroup) view).getChildAt(i));
                if (!p.equals("none")) return p;
            }
        }
        return "none";
    }

    private static List<String> list(File dir) {
        List<String> names = new ArrayList<>();
        String[] files = dir.list();
        if (files != null) {
            for (String f : files) names.add(f);
        }
        java.util.Collections.sort(names);
        return names;
    }

    private static String code(Result r) {
        return r.resultCode == Result.RES_SUCCESS ? "RES_SUCCESS" : "code " + r.resultCode + (r.message != null ? " " + r.message : "")
                + (r.exception != null ? " " + r.exception : "");
    }

    private static void check(boolean ok, String what) {
        if (!ok) throw new AssertionError(what + " failed");
    }

    private static void step(String s) {
        System.out.println(s);
    }
}
