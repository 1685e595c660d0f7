package com.torbedor.iReader.free;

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
}
