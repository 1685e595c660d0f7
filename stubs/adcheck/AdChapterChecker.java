// Stand-in for the ad SDK's rule of which chapters show ads: no ad is ever available, so none does.
package adcheck;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import tts.TtsController;

public class AdChapterChecker {
    private static final AdChapterChecker sInstance = new AdChapterChecker();

    public static AdChapterChecker getInstance() {
        return sInstance;
    }

    /** whether the chapter being laid out may carry ads (feeBlocked: the chapter waits for a purchase) */
    public boolean shouldShow(TtsController tts, LayoutCore core, boolean feeBlocked) {
        return false;
    }
}
