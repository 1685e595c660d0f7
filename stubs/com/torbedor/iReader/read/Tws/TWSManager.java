// Stand-in for the online listening service (TWS: real-person and AI voices streamed and sold by a
// server that cannot be had here). It takes the reader's settings, never starts playing, and
// reports an error to the reader when asked to start, so the reader's own failure path runs.
package com.torbedor.iReader.read.Tws;

import android.os.Bundle;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import ec.TwsListener;
import tws.TwsErrorCallback;

/**
 * Keeps the reader's listening state in public flags and reports back through one TwsListener.
 * start stores the chapter and calls the listener's onError at once; stop and setPlaying only
 * clear isReading, with setPlaying ignoring its argument. Every exit overload funnels into
 * exit(from, notify, code), which clears both flags and calls onExit only if the manager was
 * active or reading and notify is set. destroy exits without notifying, then drops the listener,
 * so later start calls report nothing.
 */
public class TWSManager {
    private static final String TAG = "TWSManager";

    /** Why listening ended. */
    public enum ExitCode {
        NORMAL, CHANGE_MODE
    }

    public boolean isActive;
    public boolean isReading;
    public boolean hasAudio;
    public boolean showBackButton;
    public boolean mShouldResume;
    /** the next stop request in traditional-Chinese mode is skipped once */
    public boolean skipStopOnce;

    private TwsListener listener;
    private String bookId = "";
    private int chapter;

    public TWSManager(String bookId, FragmentPresenter presenter) {
        this.bookId = bookId == null ? "" : bookId;
    }

    /** the reader's arguments: nothing to take from them without the service */
    public void init(Bundle arguments) {
    }

    public void setTwsListener(TwsListener listener) {
        this.listener = listener;
    }

    public void setLayoutCore(LayoutCore core) {
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(int id) {
        bookId = String.valueOf(id);
    }

    public void setReadMode(int mode) {
    }

    public void setVoiceIndex(int index) {
    }

    public void setVoiceId(int id) {
    }

    public void setPersonVoiceId(String id) {
    }

    public void setPersonVoiceName(String name) {
    }

    public void setReadPosition(String position) {
    }

    /** Asks the service to read from this chapter and page: there is no service, so it fails. */
    public void start(int chapterIndex, int pageIndex) {
        chapter = chapterIndex;
        LOG.I(TAG, "start book " + bookId + " chapter " + chapterIndex + ": no listening service");
        if (listener != null) {
            listener.onError();
        }
    }

    public int getCurrentChapter() {
        return chapter;
    }

    public int getSpeed() {
        return 0;
    }

    public String getDiscountDesc() {
        return "";
    }

    public boolean shouldShowBuyButton() {
        return false;
    }

    public boolean isStopped() {
        return !isReading;
    }

    public boolean isRunning() {
        return isReading;
    }

    public boolean isSyncing() {
        return false;
    }

    public boolean isWaitingPay() {
        return false;
    }

    public void setPlaying(boolean playing) {
        isReading = false;
    }

    public void resume() {
    }

    public void refresh() {
    }

    public void switchPlay(boolean play, int from) {
    }

    public void showError(int code, String msg, TwsErrorCallback callback) {
        APP.showToast(msg);
    }

    public void stopPlay() {
        isReading = false;
    }

    public void stop() {
        stopPlay();
    }

    public void stop(Object from, boolean notify, boolean record) {
        stopPlay();
    }

    public void exit() {
        exit(null, true, ExitCode.NORMAL);
    }

    public void exitWithToast(String toast, boolean notify, boolean record) {
        APP.showToast(toast);
        exit();
    }

    public void exit(Object from, boolean notify, ExitCode code) {
        boolean wasActive = isActive || isReading;
        isActive = false;
        isReading = false;
        if (wasActive && notify && listener != null) {
            listener.onExit(code);
        }
    }

    public void quit(Object from, boolean notify, boolean record, ExitCode code, boolean toast) {
        exit(from, notify, code);
    }

    public void destroy() {
        exit(null, false, ExitCode.NORMAL);
        listener = null;
    }

    public void onChapterChanged(int chapterId) {
        chapter = chapterId;
    }

    public void onChapterRequest(int chapterId, boolean fromUser) {
        chapter = chapterId;
    }

    public void syncChapter(int chapterId) {
        chapter = chapterId;
    }

    public void syncChapter(int chapterId, boolean play) {
        chapter = chapterId;
    }

    public void onJniMessage(JNIMessageStrs strs, int arg1, int arg2) {
    }

    public void onCatalogUpdated(boolean force) {
    }

    public void setDownloading(int chapterId, boolean downloading) {
    }

    public void onBookDownloadFailed(int chapterId) {
    }

    public void onReadOrderUpdated(ReadOrder order) {
    }

    public void onFeeDataFailed(int chapterId) {
    }

    public void onChapterReady(int chapterId) {
    }

    public void onDownloadProgress(int progress) {
    }

    public void onBuyCanceled(int chapterId) {
    }

    public void onChapterBuyResult(boolean bought) {
    }

    public void onPayCanceled(String feeKey) {
    }

    public void onPaySuccess(String feeKey) {
    }

    public void resetPayState() {
    }
}
