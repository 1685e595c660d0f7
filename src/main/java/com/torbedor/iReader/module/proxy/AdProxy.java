/*
 * Entry points the app uses to reach the ad plugin: splash and slot views that report through the
 * given Handler, a chapter-end reward-video button returned as HTML, the reward-interval state,
 * and a generic Bundle request whose reply comes back through a Callback.
 */
package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.os.Handler;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.ISplashView;

/**
 * Obtained through ProxyFactory.createProxy(AdProxy.class), which returns the same instance on
 * every call.
 */
public interface AdProxy {

    /** A splash view made by the ad plugin, or null. */
    ISplashView getSplashView(Activity activity, Handler handler);

    /** The chapter-end button that offers a reward video, as HTML; null when there is none. */
    String getRewardViewButtonHtml(int bookId, String bookName, int chapIndex, String videoKey, boolean isLocalBook,
                                   boolean rewardEnabled, int chapterCount, int bgColor, int textColor);

    /** The ad view of a slot (position), or null when the slot has no ad. */
    IAdView getAdView(String position, Activity activity, Handler handler);

    /** Where the reader is for the reward-video interval: 1 a book opened, 2 the reader closed. */
    void updateShowRewardVideoInterval(int state);

    /** A request to the ad plugin (reward videos: "reward_video_action" 100); the callback hears its reply. */
    void transact(android.os.Bundle params, com.torbedor.iReader.module.idriver.Callback callback);
}
