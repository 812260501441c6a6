package hu.branerix.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;


/**
 * The host's part that Robolectric does not do by itself.
 */
public class Host {

    private static long sLast = System.currentTimeMillis();

    /** Runs the main looper, with its clock moved on as far as the real time went on. */
    public static void idleAlongWithTime() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, Math.min(now - sLast, 1000))));
        sLast = now;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                idleAlongWithTime();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
