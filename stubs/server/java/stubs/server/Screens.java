package stubs.server;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens under Robolectric as a person would go from one to the next. */
public final class Screens {

    private Screens() {
    }

    /** Opens an Activity with an intent, through its whole start-up (create, start, resume). */
    public static Activity open(Intent intent) {
        installed();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app as an installed package has a signing certificate, as on a device. Its AsyncTasks run
     * their background part at once on the test's thread: their lists are then never changed while
     * the screen lays them out.
     */
    private static void installed() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.signatures == null) {
            info.signatures = new Signature[] {new Signature(new byte[] {0x30, 0x01, 0x00})};
        }
        providers();
    }

    private static Application providersCreated;

    /**
     * Creates the content providers that the app's manifest declares (FirebaseInitProvider first, by
     * their initOrder), as the host does when the app's process starts: once per app. Robolectric
     * itself creates none.
     */
    public static void providers() {
        Application app = RuntimeEnvironment.getApplication();
        if (providersCreated == app) {
            return;
        }
        providersCreated = app;
        try {
            ProviderInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(declared, (a, b) -> b.initOrder - a.initOrder);
            for (ProviderInfo provider : declared) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class));
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the activity starts another one, then opens that one. Null if it starts none. */
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        AppDriver.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0] == null ? null : open(started[0]);
    }

    /**
     * As next, advancing the clock meanwhile, so that the screen's pauses (its delayed posts) run as
     * time passes on a device. Null if it starts none.
     */
    public static Activity nextAfterPause(Activity from) {
        boolean started = AppDriver.waitFor(() -> {
            AppDriver.idleFor(100);
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return started ? open(shadowOf(from).getNextStartedActivity()) : null;
    }

    /** Follows the started screens from the activity until one of the given class is open. */
    public static Activity until(Activity from, Class<? extends Activity> target) {
        Activity current = from;
        while (current != null && !target.isInstance(current)) {
            current = next(current);
        }
        return current;
    }

    /** Lets the app work for a while (its requests answered, its posts run). */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The texts the screen shows, one per line. */
    public static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /** The texts shown under a view, one per line. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first shown text view under root whose text, trimmed, equals the given text, or null. */
    public static TextView withTextEqual(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withTextEqual(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown text view under root whose text contains the given text, or null. */
    public static TextView withText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view a tap on this one reaches: itself or the nearest view around it that reacts to a click (else the root). */
    public static View clickable(View view) {
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        return target;
    }

    /** Taps a view as a finger would: the view itself or the nearest row around it that reacts. */
    public static void tap(View view) {
        clickable(view).performClick();
        AppDriver.waitFor(() -> true);
    }

    /** Lays a view out on a phone-sized screen. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** Lays a list out on a phone-sized screen and returns the texts of each row (shown texts, space-separated). */
    public static List<String> rows(RecyclerView list) {
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder b = new StringBuilder();
            texts(list.getChildAt(i), b);
            out.add(b.toString().trim());
        }
        return out;
    }

    /** Appends the texts shown under a view (empty ones too), each followed by a space. */
    public static void texts(View view, StringBuilder b) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) b.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), b);
        }
    }

    /** The row of the list whose texts hold this text. */
    public static View rowView(RecyclerView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return list.getChildAt(i);
        throw new AssertionError(text + " not in " + rows);
    }

    /** Saves what the screen draws as a PNG. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
