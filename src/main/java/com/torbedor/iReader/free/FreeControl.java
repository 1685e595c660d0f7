package com.torbedor.iReader.free;

import com.torbedor.iReader.tools.LOG;

/**
 * The free-reading modes: "free" (reading paid for by ads) and "lite". Neither is on: no such
 * mode is granted without the server.
 */
public class FreeControl {
    private static final FreeControl sInstance = new FreeControl();
    private boolean mFreeMode;
    private boolean mLiteMode;

    public static FreeControl getInstance() {
        return sInstance;
    }

    public boolean isCurrentFreeMode() {
        return mFreeMode;
    }

    public boolean isCurrentLiteMode() {
        return mLiteMode;
    }

    public static final int MODE_NORMAL = 1;
    public static final int MODE_LITE = 2;
    /** the ad-funded mode (the reader checks for 5) */
    public static final int MODE_FREE = 5;

    public int getCurrentMode() {
        return mFreeMode ? MODE_FREE : mLiteMode ? MODE_LITE : MODE_NORMAL;
    }

    /** The full-screen order page of the paid features is on the order server, which is not here: nothing is bought. */
    public void jump2OrderFullScreen() {
        LOG.I("FreeControl", "order page not available: unpaid");
    }

    /** Whether the user has bought reading without ads: never (unpaid). */
    public boolean isFreeAd() {
        return false;
    }

    /** In the ad-funded mode with its ads on. */
    public boolean isFreeModeAndShowAd() {
        return mFreeMode && !isFreeAd();
    }

    /** The VIP order page is on the order server, which is not here: nothing is bought. */
    public void jump2Order() {
        LOG.I("FreeControl", "VIP order page not available: unpaid");
    }
}
