package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import adclose.AdCloseHelper;

import adview.AdViewHolder;

import app.reader.chapter.BookContext;
import app.reader.chapter.LocalBookController;

import bookshelf.BookShelfController;

import browser.BookPresenter;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;

import decor.PageDecorator;

import delegate.ReaderDelegate;

import dict.DictDialog;

import fee.ChapterFeeManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import lifecycle.ResumeNotifier;

import prefs.PreferenceStore;

import readhelper.BottomBarHelper;
import readhelper.CatalogLoader;
import readhelper.PageStateHolder;
import readhelper.ReaderEventListener;
import readhelper.ReaderUiHelper;

import reading.PageLayerManager;
import reading.ReaderRefreshFlag;

import reopen.ReopenState;

import trace.FeeTracer;

import tts.TtsController;

public class BookBrowserFragment extends BaseFragment<BookPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener,
        JNIChapterGraphKeywordCallback {
    public boolean isFirstLoad;
    public LayoutCore layoutCore;
    public GalleryManager galleryManager;
    public ReadDuration readDuration;
    public ConfigChanger configChanger;
    public Searcher searcher;
    public AdViewHolder adHelper;
    public TtsController ttsController;
    public IAdPosManager adPosManager;
    public IAdPosManager videoAdPosManager;
    public ReaderUiHelper uiHelper;
    public IAdPosManager extraAdPosManager;
    public CatalogLoader catalogLoader;
    public ReadMenu_Bar readMenuBar;
    public AbsWindow currentWindow;
    public JNINavigationCallback navigationCallback;
    public boolean isPaused;
    public AdCloseHelper adCloseHelper;
    public DictDialog bookTheme;
    public BookView bookView;
    public PageStateHolder pageStateHolder;
    public ReaderDelegate bottomBar;
    public RectF activeAdImageRect;
    public boolean chapterChanged;
    public boolean isAdShown;
    public boolean needSave;
    public boolean needRefresh;
    public int pageIndex;
    public float fontScale;
    public boolean autoPaging;
    public Rect rect;
    public BookHighLight highLight;
    public long highLightId;
    public WindowBase currentWindow2;
    public String bookPath;
    public WindowCustomBackgroundTheme backgroundThemeWindow;
    public Activity_BookBrowser_TXT activity;
    public AbsWindow currentWindow3;
    public String bookId2;
    public BottomBarHelper bottomBarHelper;
    public boolean isDrmChecked;
    public BookContext bookProvider;
    public AbsWindow autoScrollWindow;
    public boolean isInited;
    public AbsWindow bottomWindow;
    public boolean isOpened;
    public AbsWindow brightnessWindow;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public int lastChapterIndex = -1;
    public Time time = new Time();
    public MotionEvent downEvent = null;
    public MotionEvent upEvent = null;
    public String bookType = "";
    public boolean pendingChapterFee = false;
    public int lastIndex = -1;
    public boolean isChapterLoaded = false;

    @Override
    public void onResume() {
        super.onResume();
        // A finishing host leaves onResume before isPaused or any settings are touched.
        if (isFinishing()) {
            return;
        }
        isPaused = false;
        applyScreenSettings();
        applyOrientation();
        if (checkNeedExit()) {
            return;
        }
        // A pending reopen always turns off needSave, even when reading continues. If the reopen
        // is not continuing, the book is closed and the fragment finished. The reopen state is
        // cleared only after that, so this whole block runs again on every resume until that path
        // is taken.
        if (ReopenState.getInstance().isPending()) {
            needSave = false;
            if (!ReopenState.getInstance().isContinue()) {
                BookContext.closeBook(bookProvider.getBookItem());
                finish();
                ReopenState.getInstance().clear();
                return;
            }
        }
        // The fee branch runs only when a purchase flow has finished. The shelf-exit check below
        // is an else-if, so it is skipped on any resume that handles a finished fee.
        if (ChapterFeeManager.getInstance().isFeeFinished()) {
            needRefresh = true;
            if (ChapterFeeManager.getInstance().isAutoBuy() && bookProvider.getBookItem() != null) {
                bookProvider.getBookItem().mAutoOrder = 1;
            }
            // wholeBook and feeFile are read before the manager is cleared or reset below. The
            // later whole-book branch uses these saved values.
            boolean wholeBook = ChapterFeeManager.getInstance().isWholeBook();
            String feeFile = ChapterFeeManager.getInstance().getFilePath();
            // A pending chapter fee clears the manager and refreshes by chapter value. The trace
            // record and the refresh call pass the same chapter value, so keep them in step.
            if (pendingChapterFee) {
                ChapterFeeManager.getInstance().clear();
                FeeTracer.getInstance().begin();
                FeeTracer.getInstance().record("chapFee,onResume,bookId=" + bookProvider.getBookItem().mBookID
                        + ",chapter=-9527");
                refreshChapter(bookProvider.getBookItem().mBookID, -9527);
            } else {
                // A whole-book purchase marks the item with download status 3 and copies the
                // download URL. For resource type 1, that only happens when the purchased file is
                // this book's file.
                if (wholeBook && (bookProvider.getBookItem().mResourceType != 1
                        || bookProvider.getBookItem().mFile.equals(feeFile))) {
                    bookProvider.getBookItem().mDownStatus = 3;
                    bookProvider.getBookItem().mDownUrl = ChapterFeeManager.getInstance().getDownloadUrl();
                }
                ChapterFeeManager.getInstance().reset();
            }
            // If the purchased file is another file of a type-1 book, the reader stays open and
            // only refreshes. Otherwise the fragment finishes, unless a chapter fee was pending.
            if (wholeBook) {
                if (bookProvider.getBookItem().mResourceType == 1 && !bookProvider.getBookItem().mFile.equals(feeFile)) {
                    if (uiHelper != null) {
                        uiHelper.refresh();
                    }
                } else if (!pendingChapterFee) {
                    finish();
                    return;
                }
            }
            // pendingChapterFee is reset only in this branch, so it survives resumes where no fee
            // has finished.
            pendingChapterFee = false;
        } else if (BookShelfController.getInstance().isNeedExit()) {
            needSave = false;
            BookShelfController.getInstance().setNeedExit(false);
            finish();
            return;
        }
        if (ReaderRefreshFlag.getInstance().isChanged()) {
            needRefresh = true;
            ReaderRefreshFlag.getInstance().setChanged(false);
        }
        updateConfig();
        updateTheme();
        updateStatusBar();
        updateLayout();
        bookView.setEnabled(true);
        invalidateView();
        activity.setBrightnessToConfig();
        if (uiHelper != null) {
            uiHelper.refresh();
        }
        if (uiHelper != null && uiHelper.textView != null) {
            uiHelper.textView.setEnabled(true);
        }
        // Auto scroll resumes only while the control is not showing window 900000001.
        if (layoutCore != null && mControl != null && !mControl.isShowing(900000001)) {
            layoutCore.onResumeAutoScroll();
        }
        // The bottom bar is re-laid out only if the book view is still shifted vertically and no
        // 910038 message is queued.
        if (Build.VERSION.SDK_INT >= 14 && bottomBarHelper != null && !getHandler().hasMessages(910038)) {
            if (bookView != null && bookView.getTranslationY() != 0.0F) {
                bottomBarHelper.update(1);
            }
        }
        // Reading-time tracking restarts only while TTS is not playing. A non-empty bookId2 takes
        // precedence over the numeric book id.
        if (ttsController == null || !ttsController.isPlaying()) {
            String bookId = TextUtils.isEmpty(bookId2) ? String.valueOf(bookProvider.getBookItem().mBookID) : bookId2;
            readDuration.setBookId(bookId).setBookType(bookType).setBookSrc(bookProvider.getBookItem().mBookSrc);
            readDuration.start();
        }
        // A chapter change is handled once per resume, and lastIndex goes back to -1 afterwards.
        if (chapterChanged) {
            handleChapterChanged();
            chapterChanged = false;
            lastIndex = -1;
        }
        refreshReadState();
        if (bookTheme != null && bookTheme.isShowing()) {
            bookTheme.refresh();
        }
        if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.refreshChapUI();
        }
        // The static flag is cleared before posting. A second resume within the one-second delay
        // therefore queues no second reload. The chapter index is read when the runnable runs, not
        // when it is posted.
        if (BookPresenter.needReloadChapter) {
            BookPresenter.needReloadChapter = false;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadChapter(bookProvider.getChapterIndex());
                }
            }, 1000L);
        }
        ResumeNotifier.getInstance().onResume();
        // Any exception from the patch reload and refresh is dropped, so the ad and touch setup
        // below still runs.
        if (!isTrialMode()) {
            try {
                layoutCore.reloadChapterPatchItem(false);
                refreshChapterPatch();
                refreshPage();
            } catch (Exception e) {
            }
        }
        // The close helper reloads only when it is waiting and the current chapter is a temporary
        // one. Its waiting flag is cleared first.
        if (adCloseHelper != null && layoutCore != null) {
            boolean waiting = adCloseHelper.isWaiting();
            boolean tempChapterCur = layoutCore.isTempChapterCur();
            if (waiting && tempChapterCur) {
                adCloseHelper.setWaiting(false);
                adCloseHelper.reload();
            }
        }
        if (ttsController == null || !ttsController.isPlaying()) {
            if (adHelper != null) {
                adHelper.onResume();
            }
        }
        // between-page ads of the current page: the last id of each kind wins
        int videoAdId = 0;
        int pageAdId = 0;
        if (layoutCore.getCurtPageAdList() != null && layoutCore.getCurtPageAdList().length > 0) {
            JNIAdItem[] curtPageAdList = layoutCore.getCurtPageAdList();
            for (JNIAdItem item : curtPageAdList) {
                if (item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                    // A between-page ad whose AdIdSpec type is 50331648 goes to the video manager,
                    // and every other one to the page managers. An id stays 0 when no such item
                    // exists on the page.
                    if (AdIdSpec.getAdType(item.adId) == 50331648) {
                        videoAdId = item.adId;
                    } else {
                        pageAdId = item.adId;
                    }
                }
            }
        }
        LOG.E("RDA", "onResume");
        // All three position managers are notified on every resume, and their replies all go to
        // handleAdReply. The page and extra managers receive the same id.
        AdUtil.notifyAdResume(videoAdPosManager, videoAdId, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... os) {
                handleAdReply(BookBrowserFragment.this, bundle, os);
            }
        });
        AdUtil.notifyAdResume(adPosManager, pageAdId, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... os) {
                handleAdReply(BookBrowserFragment.this, bundle, os);
            }
        });
        AdUtil.notifyAdResume(extraAdPosManager, pageAdId, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... os) {
                handleAdReply(BookBrowserFragment.this, bundle, os);
            }
        });
        setKeyTouchEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any Throwable from window or book setup finishes the host activity instead of leaving a
        // half-built reader.
        try {
            initWindow();
            initBook();
        } catch (Throwable e) {
            getActivity().finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * This returns "" rather than null when no book item is loaded.
     */
    public String getBookName() {
        if (bookProvider != null && bookProvider.getBookItem() != null) {
            return bookProvider.getBookItem().mName;
        }
        return "";
    }

    public ArrayList<View> getBottomViews() {
        ArrayList<View> bottoms = new ArrayList<>();
        if (readMenuBar != null && readMenuBar.getBottomView() != null) {
            bottoms.add(readMenuBar.getBottomView());
        }
        if (currentWindow2 != null && currentWindow2.getBottomView() != null) {
            bottoms.add(currentWindow2.getBottomView());
        }
        if (autoScrollWindow != null && autoScrollWindow.getBottomView() != null) {
            bottoms.add(autoScrollWindow.getBottomView());
        }
        if (bottomWindow != null && bottomWindow.getBottomView() != null) {
            bottoms.add(bottomWindow.getBottomView());
        }
        if (backgroundThemeWindow != null && backgroundThemeWindow.getBottomView() != null) {
            bottoms.add(backgroundThemeWindow.getBottomView());
        }
        if (currentWindow3 != null && currentWindow3.getBottomView() != null) {
            bottoms.add(currentWindow3.getBottomView());
        }
        if (brightnessWindow != null && brightnessWindow.getBottomView() != null) {
            bottoms.add(brightnessWindow.getBottomView());
        }
        // This returns null rather than an empty list when no window has a bottom view, so callers
        // must check for null. The order of the list follows the checks above.
        return bottoms.size() > 0 ? bottoms : null;
    }

    public void notifyPresenter(boolean isCache) {
        if (mPresenter != null) {
            mPresenter.notifyCache(isCache);
        }
    }

    public PageLayerManager.PageLayerProvider getPageLayerProvider() {
        if (bottomBar != null)
            return bottomBar.getPageLayerProvider();
        return null;
    }

    @Override
    public void setActiveAdImageRect(RectF rectF) {
        LOG.E("activeAdImageRect: ", "activeAdImageRect");
        if (rectF != null) {
            // The rect is copied, so later changes to the caller's object do not move the active
            // ad area.
            activeAdImageRect = new RectF(rectF);
        } else {
            activeAdImageRect = null;
        }

    }

    public boolean adVideoLoaded = false;

    /**
     * adVideoLoaded is set before the dialog is built, so the dialog is shown at most once per
     * fragment. It also needs the per-book preference flag set and a local, non-online book.
     */
    public void showChapterDeleteDialog() {
        if (adVideoLoaded) {
            return;
        }

        if (!(PreferenceStore.getInstance().getBoolean("chapter_content_delete_dialog" + getBookId(), false))) {
            return;
        }

        if (getActivity() != null && getActivity() instanceof ActivityBase) {
            if (bookProvider instanceof LocalBookController && !bookProvider.isOnline()) {
                adVideoLoaded = true;
                AlertDialogController apc = ((ActivityBase) getActivity()).getAlertDialogController();
                ViewGroup dialogView = (ViewGroup) View.inflate(getActivity(),
                        R.layout.delete_content_check, null);
                Util.applyAlertDialogCenterMargin(dialogView);
                ((TextView) dialogView.findViewById(R.id.delete_content_show))
                        .setText(R.string.read_chap_error_delete_content);
                final CheckBox cb = (CheckBox) dialogView.findViewById(R.id.delete_source_checkbox);
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the checkbox and its container record "unshow" only at the moment
                        // the box becomes checked.
                        if (cb.isChecked()) {
                            setTextSelection(BookBrowserFragment.this,"unshow");
                        }
                    }
                });
                dialogView.findViewById(R.id.checkbox_container).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The state is read before the toggle, so unchecked here means it
                                // is about to become checked.
                                if (!cb.isChecked()) {
                                    setTextSelection(BookBrowserFragment.this,"unshow");
                                }
                                cb.setChecked(!cb.isChecked());
                            }
                        });
                apc.setListenerResult(new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object data) {
                        // Button 1 leaves without recording anything.
                        if (which == 1)
                        {
                            return;
                        }
                        if (which == 11)//删除源文件
                        {
                            finish();//先关闭所有阅读器相关界面中

                            // Only files ending in ".zycp" in the book's serialized directory are
                            // deleted.
                            File file = new File(PATH.getSerializedEpubBookDir(getBookId()));
                            if (file.isDirectory()) {
                                File[] files = file.listFiles(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String filename) {
                                        if (!TextUtils.isEmpty(filename) && filename.endsWith(".zycp")) {
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                                for (File ff : files) {
                                    ff.delete();
                                    if (file.isFile()) {
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                }

                            }
                            // Removing the preference stops the dialog from appearing again for
                            // this book. On cancel it is removed only when the box is checked.
                            PreferenceStore.getInstance().remove("chapter_content_delete_dialog" + getBookId());
                            setTextSelection(BookBrowserFragment.this,"confirm");
                            return;
                        }
                        if (cb.isChecked()) {
                            PreferenceStore.getInstance().remove("chapter_content_delete_dialog" + getBookId());
                        }

                        setTextSelection(BookBrowserFragment.this,"cancel");
                    }
                });
                apc.showDialogSingle(getActivity(),
                        dialogView, APP.getString(R.string.ask_tital), APP.getString(R.string.btn_cancel), "",
                        APP.getString(R.string.btn_ok), false, true);
            }
        }
    }

    public PageDecorator getPageDecorator() {
        if (bottomBar != null) {
            return bottomBar.getPageDecorator();
        }
        return null;
    }

    public void adjustBottomViewOffset(View footView) {
        if (footView == null || footView.findViewById(android.R.id.content) == null)
            return;
        if (currentWindow != null && currentWindow.getBottomView() != null && bottomViewAdjusted) {
            // The gap is measured once, on the first call while bottomViewOffset is 0. Later calls
            // move the bottom view to keep that gap. For example, window bottom 1920 and view
            // bottom 1800 give a gap of 120. If the window bottom later becomes 2000, the target
            // is 1880, so the view moves by 80.
            if (bottomViewOffset == 0) {
                bottomViewOffset = currentWindow.getBottom() - currentWindow.getBottomView().getBottom();
            }
            int bottomTop = currentWindow.getBottomView().getBottom();
            int windowBottom = currentWindow.getBottom() - bottomViewOffset;
            int offset = windowBottom - bottomTop;
            currentWindow.getBottomView().offsetTopAndBottom(offset);
        }
    }

    public boolean bottomViewAdjusted;

    public int bottomViewOffset;

    @Override
    public void startActivity(Intent intent) {
        // In landscape, the started activity is told to skip its exit animation.
        boolean horizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        intent.putExtra("disable_exit_anim", horizontal);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        boolean horizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        intent.putExtra("disable_exit_anim", horizontal);
        super.startActivityForResult(intent, requestCode);
        // Only the for-result path sends this reading-duration event.
        readDuration.event(false);
    }

    public String getChapterName(int chap) {
        String name = "";
        // A chapter outside the range, or an item that is not a ChapterItem, yields "".
        if (chap >= 0 && chap <= layoutCore.getCatalogCount()) {
            Object obj = layoutCore.getCatalogItemByPositon(chap);
            if (obj != null && obj instanceof ChapterItem) {
                name = ((ChapterItem) obj).getName();
            }
        }

        return name;
    }

    public void showTtsUpdateDialog() {
        APP.showDialog_custom(
                getString(R.string.ask_tital),
                getString(R.string.dict_dlg_has_update_message),
                R.array.alert_btn_tip_update_tts,
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int whichButton, Object data) {
                        // Button 1 is ignored, and button 11 opens the dictionary plugin.
                        if (whichButton == 1)
                        {
                            return;
                        }

                        if (whichButton == 11)//立即更新
                        {
                            Plugin.startPluginDICT(getActivity());
                        }
                    }
                }, true,
                null);
    }
}
