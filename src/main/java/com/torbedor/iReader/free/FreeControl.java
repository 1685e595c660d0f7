/*
 * Answers the reader's questions about the free and lite reading modes from one shared instance,
 * and opens the purchase page. Every mode check returns a fixed answer, so the normal mode always
 * applies; both order methods end in jump2Order.
 */
package com.torbedor.iReader.free;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityFee;

/**
 * The free-reading modes: "free" (reading paid for by ads) and "lite". Neither is on: no such
 * mode is granted without the server.
 */
public class FreeControl {
    private static final FreeControl sInstance = new FreeControl();

    public static FreeControl getInstance() {
        return sInstance;
    }

    public boolean isCurrentFreeMode() {
        return false;
    }

    public boolean isCurrentLiteMode() {
        return false;
    }

    public static final int MODE_NORMAL = 1;

    /** the normal mode (the ad-funded mode, which the reader checks for, would be 5; lite 2) */
    public int getCurrentMode() {
        return MODE_NORMAL;
    }

    /** The full-screen order page of the paid features: the purchase page. */
    public void jump2OrderFullScreen() {
        jump2Order();
    }

    /** Whether the user has bought reading without ads: never (unpaid). */
    public boolean isFreeAd() {
        return false;
    }

    /** In the ad-funded mode with its ads on: never, that mode is not on. */
    public boolean isFreeModeAndShowAd() {
        return false;
    }

    /** The VIP order page: the purchase page, opened over the current screen. */
    public void jump2Order() {
        // Nothing opens when no activity is current.
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ActivityFee.class);
            intent.putExtra("start_from", 1);
            // The purchase page's result comes back to the current activity under request code
            // 4096; the start_from extra of 1 is passed for the page to read.
            activity.startActivityForResult(intent, 4096);
        }
    }
}
