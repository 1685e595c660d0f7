// Stand-in for the ad SDK's ad view: an ad shown in the reader (no ad is ever made here).
package com.torbedor.iReader.module.idriver.ad;

public interface IAdView {
    void onDestroy();
}
