/*
 * Contract for the welcome screen's splash ad view. The caller loads an ad and sets a timeout,
 * then waits for the handler's messages, and afterwards asks whether the user entered or clicked
 * the ad.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.content.Intent;

/**
 * The welcome screen's splash. Implementations are Views. When an ad shows, it reports to the
 * welcome handler: message 22 when it is done, 24 to load again.
 */
public interface ISplashView {

    /** Starts loading an ad; false when none will come, so nothing will report back. */
    boolean loadAd();

    void setAdTimeout(int timeoutMs);

    /** Shows the splash in the current day or night look. */
    void startNightAnim();

    /** Whether the user opened the ad (left for its page). */
    boolean isEnterAd();

    boolean isClickedAdv();

    void cancelAdlistener();

    /** The page the ad opens, or null. */
    Intent getIntent();
}
