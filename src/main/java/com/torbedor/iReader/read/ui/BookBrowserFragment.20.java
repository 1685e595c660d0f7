package com.torbedor.iReader.read.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import bookbrowser.BookPresenter;

import com.alibaba.fastjson.JSON;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerAutoScroll;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import com.torbedor.iReader.ui.window.WindowGravity;
import com.torbedor.iReader.ui.window.WindowReadSearch;

import advert.AdViewHolder;
import idea.Idea;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import readerui.BookmarkPresenter;
import readerui.CatalogHelper;
import readerui.PageStateHolder;
import readerui.ReadMenuHelper;
import readerui.ReaderEventListener;
import readerui.ReaderTipHelper;
import app.reader.chapter.BookContext;
import tts.TtsController;
import cover.CoverImageLoader;
import chapterstat.ChapterStatLogger;
import router.ActivityRouter;
import web.WebRouter;
import stat.StatLogger;

public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback,
        JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

    private static final int DLG_SEARCHING = 800000000;

    public SystemBarTintManager systemBarTintManager;
    public LayoutCore layoutCore;
    public ReadDuration readDuration;
    public ConfigChanger configChanger;
    public Searcher searcher;
    public AdViewHolder adViewHolder;
    public TtsController ttsController;
    public ReadMenuHelper menuHelper;
    public CoverImageLoader recommendHelper;
    public JNINavigationCallback navigationCallback;
    public boolean menuShowing;
    public BookmarkPresenter bookmarkPresenter;
    public PageStateHolder annotationPopup;
    public CatalogHelper bookMarkHelper;
    public FrameLayout rootLayout;
    public boolean isDrmChecked;
    public boolean isPaused;
    public Rect visibleRect;
    public boolean isOrientationLocked;
    public Activity_BookBrowser_TXT activity;
    public String bookPath;
    public AbsWindow menuWindow;
    public View contentView;
    public String chapterName;
    public ReaderTipHelper tipHelper;
    public boolean isCurrentPage;
    public boolean isFontDirty;
    public boolean isChapterLoaded;
    public BookContext bookContext;
    public IReadWidget readWidget;
    public boolean isNormalSuspend;
    public boolean drawing2;
    public GuideUI guideUI;
    public AbsWindow autoScrollWindow;
    public boolean isExternalTTSPlaying;
    public AbsWindow popupWindow;
    public AbsWindow dialogWindow;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public int lastChapterIndex4 = -1;
    public boolean drawing2New = true;
    public String eventType = "";

    public interface ListLoadCallback {
        void onLoadStart();

        void onFirstPageLoaded(ListView listView, ArrayList<Idea> data);
    }

    /**
     * Shows the missing-font tip at most once per calendar day. It does nothing when the array is
     * null, when an annotation, bookmark or catalog popup is open, when the tip was already
     * stamped today, when every entry is empty, or when another window is showing.
     */
    private void showLostFontsTip(String[] arrayLostFonts) {
        if (arrayLostFonts == null) return;
        if (annotationPopup != null || bookmarkPresenter != null || bookMarkHelper != null) {
            return;
        }

        final SPHelperTemp sh = SPHelperTemp.getInstance();
        int intervalDay = sh.getInt("showLostFonts", 0);

        // 避免当天重复提示
        if (Util.isToday(intervalDay)) {
            return;
        }

        boolean hasLackFonts = false;
        for (int i = 0; i < arrayLostFonts.length; i++) {
            if (!TextUtils.isEmpty(arrayLostFonts[i])) {
                hasLackFonts = true;
                break;
            }
        }
        if (!hasLackFonts) {
            return;
        }

        // This check comes before the date is stored, so a tip blocked by another window is tried
        // again later the same day.
        if (mControl.hasShowWindow()) return;

        // The day is stored before the tip is shown, so dismissing it without tapping still uses
        // up today's showing.
        SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate());
        final WindowGravity w = new WindowGravity(getActivity().getApplicationContext());

        View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.read_fonts_download, null);
        w.setBodyView(view);
        w.setBodyGravity(Gravity.BOTTOM);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip is dismissed first, and the font plugin starts 300 ms later from the
                // handler.
                mControl.dissmiss(900000004);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Plugin.startFont(getActivity(), null, 18);
                    }
                }, 300L);
            }
        });
        w.setButtomBackground(R.drawable.bg_bar_buttom);
        mControl.show(900000004, w);
    }

    public static String getChapterName(BookBrowserFragment fragment) {
        return fragment.chapterName;
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void callLoadIdeaList(BookBrowserFragment fragment, ListView listView, View view, ListLoadCallback callback) {
        fragment.loadIdeaList(listView, view, callback);
    }

    public static boolean callIsReadyToRead(BookBrowserFragment fragment) {
        return fragment.isReadyToRead();
    }

    public static void callUpdateChapterIndex(BookBrowserFragment fragment, int index) {
        fragment.updateChapterIndex(index);
    }

    /**
     * The dictionary plugin starts directly when a download task exists for its path. Otherwise a
     * dialog asks first: button 1 returns, and button 11 logs the event and starts the plugin.
     */
    private void startDictionary() {
        String dictPath = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
        if (FileDownloadManager.getInstance().getTask(dictPath) != null) {
            Plugin.startPluginDICT(getActivity());
        } else {
            APP.showDialog_custom(getString(R.string.dict_dlg_restmind_title),
                    getString(R.string.dict_dlg_notinstall_message),
                    R.array.alert_btn_tip_install_dict, new IDefaultFooterListener() {

                        @Override
                        public void onEvent(int whichButton, Object obj) {
                            if (whichButton == 1)
                                return;
                            if (whichButton == 11) {
                                BEvent.event("instal_dict");
                                Plugin.startPluginDICT(getActivity());
                            }
                        }
                    }, true, null);
        }
    }

    /**
     * Only one rest reminder (message 451) is pending at a time, because any earlier one is
     * removed first. A value of 0 or less, or playing TTS, leaves none pending. mins is a long, so
     * 30 minutes becomes 1,800,000 ms without int overflow.
     */
    private void scheduleRestMind() {
        if (menuShowing) return;
        getHandler().removeMessages(451);
        long mins = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (mins > 0 && !ttsController.isPlaying()) {
            getHandler().sendEmptyMessageDelayed(451, mins * 60 * 1000);
        }
    }

    /**
     * Reuses one Rect, created on first use, instead of allocating on each call.
     */
    private final void setClipRect(int left, int top, int right,
                                   int bottom) {
        if (visibleRect == null) {
            visibleRect = new Rect();
        }
        visibleRect.left = left;
        visibleRect.top = top;
        visibleRect.right = right;
        visibleRect.bottom = bottom;

    }

    /**
     * Opens the settings screen after a 300 ms delay with request code 17. A book id of 0 marks
     * the book as local.
     */
    private void openReaderSetting() {
        BEvent.event("bkmu12");
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSystemStatusBarForApi18();
                Intent intent = new Intent(getActivity(), ActivityReaderSetting.class);
                intent.putExtra("free_type", isFreeModeAndShowingAd());
                intent.putExtra("setting_type", "default");
                intent.putExtra("setting_local_book", bookContext != null && bookContext.getBookItem() != null && bookContext.getBookItem().mBookID == 0);
                startActivityForResult(intent, 17);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
            }
        }, 300L);
    }

    private void dismissWindow(int windowId) {
        mControl.dissmiss(windowId);
        if (menuHelper != null) {
            menuHelper.onWindowDismissed();
        }
    }

    public static void callOpenKnowledgeActivity(BookBrowserFragment fragment, boolean open, String bid, String cid, String name) {
        fragment.openKnowledgeActivity(open, bid, cid, name);
    }

    /**
     * Returns the same window so the caller can chain on it.
     */
    public static AbsWindow setPopupWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.popupWindow = window;
        return window;
    }

    public static boolean getDrawing2New(BookBrowserFragment fragment) {
        return fragment.drawing2New;
    }

    public static void callPostDelayedRefresh(BookBrowserFragment fragment, Runnable runnable) {
        fragment.postDelayedRefresh(runnable);
    }

    public static void callScheduleRestMind(BookBrowserFragment fragment) {
        fragment.scheduleRestMind();
    }

    /**
     * Strips the "JsonParam:" marker, then Base64-decodes the rest and parses it as JSON. Returns
     * null when nothing is left after stripping or when decoding yields null. param itself must be
     * non-null. The bytes are read in the platform default charset.
     */
    private com.alibaba.fastjson.JSONObject parseJsonParam(String param) {
        param = param.replace("JsonParam:", "").trim();
        com.alibaba.fastjson.JSONObject jsonObj = null;
        if (!TextUtils.isEmpty(param)) {
            byte[] decode = BASE64.decode(param);
            if (decode != null) {
                String json = new String(decode);
                jsonObj = JSON.parseObject(json);
            }
        }
        return jsonObj;
    }

    /**
     * The rest reminder is rescheduled before the system timeout is read, so a failed settings
     * read, which is only logged, does not skip it.
     */
    private void restoreScreenTimeout() {
        scheduleRestMind();
        try {
            activity.mScreenTimeOut = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            activity.restScreenOn();
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    private final void showSelectionPopup(JNIMessageStrs msg, Rect rectF) {
        bookMarkHelper = new CatalogHelper(getActivity(), rootLayout, bookContext);
        bookMarkHelper.setListener(new CatalogHelper.Listener() {
            @Override
            public void onShow() {}

            @Override
            public void onDismiss() {
                // Clearing the field on dismiss matters because showLostFontsTip stays silent
                // while bookMarkHelper is non-null.
                setBookMarkHelper(BookBrowserFragment.this, null);
            }
        });
        bookMarkHelper.show(msg.str1);
    }

    private void openSendGift() {
        Bundle bundle = new Bundle();
        // Without a book item the bundle stays empty, but the gift page still opens when an
        // activity is attached.
        if (bookContext != null && bookContext.getBookItem() != null && bookContext.getBookItem() != null) {
            bundle.putString("id", String.valueOf(bookContext.getBookItem().mBookID));
            bundle.putInt("chapterId", bookContext.getChapterId());
            bundle.putInt("fromType", 2);
            bundle.putString("name", bookContext.getBookItem().mName);
            ChapterStatLogger.recordGift(String.valueOf(bookContext.getBookItem().mBookID), bookContext.getBookItem().mName);
        }
        if (getActivity() != null)
            ActivityRouter.startPluginFragment(true, getActivity(), ActivityRouter.getPluginUrl("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle, 8457, true);
    }

    public static void callRequestChapter(BookBrowserFragment fragment, int position, int requestCommand, boolean isMissedPage) {
        fragment.requestChapter(position, requestCommand, isMissedPage);
    }

    public static AbsWindow setDialogWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.dialogWindow = window;
        return window;
    }

    public static ListDialogHelper getListDialogHelper(BookBrowserFragment fragment) {
        return fragment.mListDialogHelper;
    }

    public static void callRefreshReaderUi(BookBrowserFragment fragment) {
        fragment.refreshReaderUi();
    }

    public static AdViewHolder getAdViewHolder(BookBrowserFragment fragment) {
        return fragment.adViewHolder;
    }

    /**
     * Opens the more-books or chapter-tail page. The first block only logs a stat event, and any
     * failure there is ignored so navigation still happens.
     */
    private void openMoreBooks(boolean bookCover) {
        try {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", "" + bookContext.getBookItem().mBookID);
            int idx = core.getPositionChapIndex(layoutCore.getPosition());
            map.put("cid", "" + idx);
            BEvent.event("bkov01", map);
        } catch (Exception e) {
        }

        try {
            String url = URL.appendURLParam(URL.URL_MORE_BOOK_NEW + "&recType=local&bookName="
                    + URLEncoder.encode(bookContext.getBookItem().mName, "UTF-8"));
            if (recommendHelper != null && recommendHelper.recommendBean != null) {
                if (recommendHelper.recommendBean.getBooks() != null && recommendHelper.recommendBean.getBooks().size() > 0) {
                    List<?> listRecommend = recommendHelper.recommendBean.getBooks();
                    int nSizeRecommend = listRecommend.size();
                    int chapterInterval = recommendHelper.recommendBean.getChapterInterval();
                    // getCurrentChapter is treated as 1-based, so readRealIndex is 0-based.
                    int readRealIndex = bookContext.getCurrentChapter() - 1;
                    // A recommended book id is added only on the last chapter of each interval.
                    // For example, with interval 5 and current chapter 10, readRealIndex is 9 and
                    // 9 % 5 == 4. recommendIndex is then (9 / 5) % size, so with 3 books the index
                    // is 1.
                    if (readRealIndex % chapterInterval == chapterInterval - 1) {
                        int recommendIndex = (readRealIndex / chapterInterval) % nSizeRecommend;
                        url += "&bookId=" + ((ChapterRec.LocalBookRecommendBean.BooksBean) listRecommend.get(recommendIndex)).getId();
                    }

                }
            }
            // The global is reset on every call. It keeps the URL only when isPaused was set, and
            // isPaused is cleared either way.
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            if (isPaused) URL.URL_NAVI_BOOKBROWSER_2_ONLINE = url;
            isPaused = false;
            // Books with a nonzero id open the chapter-tail fragment and clear the global URL
            // again. Local books (id 0) open the URL in the web page instead.
            if (bookContext != null
                    && bookContext.getBookItem() != null
                    && bookContext.getBookItem().mBookID != 0) {

                Bundle bundle = new Bundle();

                bundle.putString("id", String.valueOf(bookContext.getBookItem().mBookID));
                bundle.putInt("chapterId", bookContext.getChapterId());
                bundle.putInt("fromType", 2);
                bundle.putString("name", bookContext.getBookItem().mName);
                // overStatus is 0 only when the context says the book is not over and the item's
                // status is also 0. Otherwise it is 1.
                if (!bookContext.isBookOver() && bookContext.getBookItem().mBookOverStatus == 0) {
                    bundle.putInt("overStatus", 0);
                } else {
                    bundle.putInt("overStatus", 1);
                }

                if (getActivity() != null){
                    URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
                    ActivityRouter.startPluginFragment(true, getActivity(), ActivityRouter.getPluginUrl("pluginwebdiff_bookstore2") + "/ChapterTailFragment", bundle, -1, true);
                }
            } else {
                WebRouter.openUrl(url, "");
            }

        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
        }
    }

    /**
     * Each callback does nothing unless the window under DLG_SEARCHING exists and is a
     * WindowReadSearch.
     */
    private void setSearchListener() {
        searcher.setListener(new Searcher.OnSearchListener() {
            @Override
            public void onSearchStart() {
                WindowReadSearch w = findSearchWindow();
                if (w != null)
                    w.onSearchStart();
            }

            @Override
            public void onSearchComplete(boolean success, boolean cancel) {
                // On success the cancel flag goes to onSearchEnd. Otherwise onSearchOK is called.
                WindowReadSearch w = findSearchWindow();
                if (w != null) {
                    if (success) {
                        w.onSearchEnd(cancel);
                    } else {
                        w.onSearchOK();
                    }

                }

            }

            @Override
            public void onSearchChange() {
                WindowReadSearch w = findSearchWindow();
                if (w != null)
                    w.onSearchChange();
            }

            private WindowReadSearch findSearchWindow() {
                AbsWindow w = mControl.getWindow(DLG_SEARCHING);
                if (w instanceof WindowReadSearch)
                    return ((WindowReadSearch) w);
                return null;
            }
        });
    }

    /**
     * The pending screen-off runnable is removed before the screen is turned on, so an already
     * queued runnable cannot switch it off again.
     */
    private final void keepScreenOn() {
        activity.mForceScreenOn = true;
        if (getHandler() != null) {
            getHandler().removeCallbacks(activity.mOffScreenRunnable);
        }
        activity.setScreenOn();
    }

    /**
     * The size and position arrays are read in parallel with view, so each must hold at least
     * view.length entries. A pair of 0 and 0 leaves that field untouched. Each view's layout
     * params must be RelativeLayout.LayoutParams, or the cast throws.
     */
    private void animateViewFrames(final View[] view, final int[] fromSizeFields, final int[] toSizeFields,
                                   final int[] fromPositionFields, final int[] toPositionFields, int nDuration) {
        if (view == null)
            return;

        // View.setFrame 为隐藏方法，通过反射调用
        final Method setFrame = Util.getMethod(View.class,
                "setFrame", new Class<?>[]{int.class, int.class, int.class, int.class});

        ValueAnimator va = ValueAnimator.ofFloat(0, 1f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @TargetApi(11)
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (Float) animation.getAnimatedValue();
                for (int i = 0; i < view.length; i++) {
                    View v = view[i];

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    if ((fromPositionFields[i] != 0) || (toPositionFields[i] != 0)) {
                        // Positive fractional steps are rounded up. For example, from 0 to 10 at
                        // percent 0.33 gives 3.3, which becomes 4.3 and is cast to 4. Negative
                        // steps are truncated toward zero by the cast.
                        float t = percent * (toPositionFields[i] - fromPositionFields[i]);
                        if (t > 0 && t % 1 != 0) {
                            t += 1;//数值向上取整，确保动画效果
                        }
                        lp.topMargin = (int) (fromPositionFields[i] + t);
                    }
                    if ((fromSizeFields[i] != 0) || (toSizeFields[i] != 0)) {
                        float t = percent * (toSizeFields[i] - fromSizeFields[i]);
                        if (t > 0 && t % 1 != 0) {
                            t += 1;//数值向上取整，确保动画效果
                        }
                        lp.height = (int) (fromSizeFields[i] + t);
                    }
                    // If setFrame could not be found, only the layout params change, and the frame
                    // stays put until the next layout.
                    try {
                        if (setFrame != null)
                            setFrame.invoke(v, v.getLeft(), lp.topMargin, v.getRight(), lp.topMargin + lp.height);
                    } catch (IllegalAccessException e) {
                        LOG.e(e);
                    } catch (InvocationTargetException e) {
                        LOG.e(e);
                    }

                }
            }
        });
        va.setDuration(nDuration).start();
    }

    /**
     * Auto-scroll is suspended while this window is open. The window works on an inverted scale,
     * 101 minus the stored speed. For example, a stored speed of 30 shows as 71, and changeSpeed
     * maps 71 back to 30.
     */
    private void showAutoScrollWindow() {
        layoutCore.onSuspendAutoScroll();

        final WindowAutoScroll w = new WindowAutoScroll(getActivity().getApplicationContext());
        autoScrollWindow = w;
        w.init(100, 1, 101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        // 设置窗口界面回调方法
        w.setListenerAutoScroll(new ListenerAutoScroll() {
            @Override
            public void changeSpeed(int speed, int addOrReduce) {
                speed = 101 - speed;
                configChanger.autoScrollSpeedTo(speed);
                layoutCore.setConfigScrollSpeed(speed);
                // Only the plus and minus steps (1 or -1) are logged as clicks. Other speed
                // changes are applied without a click stat.
                if (addOrReduce == 1 || addOrReduce == -1) {
                    if (bookContext != null && bookContext.getBookItem() != null) {
                        StatLogger.logClick("reading", bookContext.getBookItem().mName, "" + bookContext.getBookItem().mBookID, addOrReduce == 1 ? "add" : "reduce", addOrReduce == 1 ? "加速" : "减速", "window", "自动翻页弹窗", null);
                    }
                }
            }

            @Override
            public void changeScrollStatus(boolean isStop) {
                // Scrolling is stopped before the window closes, and the read position is saved
                // afterwards from the stopped page.
                layoutCore.onStopAutoScroll();
                w.close();
                try {
                    BEvent.event("bkmu0802");
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", String.valueOf(0));
                    map.put("val", String.valueOf(ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
                    BEvent.event("bkmu08", map);
                } catch (Exception e) {
                }
                ((BookPresenter) getPresenter(BookBrowserFragment.this)).saveReadPosition(getCurrentPosition());
            }
        });

        w.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                // Scrolling resumes only when the closed window is this one, but the window field
                // is cleared on any close.
                if (w.getId() == windowId) {
                    layoutCore.onResumeAutoScroll();
                }
                setAutoScrollWindow(BookBrowserFragment.this, null);
            }

            @Override
            public void onOpened(int windowId) {
            }

        });
        final SharedPreferences prefs = APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode());
        w.setAutoScrollListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stored mode between 0 and 1. The stat reports "2" for mode 0 and "1"
                // for mode 1.
                int effect = prefs.getInt("AutoScrollMode", 0);
                if (effect == 0) {
                    effect = 1;
                } else {
                    effect = 0;
                }
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("set", effect == 0 ? "2" : "1");
                BEvent.event("autoflipMode", map);
                configChanger.autoScrollEffectTo(effect);
                layoutCore.setConfigScrollMode(effect);
                // The new mode is set in the core before the scroll effect is reloaded.
                layoutCore.reloadScrollEffect();
                w.setAotoScrollText(effect);
                mControl.dissmiss(w.getId());

            }
        });

        mControl.show(900000001, w);
        // The label is set after show, from the stored mode.
        w.setAotoScrollText(prefs.getInt("AutoScrollMode", 0));

    }

    public static void callRefreshReadMenu(BookBrowserFragment fragment) {
        fragment.refreshReadMenu();
    }

    public static Runnable getPendingRunnable(BookBrowserFragment fragment) {
        return fragment.pendingRunnable;
    }

    public static void callSendFeedback(BookBrowserFragment fragment, int status, String result) {
        fragment.sendFeedback(status, result);
    }

    public static boolean callCanShowPopup(BookBrowserFragment fragment) {
        return fragment.canShowPopup();
    }

    public static ReadDuration getReadDuration(BookBrowserFragment fragment) {
        return fragment.readDuration;
    }

    /**
     * Returns false without touching the catalog when there is no core or the chapter list is null
     * or empty. Once addCatalogStart is called, addCatalogOver always follows. Only
     * EBK3ChapterItem entries are added, so other item types are skipped silently.
     */
    private boolean loadCatalog() {
        if (layoutCore == null) {
            return false;
        }
        List<?> list = bookContext.getChapterList(false);
        if (list == null) return false;
        int nChapSize = list.size();
        if (nChapSize <= 0) return false;

        this.layoutCore.clearCatalogList();
        this.layoutCore.addCatalogStart(bookContext.getCatalogId(), bookContext.getCatalogType());

        for (int i = 0; i < nChapSize; i++) {
            ChapterItem chap = (ChapterItem) list.get(i);
            if (chap != null && chap instanceof EBK3ChapterItem) {
                EBK3ChapterItem ebk3Item = (EBK3ChapterItem) chap;
                layoutCore.addCatalogItem(ebk3Item.mName, ebk3Item.mWordCount,
                        ebk3Item.getChapIndex(), ebk3Item.getEditVersion(), ebk3Item.isDeleted());
            }
        }

        this.layoutCore.addCatalogOver();
        return true;
    }
}
