package stubs.server;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Small helpers for the job tests: bring up the event server and wait for the app's requests. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the event server (once per JVM) and reloads its seed state. */
    public static void startServer() {
        EventServer.start();
        EventServer.reset();
    }

    /**
     * Idles the main looper until cond holds, for up to about 10 s, sleeping briefly between
     * checks so that Volley's network threads and AsyncTasks can deliver. Returns cond's last value.
     */
    public static boolean waitFor(BooleanSupplier cond) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            if (System.nanoTime() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return cond.getAsBoolean();
            }
        }
    }

    /** Advances the main looper's clock by ms, running what falls due (delayed posts, timers). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
