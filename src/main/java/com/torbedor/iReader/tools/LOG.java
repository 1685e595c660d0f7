/*
 * Thin wrappers over android.util.Log with fixed tags. Most pass the message through
 * String.valueOf, so a null message logs as "null".
 */
package com.torbedor.iReader.tools;

import android.util.Log;
import android.os.SystemClock;

public class LOG {
    public static void I(String tag, String msg) {
        Log.i(tag, msg);
    }

    /** Marks a point of the start-up timeline. */
    public static void time(String msg) {
        // Uptime in milliseconds is appended so the gap between two marks can be read from the
        // log.
        Log.i("LOG_TIME", msg + " @" + SystemClock.uptimeMillis());
    }

    public static void E(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        // Passing the Throwable too puts its stack trace in the log.
        Log.e("iReader", String.valueOf(e), e);
    }

    public static void D(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d("iReader", String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e("iReader", String.valueOf(msg));
    }
}
