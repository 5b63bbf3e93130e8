package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;
import org.slf4j.LoggerFactory;

/** Helpers shared by the tests. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Idles the main looper until the condition holds (work on other threads posts back to it). */
    public static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds of an idle and a 10 ms sleep, so at least about 10 s pass before
        // giving up.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Idles and checks once more after the loop, so a condition met by the last idle still
        // passes; a condition true from the start still gets one idle.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }

    /**
     * As waitFor, and lets the main looper's clock run on meanwhile, for work posted with a delay
     * (FileDownloader hands its callbacks to the main thread in 10 ms batches).
     */
    public static void waitWithClock(BooleanSupplier condition) {
        waitFor(() -> {
            // Moves the looper clock 10 ms each round, so posted delayed work comes due; up to
            // about 10 s of looper time over the whole wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    /**
     * Cancels the login screens' code countdowns (a java.util.Timer ticking once a second). Their
     * handler cancels them at zero on the main looper, which no test runs once it has ended, so a
     * tick would reach a screen of the ended test while Robolectric sets up the next one.
     */
    public static void stopCountdowns() throws Exception {
        // Private fields of the JDK's java.util.Timer internals; where strong encapsulation
        // applies, java.util must be opened to this code for setAccessible to work.
        Field queue = Class.forName("java.util.TimerThread").getDeclaredField("queue");
        Field tasks = Class.forName("java.util.TaskQueue").getDeclaredField("queue");
        queue.setAccessible(true);
        tasks.setAccessible(true);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!queue.getDeclaringClass().isInstance(t)) continue;
            Object q = queue.get(t);
            // Locks the queue as Timer does, so the array is not read while the timer thread
            // changes it.
            synchronized (q) {
                for (Object task : (Object[]) tasks.get(q)) {
                    // The array has empty slots, hence the null check; only tasks of classes under
                    // cn.obvifen.sdk.login. are cancelled, other timers run on.
                    if (task != null && task.getClass().getName().startsWith("cn.obvifen.sdk.login.")) ((TimerTask) task).cancel();
                }
            }
        }
    }

    /** Waits until the latest toast shows the text. */
    public static void waitForToast(String text) {
        // Only the latest toast counts; an earlier toast with the text that was followed by
        // another never matches.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * logback is configured once per JVM, with the files dir of the first test; Robolectric gives
     * each test its own, so configure it again for this one.
     */
    public static void reconfigureLogback() throws Exception {
        Object context = LoggerFactory.getILoggerFactory();
        // Reset drops the current appenders before autoConfig reads the configuration again; a
        // logger factory other than logback's throws NoSuchMethodException here.
        context.getClass().getMethod("reset").invoke(context);
        Class<?> initializer = Class.forName("ch.qos.logback.classic.util.ContextInitializer");
        Object init = initializer.getConstructor(context.getClass()).newInstance(context);
        initializer.getMethod("autoConfig").invoke(init);
    }

    /** The file logback's "file" appender writes. */
    public static java.io.File logbackFile() throws Exception {
        Object root = LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        // Null when there is no appender named "file", and then the next call throws a
        // NullPointerException.
        Object appender = root.getClass().getMethod("getAppender", String.class).invoke(root, "file");
        return new java.io.File((String) appender.getClass().getMethod("getFile").invoke(appender));
    }

    /** Dispatches one touch event at (x, y) to the view, as the screen would. */
    public static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same; the event is recycled after dispatch, so the view
        // must not keep it.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    public static WebView findWebView(View v) {
        // Depth-first; the first WebView found wins, null if there is none.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
