/*
 * Splash view built from an activity and a handler; everything it shows and reports comes from
 * WelcomeAdViewDummy.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.os.Handler;

/**
 * The app's splash with room for an ad, which would report to the handler (22 done, 24 load
 * again). No ad source is in this build (ads never fill), so loadAd reports none.
 */
public class WelcomeAdView extends WelcomeAdViewDummy {

    public WelcomeAdView(Activity activity, Handler handler) {
        super(activity);
    }
}
