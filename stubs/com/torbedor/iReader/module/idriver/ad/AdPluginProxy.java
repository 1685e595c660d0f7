// Stand-in for the ad plugin (the ad SDK behind AdProxy): it is there and answers every slot, but no
// ad ever fills: no view, no splash, no reward video, and each ad place finds no ad for a page.
// Each answer is logged (tag "AdPlugin").
package com.torbedor.iReader.module.idriver.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.tools.LOG;

public class AdPluginProxy implements AdProxy {

    /** An ad place of the reader (its position): it never has an ad for a page. */
    public static class Place implements IAdPosManager {
        private final String mPosition;

        public Place(String position) {
            mPosition = position;
        }

        @Override
        public Bundle needShowAd(Bundle params) {
            noFill(mPosition);
            return null;
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void transact(Bundle params, Callback callback) {
            if (callback != null) {
                callback.onReply(new Bundle());
            }
        }
    }

    static void noFill(String slot) {
        LOG.I("AdPlugin", "no fill: " + slot);
    }

    @Override
    public ISplashView getSplashView(Activity activity, Handler handler) {
        noFill("SPLASH");
        return null;
    }

    @Override
    public String getRewardViewButtonHtml(int bookId, String bookName, int chapIndex, String videoKey, boolean isLocalBook,
                                          boolean rewardEnabled, int chapterCount, int bgColor, int textColor) {
        noFill(videoKey);
        return null;
    }

    @Override
    public IAdView getAdView(String position, Activity activity, Handler handler) {
        noFill(position);
        return null;
    }

    @Override
    public void updateShowRewardVideoInterval(int state) {
    }

    /** A reward video asked for ("reward_video_action"): none plays, so the reply says it did not succeed. */
    @Override
    public void transact(Bundle params, Callback callback) {
        noFill(params == null ? null : params.getString("reward_video_position"));
        if (callback != null) {
            Bundle reply = new Bundle();
            reply.putBoolean("reward_video_success", false);
            callback.onReply(reply);
        }
    }
}
