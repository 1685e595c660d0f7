/*
 * Callbacks the online-listening session uses to tell the reader about playback state, errors,
 * exit and chapter changes, and to ask for a text position to jump to.
 */
package ec;

import com.torbedor.iReader.read.Tws.TWSManager;

/** Events of online listening (TWSManager) for the reader. */
public interface TwsListener {
    /** the discount text and whether the buy button shows, for the listen window */
    void onDiscountInfo(String bottomTip, boolean isShowBuy);

    void onDismiss();

    void onPlayPause();

    void onPlayStart();

    void onExit(TWSManager.ExitCode exitCode);

    void onError();

    void onReady();

    /** the layout position of a chapter (1-based), paragraph and offset, or null */
    String jumpChapter(int chapIndex, int paraIndex, long offset);

    void onChapterChange(int chapIndex);

    void onReset();
}
