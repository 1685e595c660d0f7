/*
 * Keeps each guide's shown mark as an int in SPHelper under a key prefixed with guide_shown_.
 */
package com.torbedor.iReader.guide;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Which guides are still due. A guide is shown once: GuideUI marks its key when it shows it. The
 * version is that of the client that brought the guide; a guide marked by an older client (or
 * never) is due again.
 */
public class GuideUtil {
    private static final String PREFIX = "guide_shown_";

    public static boolean needShowGuide(String key) {
        return needShowGuide(key, 1);
    }

    public static boolean needShowGuide(String key, int version) {
        // A missing key reads as 0, so any version of 1 or more is due; the one-argument form uses
        // version 1.
        return SPHelper.getInstance().getInt(PREFIX + key, 0) < version;
    }

    /** Marks the guide as shown, for every client version. */
    public static void setGuideShown(String key) {
        // MAX_VALUE is never less than any version, so no later version makes this guide due
        // again.
        SPHelper.getInstance().setInt(PREFIX + key, Integer.MAX_VALUE);
    }
}
