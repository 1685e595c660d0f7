package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import addata.AdDataManager;
import adview.AdViewHolder;
import app.reader.chapter.BookContext;
import browser.BookPresenter;
import chapter.LoadCallbackParams;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.WindowReadProgress;
import com.torbedor.report.report.ReportField;

import delegate.ReaderDelegate;

import download.ChapterDownloadManager;
import download.ChapterStore;
import download.DownloadStatus;

import errorcheck.BookErrorChecker;

import org.json.JSONException;
import org.json.JSONObject;

import readevent.CatalogLoader;
import readevent.ReaderEventListener;

import reporting.ReportHelper;

import seekbar.SeekChangeListener;

import textutil.StringUtils;

import tts.TtsController;

import tws.NetworkUtil;
import tws.TwsErrorCallback;

import updatenotify.NotifyReporter;

/**
 * Reader screen for one open book. It serves as the layout core's event, token and keyword
 * callback, listens for EPUB font switches and reader events, and drives chapter loading, ads,
 * read-aloud and update-notify requests.
 */
public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {
    public boolean updateNotifyEnabled;
    public LayoutCore layoutCore;
    public AdViewHolder adHelper;
    public TtsController ttsController;
    public TWSManager twsManager;
    public boolean isCurrentPage;
    public CatalogLoader pageListener;
    public String bookPath;
    public CountDownTimer countDownTimer;
    public JNIDividePageCallback dividePageCallback;
    public JNINavigationCallback navigationCallback;
    public VIPBookToastView vipToastView;
    public GestureDetector gestureDetector;
    public FrameLayout rootLayout;
    public ReaderDelegate bottomBar;
    public boolean bookmarkAdded;
    public boolean isPaused;
    public boolean isAdShown;
    public int pageIndex;
    public BookHighLight highLight;
    public LayoutInflater inflater;
    public String chapterKey;
    public boolean isFirstLoad;
    public String bookId;
    public View contentView;
    public String bookId2;
    public boolean bookLoaded;
    public BookContext bookProvider;
    public boolean isAdShowing;
    public String chapterTitle;
    public AdDataManager adDataManager;
    public boolean autoScroll = false;
    public boolean canShowAd = true;
    public boolean isAdShown2 = false;
    public int[] margins = {0, 0, 0, 0};
    public boolean isChapterTailShown = false;

    /**
     * Cancel handler for the chapter-loading dialog. obj is the download key that loadChapter
     * passes to showProgressDialog, so it must be that String. The download is cancelled first,
     * then auto-scroll stops, then the core is told the chapter load failed.
     */
    public class ChapterCancelListener implements APP.DialogCancelListener {
        @Override
        public void onCancel(Object obj) {
            ChapterDownloadManager.getInstance().cancel((String) obj);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    /**
     * Static accessors let code outside the instance reach its private members and fields.
     */
    public static void refreshLayoutOf(BookBrowserFragment fragment, boolean enabled) {
        fragment.refreshLayout(enabled);
    }

    /**
     * Returns the value it stores so a caller can set the flag and test it in one expression.
     */
    public static boolean setAdShowing(BookBrowserFragment fragment, boolean showing) {
        fragment.isAdShowing = showing;
        return showing;
    }

    public static void handlePendingOf(BookBrowserFragment fragment) {
        fragment.handlePending();
    }

    public static FragmentPresenter getPresenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean isPausedOf(BookBrowserFragment fragment) {
        return fragment.isPaused;
    }

    /**
     * True only when TWS is absent or inactive, auto-scroll is off, effect mode is not 3, screen
     * direction is 0 and lite mode is off. Any one of these makes it false.
     */
    private boolean isSimpleReadMode() {
        return (twsManager == null || !twsManager.isActive)
                && !layoutCore.mIsAutoScrolling
                && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0
                && !FreeControl.getInstance().isCurrentLiteMode();
    }


    /**
     * Maps the entity's left point and right point to the rectangle's left/top and right/bottom
     * corners.
     */
    private RectF toRectF(VideoDrawingCacheEntity entity) {
        return new RectF(entity.getLeftX(), entity.getLeftY(), entity.getRightX(), entity.getRightY());
    }

    private void addVipToast() {
        vipToastView = new VIPBookToastView(getActivity());
        // Fixed 226x40 dp, centred horizontally. It starts GONE and is shown later. contentView
        // must be a ViewGroup or the cast below throws.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Util.dipToPixel(getActivity(), 226), Util.dipToPixel(getActivity(), 40));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        vipToastView.setLayoutParams(layoutParams);
        vipToastView.setVisibility(View.GONE);
        ((ViewGroup) contentView).addView(vipToastView);
    }

    private final void refreshStateDefault() {
        refreshState(-9527);
    }

    /**
     * Builds and shows the progress window. position is read once when the window opens. Every
     * seek or jump in this window therefore saves that opening position as the jump-back target,
     * not a position reached by an earlier seek.
     */
    private void showReadProgress() {
        final boolean showByPage = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        final WindowReadProgress progress = new WindowReadProgress(getActivity().getApplicationContext());
        progress.init(this.layoutCore, showByPage, 0, this.layoutCore.isTwoPage() ? 2 : 1);
        final String position = this.layoutCore.getPosition();


        progress.setListenerChangeSeek(new SeekChangeListener() {

            @Override
            public void onSeekChange(View v, float dragPercent) {
                setFloatViewVisible(false);
                bookProvider.saveJumpBackPosition(position);
                if (showByPage) {
                    // In page mode the slider value is truncated to a page index.
                    bookProvider.seekToPage((int) dragPercent);
                } else {
                    // The slider value is scaled down by 10000 before seeking, so a value of 5000
                    // reaches seekToPercent as 0.5.
                    bookProvider.seekToPercent(dragPercent / 10000);
                }
                BEvent.event("bkmu1002", (int) dragPercent);
            }
        });

        progress.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int currentPosition, int dir, boolean toNextChapter, boolean toPrevChapter) {
                setFloatViewVisible(false);
                bookProvider.saveJumpBackPosition(position);
                // Both branches share the same seek logic. For type 10, the next-chapter flag wins
                // when both flags are set and it uses turnNextChapter. For other types, the
                // previous-chapter flag wins and it uses nextChapter(0, 0).
                if (bookProvider.getBookItem().mType != 10) {
                    if (toPrevChapter) {
                        bookProvider.previousChapter(0, 0);
                    } else if (toNextChapter) {
                        bookProvider.nextChapter(0, 0);
                    } else if (showByPage) {
                        bookProvider.seekToPage(currentPosition + dir);
                    } else {
                        // Outside page mode dir only picks a direction, and a dir of 0 does
                        // nothing.
                        if (dir > 0) {
                            bookProvider.nextChapter(0, 0);
                        } else if (dir < 0) {
                            bookProvider.previousChapter(0, 0);
                        }
                    }
                } else {
                    if (toNextChapter) {
                        bookProvider.turnNextChapter();
                    } else if (toPrevChapter) {
                        bookProvider.previousChapter(0, 0);
                    } else {
                        if (showByPage) {
                            bookProvider.seekToPage(currentPosition + dir);
                        } else {
                            if (dir > 0) {
                                bookProvider.nextChapter(0, 0);
                            } else if (dir < 0) {
                                bookProvider.previousChapter(0, 0);
                            }
                        }
                    }
                }
            }
        });


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFloatViewVisible(false);
                // Every view wired to this listener needs a non-null String tag. Only "Reset",
                // "Pre" and "Next" (any case) act; other tags only hide the float view.
                String tag = (String) v.getTag();
                if (tag.equalsIgnoreCase("Reset")) {
                    // Reset saves no new jump-back position, and it does nothing when none was
                    // saved.
                    String chapterReset = bookProvider.getJumpBackPosition();
                    if (chapterReset != null)
                        bookProvider.jumpToPosition(chapterReset);
                } else if (tag.equalsIgnoreCase("Pre")) {
                    BEvent.event("bkmu1001", String.valueOf(0));
                    bookProvider.saveJumpBackPosition(position);
                    if (!bookProvider.hasPreviousChapter()) {
                        APP.showToast(R.string.read_pre_Chap_frist);
                    } else {
                        bookProvider.turnPreviousChapter();
                    }
                } else if (tag.equalsIgnoreCase("Next")) {
                    bookProvider.saveJumpBackPosition(position);
                    BEvent.event("bkmu1001", String.valueOf(1));
                    if (!bookProvider.hasNextChapter()) {
                        APP.showToast(R.string.read_next_Chap_last);
                    } else {
                        bookProvider.turnNextChapter();
                    }
                }

            }
        };
        progress.setOnClickListener(listener);

        // The page-division callback exists only in page mode. Outside it the field is cleared, so
        // it no longer points at the progress window of an earlier open.
        if (showByPage) {
            dividePageCallback = new JNIDividePageCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onChange(int percent) {
                    progress.onChangeDivideStatus(percent);
                }

                @Override
                public void onEnd() {
                    // Completion and navigation success both report 99, the same value, to the
                    // window.
                    progress.onChangeDivideStatus(99);
                }
            };
        } else {
            dividePageCallback = null;
        }

        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                progress.onChangeDivideStatus(99);
            }
        };

        mControl.show(900000001, progress);
    }


    public boolean isDownloadIdle() {
        return !bookLoaded && shouldCreateBookRecord();
    }


    /**
     * nReqChapID is one-based. -1 reloads the current chapter and -2 passes a null array. Any
     * other value reloads chapter nReqChapID - 1. For example, a current index of 4 with -1 gives
     * array {4} and arg1 5, and 7 gives array {6} and arg1 7.
     */
    public void reloadChapterFee(final int nReqChapID) {
        // The closed check runs only before posting, not when the Runnable runs.
        if (bookProvider.isClosed()) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                int chapterID = nReqChapID;
                int[] chapArray;
                if (chapterID == -1) {
                    chapArray = new int[]{bookProvider.getCurrentChapterIndex()};
                    chapterID = 1 + bookProvider.getCurrentChapterIndex();
                } else if (chapterID == -2) {
                    chapArray = null;
                    chapterID = 1 + bookProvider.getCurrentChapterIndex();
                } else {
                    chapArray = new int[]{chapterID - 1};
                }
                BookBrowserFragment.this.layoutCore.reloadFeeHtml(chapArray);
                // The handler can be gone by the time the Runnable runs, so the follow-up message
                // is sent only if it still exists.
                if (getHandler() != null) {
                    Message msg = new Message();
                    msg.what = 920038;
                    msg.arg1 = chapterID;
                    getHandler().sendMessage(msg);
                }
                updateBookState(BookBrowserFragment.this, false, false);
            }
        });
    }


    /**
     * With no network (type -1) no request is made and checkSerialNotify runs instead. Only what
     * == 5 with code 0 and a body updates the state from body.state.
     */
    public void fetchUpdateNotify() {
        if (Device.getNetType() == -1) {
            checkSerialNotify();
            return;
        }
        String url = URL.URL_GET_UPDATE_NOTIFY + "&bookId=" + bookId2;
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object msg, Object... args) {
                String json = String.valueOf(msg);
                if (what == 5) {
                    if (null != json) {
                        try {
                            JSONObject jObject = new JSONObject(json);
                            if (jObject.optInt("code") == 0) {
                                JSONObject bodyJson = jObject.optJSONObject("body");
                                if (bodyJson != null) {
                                    BookBrowserFragment.setPageTurning(BookBrowserFragment.this, bodyJson.optBoolean("state"));
                                }
                            }
                        } catch (JSONException e) {
                            LOG.e(e);
                        }
                    }
                }
            }
        }, null);

    }

    /**
     * False when the core or its ad list is null. Null entries are skipped, and the first ad whose
     * type equals 67108864 returns true.
     */
    public boolean hasVideoAdOnPage() {
        if (layoutCore == null) {
            return false;
        }
        JNIAdItem[] adItemArr = layoutCore.getCurtPageAdList();
        if (adItemArr == null) {
            return false;
        }
        for (int i = 0; i < adItemArr.length; i++) {
            JNIAdItem item = adItemArr[i];
            if (item == null) {
                continue;
            }
            if (AdIdSpec.getAdType(adItemArr[i].adId) == 67108864) {
                return true;
            }
        }
        return false;
    }


    public AdViewHolder getSceneHelper() {
        return adHelper;
    }

    /**
     * Every call shows the dialog and reports an "expose" event when a book item exists. Type 12
     * reports "cancel" and returns before the activity check. Type 11 opens settings with request
     * code 36866 and reports "set". Other types do nothing.
     */
    public void showPushPermissionDialog() {
        AlertDialogController alertDialogController = new AlertDialogController();
        String msg = getString(R.string.warn_push_permission);
        alertDialogController.setListenerResult(new IDefaultFooterListener() {

            @Override
            public void onEvent(int type, Object obj) {
                if (type == 12) {
                    if (bookProvider != null && bookProvider.getBookItem() != null) {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("page_type", "reading");
                        map.put("page_name", bookProvider.getBookItem().mName);
                        map.put("page_key", String.valueOf(bookProvider.getBookItem().mBookID));
                        map.put("cli_res_type", "cancel");
                        map.put("block_type", "window");
                        map.put("block_name", "禁用提示弹窗");
                        map.put("block_id", "");
                        map.put("block_pos", "");
                        PluginRely.clickEvent(map, true, null);
                    }
                    return;
                }
                if (getActivity() == null) {
                    return;
                }
                boolean ok = type == 11;
                if (ok) {
                    Intent intent = new Intent(getActivity(), ActivityMySetting.class);
                    getActivity().startActivityForResult(intent, 36866);
                    PluginRely.overridePendingTransition();

                    if (bookProvider != null && bookProvider.getBookItem() != null) {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("page_type", "reading");
                        map.put("page_name", bookProvider.getBookItem().mName);
                        map.put("page_key", String.valueOf(bookProvider.getBookItem().mBookID));
                        map.put("cli_res_type", "set");
                        map.put("block_type", "window");
                        map.put("block_name", "禁用提示弹窗");
                        map.put("block_id", "");
                        map.put("block_pos", "");
                        PluginRely.clickEvent(map, true, null);
                    }
                }
            }

        });
        alertDialogController.showDialog(getActivity(), msg, "", getString(R.string.op_no), getString(R.string.op_go_to_settings), true, true);

        if (bookProvider != null && bookProvider.getBookItem() != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", bookProvider.getBookItem().mName);
            map.put("page_key", String.valueOf(bookProvider.getBookItem().mBookID));
            map.put("cli_res_type", "expose");
            map.put("block_type", "window");
            map.put("block_name", "禁用提示弹窗");
            map.put("block_id", "");
            map.put("block_pos", "");
            PluginRely.showEvent(map, true, null);
        }
    }

    /**
     * Asks the server for the opposite of the current flag: set=1 when notify is off, 0 when on.
     * The flag is then taken from the returned body.state, not from the request. An empty bookId2
     * sends nothing.
     */
    public void switchUpdateNotify() {
        if (StringUtils.isEmpty(bookId2)) {
            return;
        }
        String url = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + bookId2 + "&set=" + (!updateNotifyEnabled ? 1 : 0);
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object msg, Object... args) {
                String json = String.valueOf(msg);
                // what == 0 shows the no-network toast. Other values besides 5 are ignored
                // silently.
                if (what == 0) {
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            APP.showToast(R.string.open_book_drm_no_net);
                        }
                    });
                } else if (what == 5 && json != null) {
                    try {
                        JSONObject jObject = new JSONObject(json);
                        if (jObject.optInt("code") == 0) {
                            JSONObject bodyJson = jObject.optJSONObject("body");
                            if (bodyJson != null) {
                                BookBrowserFragment.setPageTurning(BookBrowserFragment.this, bodyJson.optBoolean("state"));
                                NotifyReporter.saveNotifyState(BookBrowserFragment.getBookIdOf(BookBrowserFragment.this),
                                        BookBrowserFragment.isUpdateNotifyOn(BookBrowserFragment.this));
                                if (bookProvider != null && bookProvider.getBookItem() != null) {
                                    BookBrowserFragment.reportUpdateNotify(BookBrowserFragment.getBookIdOf(BookBrowserFragment.this),
                                            bookProvider.getBookItem().mName,
                                            BookBrowserFragment.isUpdateNotifyOn(BookBrowserFragment.this));
                                }
                            }
                            // All toasts in this callback go through the application handler
                            // rather than being shown directly.
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    APP.showToast(BookBrowserFragment.isUpdateNotifyOn(BookBrowserFragment.this)
                                            ? R.string.toast_update_notify_on
                                            : R.string.toast_update_notify_off);
                                }
                            });
                        } else {
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    APP.showToast(R.string.toast_update_notify_failed);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        LOG.e(e);
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                APP.showToast(R.string.toast_update_notify_failed);
                            }
                        });
                    }
                }
            }
        }, null);
    }

    /**
     * 获取章节尾部视频广告位
     */
    public String getChapterEndVideoKey() {
        //免费阅读
        String adKey = "VIDEO_CHAPTEREND";
        // Free mode always uses the free key. Otherwise, when the free ad is hidden, an empty
        // display title gives "", a title of "0" gives the local-book key, and any other title
        // keeps the default. When the free ad is visible, the default also stands.
        if (FreeControl.getInstance().isCurrentFreeMode()) {
            adKey = "VIDEO_CHAPTEREND_FREE";
        } else {
            if (!isFreeAdVisible()) {
                if (StringUtils.isEmpty(getDisplayTitle())) {
                    adKey = "";
                } else {
                    String vip = getDisplayTitle();
                    if ("0".equals(vip)) {
                        adKey = "LOCALBOOK_CHAPTEREND";
                    }
                }
            }
        }
        return adKey;
    }

    /**
     * For example, volume 2 and chapter 15 give "2#15".
     */
    public String buildPosKey(int volumnID, int chapterID) {
        return volumnID + "#" + chapterID;
    }

    public boolean isDownloading() {
        return bookLoaded;
    }

    public final void setPageIndex(int aPageIndex) {
        bookProvider.setPageIndex(aPageIndex);

    }

    /**
     * A stored highlight's summary takes priority over asking the core for content. Either result
     * goes through core.convertStrFanJian with mode 1 when mLanguage is set.
     */
    public String getHighlightSummary() {
        String ret;

        if (highLight != null) {
            ret = highLight.summary;
        } else {
            ret = layoutCore.getHighlightContent(-1, 0);
        }
        if (ConfigMgr.getInstance().getReadConfig().mLanguage)
            ret = core.convertStrFanJian(ret, 1);
        return ret;
    }

    /**
     * True only when all of these hold: paused, catalog loaded, isAdShown false, no database row
     * for this book ID and file, no ChapterStore entry, no download running, and mBakDBBookOpening
     * false. The database is queried on every call.
     */
    public boolean shouldCreateBookRecord() {

        BookItem bookItem = null;
        if (bookProvider != null && bookProvider.getBookItem() != null) {
            bookItem = DBAdapter.getInstance().queryBookIDWithoutPath(bookProvider.getBookItem().mBookID, bookProvider.getBookItem().mFile);
        }

        boolean bCatalog = (this.isPaused && null != bookProvider && bookProvider.isCatalogLoaded());
        if (bCatalog && !this.isAdShown && bookItem == null) {
            BookItem currentItem = bookProvider == null ? null : bookProvider.getBookItem();
            // Without a book item, the fragment's hash code serves as the ChapterStore key.
            String key = currentItem == null ? String.valueOf(this.hashCode()) : currentItem.mFile;
            boolean bBookRecord = ChapterStore.getInstance().contains(key);
            // A running download returns false before the record check is reached.
            if (DownloadStatus.getInstance().isRunning()) {
                return false;
            }
            if (!bBookRecord && !ConfigMgr.getInstance().mBakDBBookOpening) {
                return true;
            }
        }
        return false;
    }

    /**
     * Special books go through turnSerializedChapter. Others append an existing chapter file, or
     * download it when it is missing and the device is online.
     */
    public final void loadChapter(final int volumeID, final int nChapID,
                                  boolean bCallBack, LoadCallbackParams aLoadCallbackParams) {
        LOG.E("LOG", "CHapID:" + nChapID);
        if (isSpecialBook()) {
            turnSerializedChapter(volumeID, nChapID, bCallBack, aLoadCallbackParams);
        } else {
            String chapPath = PATH.getChapPathName(volumeID, nChapID);
            if (FILE.isExist(chapPath)) {
                ZLError error = new ZLError();
                boolean succ = layoutCore.appendChap(chapPath, bookProvider.getBookItem().mType, error);
                // The core is told the result whether or not the append succeeded.
                layoutCore.notifyDownLoadChapFinish(succ);
                // Error code 205 is never reported. The report points at the ".error" copy of the
                // chapter when one exists.
                if (BookErrorChecker.shouldReport(bookPath) && !succ && error.code != 205) {
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("book_id", getBookId());
                    map.put("bookPath", bookPath);
                    if (FILE.isExist(chapPath + ".error")) {
                        map.put("chapPath", chapPath + ".error");
                    } else {
                        map.put("chapPath", chapPath);
                    }
                    map.put("scene_reason_code", String.valueOf(error.code));
                    map.put("error_msg", "on onJNIEventDownChapByTTS::" + error.toString());
                    map.put("scene_reason", String.valueOf(4));
                    ReportHelper.report(ReportField.OPEN_BOOK, map);
                }
            } else {
                // Offline, read-aloud stops first. When TWS should be notified and a manager
                // exists, TWS shows the error and stops, and the method returns without the toast.
                if (Device.getNetType() == -1) {
                    ttsController.stop();
                    if (NetworkUtil.shouldNotifyTws()) {
                        if (twsManager != null) {
                            twsManager.showError(1,
                                    "章节获取失败，请检查网络连接",
                                    new TwsErrorCallback(mPresenter));
                            twsManager.stopPlay();
                            return;
                        }
                    }
                    APP.showToast(R.string.chapter_accept_fail);
                } else {
                    // pageIndex is set to the requested chapter ID before the download starts.
                    pageIndex = nChapID;
                    ChapterDownloadManager.getInstance().prepare(volumeID, 1);
                    // Any running download of the same chapter path is cancelled before a new one
                    // starts.
                    ChapterDownloadManager.getInstance().cancel(chapPath);
                    // The returned key becomes the dialog's cancel argument, which
                    // ChapterCancelListener passes back to cancel.
                    String downloadParam = ChapterDownloadManager.getInstance().startDownload(volumeID, nChapID, 0);
                    showProgressDialog(APP.getString(R.string.tip_book_chap_loading),
                            new ChapterCancelListener(), downloadParam);

                }
            }
        }
    }
}
