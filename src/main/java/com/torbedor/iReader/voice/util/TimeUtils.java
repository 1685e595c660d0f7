/*
 * Formats a play position for audio controls.
 */
package com.torbedor.iReader.voice.util;

import java.util.Locale;

public class TimeUtils {

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour up. */
    public static String timeToMediaString(long millis) {
        // Example: 3,725,000 ms is 3725 s, giving h 1, m 2, s 5, so "1:02:05"; 65,000 ms gives
        // "01:05".
        long seconds = millis / 1000;
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
