// Stand-in for the ad SDK's chapter-end HTML: no ad is ever available, so there is none.
package com.torbedor.iReader.module.idriver.ad;

import com.torbedor.iReader.module.proxy.AdProxy;

public class AdUtil {

    public static String getChapEndCoinRewardVideoHtml(AdProxy proxy, int bookId, String title, int chapIndex,
                                                       boolean isLocalBook, boolean rewardEnabled, boolean isOpenVideoAd) {
        return null;
    }
}
