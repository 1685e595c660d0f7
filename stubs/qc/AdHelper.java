// Stand-in for the ad SDK's reading-page ad rules: no ad is ever available, so no free page flip either;
// the ad parameters hold the reader's real state.
package qc;

import android.os.Bundle;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import tts.TtsController;

public class AdHelper {
    private static final AdHelper sInstance = new AdHelper();

    public static AdHelper getInstance() {
        return sInstance;
    }

    /** what an ad view is told with a chapter: speech plays, the page scrolls by itself, ad pages may show */
    public Bundle getAdParams(TtsController tts, LayoutCore core, boolean adPageMode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("tts_playing", tts != null && tts.isPlaying());
        bundle.putBoolean("auto_scrolling", core != null && core.mIsAutoScrolling);
        bundle.putBoolean("ad_page_mode", adPageMode);
        return bundle;
    }

    public Bundle buildAdParams(TtsController tts, LayoutCore core, boolean localBook) {
        Bundle bundle = getAdParams(tts, core, !localBook);
        bundle.putBoolean("local_book", localBook);
        return bundle;
    }

    public boolean isAdAvailable(TtsController tts, LayoutCore core, boolean eligible) {
        return false;
    }

    public boolean canFreeFlip(TtsController tts, LayoutCore core, boolean chapterOpened) {
        return false;
    }
}
