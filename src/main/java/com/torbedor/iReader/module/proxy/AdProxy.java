package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.os.Handler;
import com.torbedor.iReader.module.idriver.ad.ISplashView;

public interface AdProxy {

    /** A splash view made by the ad plugin, or null. */
    ISplashView getSplashView(Activity activity, Handler handler);

    /** The chapter-end button that offers a reward video, as HTML; null when there is none. */
    String getRewardViewButtonHtml(int bookId, String bookName, int chapIndex, String videoKey, boolean isLocalBook,
                                   boolean rewardEnabled, int chapterCount, int bgColor, int textColor);
}
