// Stand-in for the ad SDK's ad-id layout: the type of an ad is the top byte of its id.
package com.torbedor.iReader.module.idriver.ad;

public class AdIdSpec {
    /** 0x3000000 video, 0x2000000 chapter end, 0x4000000 chapter patch */
    public static int getAdType(int adId) {
        return adId & 0xFF000000;
    }
}
