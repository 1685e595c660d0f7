// Stand-in for the ad SDK's helpers: the slots ask the ad plugin (AdPluginProxy), no ad is ever available, so no slot
// fills, nothing shows and no video frame exists.
package com.torbedor.iReader.module.idriver.ad;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.idriver.Callback;

public class AdUtil {

    public static String getChapEndCoinRewardVideoHtml(AdProxy proxy, int bookId, String title, int chapIndex,
                                                       boolean isLocalBook, boolean rewardEnabled, boolean isOpenVideoAd) {
        if (proxy != null) {
            AdPluginProxy.noFill("VIDEO_CHAPTEREND_PAY");
        }
        return null;
    }

    /** No ad is shown here, so none is destroyed. */
    public static void notifyAdDestroy(IAdPosManager manager, Activity activity, int adId) {
    }

    public static void notifyAdShow(IAdPosManager manager, Activity activity, int adId) {
    }

    public static void notifyNextChapName2Ad(IAdPosManager manager, int adId, String chapterName) {
    }

    /** No video ad plays, so there is no frame to draw. */
    public static VideoDrawingCacheEntity getAdVideoDrawingCache(IAdPosManager manager, Activity activity, int adId) {
        return null;
    }

    /** An ad slot is never filled. */
    public static boolean isShowAd(String slot) {
        return false;
    }

    /** The reading context the ad SDK is given with a request. */
    public static Bundle getReadPageAdBundle(boolean showMode, String bookId, String bookName, int chapId, String chapRate,
                                             float pageRate, boolean hasPrevChap, boolean autoScroll, boolean volumeKey,
                                             boolean isChapLast, int effectMode, boolean gesture, int screenDir,
                                             boolean ttsReading, boolean isFree, boolean isTimeFree, boolean readPage,
                                             boolean isShowDouble, boolean fixedLayout, boolean vertical,
                                             boolean adFreeMode, boolean versionZero) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_mode", showMode);
        bundle.putString("book_id", bookId);
        bundle.putString("book_name", bookName);
        bundle.putInt("chap_id", chapId);
        bundle.putString("chap_rate", chapRate);
        bundle.putFloat("page_rate", pageRate);
        bundle.putBoolean("has_prev_chap", hasPrevChap);
        bundle.putBoolean("auto_scroll", autoScroll);
        bundle.putBoolean("volume_key", volumeKey);
        bundle.putBoolean("is_chap_last", isChapLast);
        bundle.putInt("effect_mode", effectMode);
        bundle.putBoolean("gesture", gesture);
        bundle.putInt("screen_dir", screenDir);
        bundle.putBoolean("tts_reading", ttsReading);
        bundle.putBoolean("is_free", isFree);
        bundle.putBoolean("is_time_free", isTimeFree);
        bundle.putBoolean("read_page", readPage);
        bundle.putBoolean("show_double", isShowDouble);
        bundle.putBoolean("fixed_layout", fixedLayout);
        bundle.putBoolean("vertical", vertical);
        bundle.putBoolean("ad_free_mode", adFreeMode);
        bundle.putBoolean("version_zero", versionZero);
        return bundle;
    }

    /** Re-themes a shown ad (day/night); none is shown. */
    public static void onThemeChangeAd(IAdView adView, int theme, boolean night) {
    }

    public static void onThemeChangeAd(IAdPosManager manager, int theme, boolean night) {
    }

    /** The view of a filled slot: none fills, so null. */
    public static android.view.View getAdView(IAdPosManager manager, Activity activity, int adId, Bundle params) {
        return null;
    }

    public static boolean isVideoAd(IAdPosManager manager, Activity activity, int adId) {
        return false;
    }

    /** Tells the ad the chapter the reader is on; no ad listens. */
    public static void notifyChapIndex2Ad(IAdView adView, int chapterIndex, boolean free, boolean allowed) {
    }

    /** The ad ids the place has for this page ("param_ad_id" of its answer); null when none fills. */
    public static java.util.List<Integer> adPosNeedShowAd(IAdPosManager manager, int chapterIndex, String tag, int page,
                                                          int pageCount, boolean firstPage, boolean lastPage,
                                                          boolean chapterChecked, boolean allowed) {
        if (manager == null || !allowed) {
            return null;
        }
        Bundle params = new Bundle();
        params.putInt("chap_index", chapterIndex);
        params.putString("tag", tag);
        params.putInt("page", page);
        params.putInt("page_count", pageCount);
        params.putBoolean("first_page", firstPage);
        params.putBoolean("last_page", lastPage);
        params.putBoolean("chapter_free", chapterChecked);
        Bundle answer = manager.needShowAd(params);
        return answer == null ? null : answer.getIntegerArrayList("param_ad_id");
    }

    public static void notifyAdPause(IAdPosManager manager) {
    }

    /** The reader came back; no ad shows, so the callback hears nothing. */
    public static void notifyAdResume(IAdPosManager manager, int adId, com.torbedor.iReader.module.idriver.Callback callback) {
    }

    /** Loads the ad of the view: none fills, so the callback hears an empty reply. */
    public static void loadAd(IAdView view, Callback callback) {
        if (callback != null) {
            callback.onReply(null);
        }
    }

    /** Whether ads are switched on for the slot: on every slot of the ad plugin (which never fills one). */
    public static boolean isSwitchAd(AdProxy proxy, String position) {
        return proxy != null;
    }

    /** The book an ad place is in (free book, VIP book); no ad listens. */
    public static void setExtras(IAdPosManager manager, String bookId, String bookName, boolean free, boolean vip) {
    }

    public static void setExtras(IAdView view, String bookId, String bookName, boolean free, boolean vip) {
    }

    /** The ad place of the reader (position) in the ad plugin; none without the plugin. */
    public static IAdPosManager getAdPosManager(AdProxy proxy, Activity activity, String position, android.os.Handler handler) {
        return proxy == null ? null : new AdPluginProxy.Place(position);
    }

    /** The ad place of a book's details (startPosition: where reading starts). */
    public static IAdPosManager getBookDetailPosManager(AdProxy proxy, Activity activity, String position,
                                                       android.os.Handler handler, String startPosition) {
        return getAdPosManager(proxy, activity, position, handler);
    }

    /** Tells the ad the chapter the reader is on, with the reader's ad parameters; no ad listens. */
    public static void notifyChapIndex2Ad(IAdView adView, int chapterIndex, boolean freeExpired, Bundle params) {
    }
}
