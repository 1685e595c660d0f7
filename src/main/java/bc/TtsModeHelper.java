/*
 * Keeps a single listen timer as static state. setTimer stores the end time and posts one runnable
 * on the main looper, and refreshTimeout turns the end time into the remaining ms. When the
 * runnable fires, it clears the timer and sends the exit message to the app's current handler. The
 * mode checks only read TtsState's mode.
 */
package bc;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.APP;

/** Which listen mode is on (see TtsState) and the remaining time of the listen timer. */
public class TtsModeHelper {
    /** Remaining ms of the listen timer; 0 when no timer runs. */
    public static long timeout;
    /** When the listen timer ends (System.currentTimeMillis()), 0 for none. */
    static long timerEnd;

    public static boolean isTtsMode() {
        return TtsState.listenState == 0;
    }

    public static boolean isTwsMode() {
        return TtsState.listenState == 1;
    }

    public static void refreshTimeout() {
        // Example: an end due in 5000 ms, checked 2000 ms later, gives 3000. An end that has
        // passed gives 0, never a negative value. The value changes only when this runs, so it can
        // be stale between calls.
        timeout = timerEnd <= 0 ? 0 : Math.max(0, timerEnd - System.currentTimeMillis());
    }

    /** the reader screen to report to (the timer reports through the app's current handler instead) */
    public static void setCallback(TtsModeCallback modeCallback) {
    }

    /**
     * Starts the listen timer for ms milliseconds from now; 0 or less stops it. When it runs out,
     * listening ends: the reader gets its exit message (90041).
     */
    public static void setTimer(long ms) {
        if (timerHandler == null) {
            // Created lazily on the main looper, so TIMER_END always runs on the main thread.
            timerHandler = new Handler(Looper.getMainLooper());
        }
        // Any earlier timer is cancelled first, so at most one end message is ever pending.
        timerHandler.removeCallbacks(TIMER_END);
        timerEnd = ms <= 0 ? 0 : System.currentTimeMillis() + ms;
        if (ms > 0) {
            timerHandler.postDelayed(TIMER_END, ms);
        }
        refreshTimeout();
    }

    private static Handler timerHandler;
    private static final Runnable TIMER_END = new Runnable() {
        @Override
        public void run() {
            timerEnd = 0;
            refreshTimeout();
            Handler reader = APP.getCurrHandler();
            // When no handler is current, no message is sent, but the timer is still cleared.
            if (reader != null) {
                reader.sendEmptyMessage(90041);
            }
        }
    };
}
