// Stand-in for the native layout/render engine (the native library's entry class): position
// strings, simplified/traditional conversion, the clock and information statics, and the
// open/error state of an engine instance.
// A position is "chapterIndex,charOffset" (both 0-based).
package com.torbedor.iReader.JNI;

import android.icu.text.Transliterator;

import com.torbedor.iReader.JNI.engine.ZLError;

public class core {
    protected static String sInfoTime = "";

    protected boolean mBookOpened;
    protected ZLError mOpenError;

    public static String createPosition(int chapIndex, int offset, boolean flag) {
        return chapIndex + "," + Math.max(0, offset);
    }

    /** the chapter of a position, -1 when it is not one */
    public static int getPositionChapIndex(String position) {
        int[] p = parsePosition(position);
        return p == null ? -1 : p[0];
    }

    protected static int[] parsePosition(String position) {
        if (position == null) {
            return null;
        }
        int comma = position.indexOf(',');
        try {
            if (comma < 0) {
                return new int[]{Integer.parseInt(position.trim()), 0};
            }
            return new int[]{Integer.parseInt(position.substring(0, comma).trim()),
                    Integer.parseInt(position.substring(comma + 1).trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Transliterator sToTraditional;

    /** Simplified/traditional conversion (Android's ICU): mode 1 gives traditional characters, other modes the text as it is. */
    public static String convertStrFanJian(String text, int mode) {
        if (mode != 1 || text == null) {
            return text;
        }
        if (sToTraditional == null) {
            sToTraditional = Transliterator.getInstance("Hans-Hant");
        }
        return sToTraditional.transliterate(text);
    }

    /** The dictionary is the engine's own: a path is not read here. */
    public static void setDictPath(String path) {
    }

    public static void setInformationTimeStatic(String time) {
        sInfoTime = time == null ? "" : time;
    }

    /** The info bar shows no battery here. */
    public static void setInformationPowerStatic(float power) {
    }

    /** The DRM clock: refused (non-zero). */
    public static int setMemTime(String serverTime) {
        return -1;
    }

    /** The DRM clock: refused (non-zero). */
    public static int setPhoneCurtTime(long seconds) {
        return -1;
    }

    /** Serialized-EPUB public resources are not read by this engine. */
    public static int getSerialEpubPubResVersion(String path) {
        return -1;
    }

    public boolean isBookOpened() {
        return mBookOpened;
    }

    /** one page at a time */
    public boolean isTwoPage() {
        return false;
    }

    public ZLError getOpenError() {
        return mOpenError;
    }
}
