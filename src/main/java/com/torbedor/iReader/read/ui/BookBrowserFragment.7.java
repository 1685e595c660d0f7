package com.torbedor.iReader.read.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import presenter.BookPresenter;

import adclose.AdCloseHelper;
import adconfig.AdSwitch;

import book.BookModel;
import app.reader.chapter.LocalBookController;
import book.SerializedBookModel;

import callback.OnTaskFinishListener;
import callback.TaskResult;

import chapterdownload.ChapterDownloader;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.knowledge.ui.ActivityKnowledge;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.report.report.ReportField;

import download.ChapterPackDownloadManager;
import download.DownloadTask;

import listener.ChapterStateListener;
import listener.ReaderEventListener;

import monitor.ReportUtil;

import pluginbase.AbsPlugin;
import pluginbase.PluginLoader;

import popup.ReadPopupManager;

import prefs.PrefHelper;

import recommend.ChapterRecommendHelper;

import reporting.ReportSender;

import request.ParamUtil;

import textutil.StringUtils;

import org.json.JSONObject;

import tts.TtsController;

import vip.VipBookModel;
import vipbean.VipBookInfo;

import voice.RelationManager;

import web.WebLauncher;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback
{
    public LayoutCore layoutCore;
    public boolean hasComments;
    public int lastChapterIndex;
    public int lastChapterIndex2;
    public Searcher searcher;
    public TtsController ttsController;
    public ChapterStateListener bookOpener;
    public String bookPath;
    public InsertPageAdContainerFrameLayout insertPageAdContainer;
    public boolean bookLoaded;
    public ReadMenu_Bar readMenuBar;
    public AdFrameLayout adFrameLayout;
    public CountDownTimer countDownTimer;
    public AbsWindow currentWindow;
    public LinearLayout adContainer;
    public View.OnKeyListener keyListener;
    public boolean isFlipping;
    public boolean adReady;
    public JNIDividePageCallback dividePageCallback;
    public int bottomViewOffset;
    public ChapterRecommendHelper recommendHelper;
    public AdCloseHelper adCloseHelper;
    public GestureDetector gestureDetector;
    public KnowledgeFloatView knowledgeFloatView;
    public boolean bookOpened;
    public boolean bottomViewAdjusted;
    public boolean isDrmChecked;
    public boolean isFirstLoad;
    public boolean isAdLoadDone;
    public boolean needsShowMenu;
    public String chapterKey;
    public Rect visibleRect;
    public BookHighLight highLight;
    public boolean pendingMenuRefresh;
    public boolean isCurrentPage;
    public WindowCustomBackgroundTheme backgroundThemeWindow;
    public Activity_BookBrowser_TXT activity;
    public boolean isAdShown;
    public boolean isChapterLoaded;
    public boolean insertAdShowing;
    public BookModel mBook;
    public String currentChapterName;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public Time time = new Time();
    public boolean isAdShown2 = false;
    public boolean isPageTurnEnabled = true;
    public RelationManager.OnRelationListener relationListener = new RelationManager.OnRelationListener() {
        @Override
        public void onRelationChanged(Relation relation) {
            BookBrowserFragment.setRelation(BookBrowserFragment.this, relation);
            // Every relation callback sets hasRelation, regardless of the relation's content.
            BookBrowserFragment.this.hasRelation = true;
        }
    };
    public int retryCount = -1;
    /**
     * MIN_VALUE sentinels make the first countChapterRetry call always differ from the "last"
     * position.
     */
    public int lastRetryChapter = Integer.MIN_VALUE;
    public int lastRetryPage = Integer.MIN_VALUE;

    /**
     * Tries the server time first and falls back to the device clock only when that fails. Because
     * err starts at -1, an empty timeStamp goes straight to the device clock. Returns true only
     * when one of the two core calls returned 0.
     */
    private boolean checkMemTimeAndSync(String timeStamp, String label) {
        int err = -1;
        String errInfo = "";
        if (!StringUtils.isEmpty(timeStamp)) {
            err = core.setMemTime(timeStamp);
            if (err != 0) {
                errInfo = errInfo + "setMemTime=" + err + ",timeStamp=" + timeStamp;
            }
        }

        // Reached when setMemTime failed or was never called. A later success here resets err to
        // 0, so the error text from the first call is built but not reported.
        if (err != 0) {
            // The core receives the device time in whole seconds, not milliseconds.
            long currentTimeMillis = System.currentTimeMillis() / 1000;
            err = core.setPhoneCurtTime(currentTimeMillis);
            if (err != 0) {
                errInfo = errInfo + " ; setPhoneCurtTime=" + err + ",curTime=" + currentTimeMillis;
            }
        }

        // On success, a special book only drops its pagination when no chapter has loaded yet; any
        // other book just gets message 410.
        if (err == 0) {
            if (isSpecialBook()) {
                if (!isChapterLoaded) {
                    clearBookPagination();
                }
            } else {
                getHandler().sendEmptyMessage(410);
            }
        } else {
            showTip(7);
            getHandler().sendEmptyMessage(406);
            String errInfo2 = errInfo + " ; " + "SPtime=" + SPHelper.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "") + " ; " + label;

            ArrayMap<String, String> msgTags = new ArrayMap<>();
            msgTags.put("book_id", getBookId());
            msgTags.put("bookPath", bookPath);
            msgTags.put("error_msg", errInfo2);
            msgTags.put("scene_reason", String.valueOf(8));
            msgTags.put("isOpenBook", isChapterLoaded ? "0" : "1");
            if (isChapterLoaded) {
                ReportSender.getInstance().reportError(msgTags);
            } else {
                ReportUtil.report(ReportField.OPEN_BOOK, msgTags);
            }
        }
        return err == 0;
    }

    private void reportChapAdShowEvent(String adId) {
        LOG.D("chapad2", "reportChapAdShowEvent mBook: " + mBook + " adId: " + adId);
        BookModel book = mBook;
        // Nothing is reported until the book and its item are available.
        if (book != null && book.getBookItem() != null) {
            String bookId = "" + mBook.getBookItem().mBookID;
            String bookName = mBook.getBookItem().mName;
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", bookName);
            map.put("page_key", bookId);
            map.put("cli_res_type", "show");
            map.put("block_type", "ad");
            map.put("block_id", adId);
            BEvent.showEvent(map, true, null);
            LOG.D("chapad2", "reportChapAdShowEvent done, bookId: " + bookId + " bookName: " + bookName + " adId: " + adId);
        }
    }

    public static void accessRunAfterAdCheck(BookBrowserFragment fragment, Runnable runnable) {
        fragment.runAfterAdCheck(runnable);
    }

    /**
     * The access setters return the value they assign so they can be used inside expressions.
     */
    public static boolean accessSetBookOpened(BookBrowserFragment fragment, boolean opened) {
        fragment.bookOpened = opened;
        return opened;
    }

    public static FragmentPresenter accessPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static String accessBuildQuery(BookBrowserFragment fragment, String first, String second, boolean flag) {
        return fragment.buildQuery(first, second, flag);
    }

    public static boolean accessSetAdShown(BookBrowserFragment fragment, boolean shown) {
        fragment.isAdShown = shown;
        return shown;
    }

    private boolean canShowQuitBanner() {
        // The quit banner needs the ad slot and global ad switch on, a loaded chapter, portrait
        // orientation, and neither TTS nor auto-scroll running.
        return AdUtil.isShowAd("QUIT_READING_BANNER") && !isInTtsMode() && !isInAutoScroll() && isChapterLoaded
                && AdSwitch.isEnabled() && APP.isScreenPortrait;
    }

    private final void refreshChapter(int chapter, int direction) {
        requestChapter(chapter, direction, false);
    }

    private void requestRecommendBooks(String prefix, String value) {
        try {
            // The key is MD5 of prefix plus value, so a local title and a store id that share the
            // same text still get different keys.
            final String cacheKey = MD5.md5(prefix + value);
            String url = URL.URL_REC_BOOK;
            Map<String, String> map = new ArrayMap<>();
            map.put("usr", Account.getInstance().getUserName());
            map.put("p2", Device.getP2());
            // The "book_name_" prefix selects a local lookup by title; any other prefix is treated
            // as a store lookup by book id.
            if ("book_name_".equals(prefix)) {
                map.put("type", "local");
            } else {
                map.put("type", "store");
            }
            ParamUtil.addCommonParams(map);
            if ("book_name_".equals(prefix)) {
                map.put("bookTitle", value);
            } else {
                map.put("bookId", value);
            }
            PluginRely.postUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
                @Override
                public <T> void onHttpEvent(int event, Object data, Object... args) {
                    // Only event 5 is handled. A null payload, a code other than "0", or a missing
                    // body or localBookRecommend all return without changing the cache or the
                    // helper.
                    if (event == 5) {
                        if (data == null) {
                            return;
                        }
                        try {
                            JSONObject result = new JSONObject((String) data);
                            if (!"0".equals(result.getString("code"))) {
                                return;
                            }
                            JSONObject body = result.optJSONObject("body");
                            if (body == null) {
                                return;
                            }
                            JSONObject localRecommend = body.optJSONObject("localBookRecommend");
                            if (localRecommend == null) {
                                return;
                            }
                            ChapterRec rec = JSON.parseObject(body.toString(), ChapterRec.class);
                            // The current book id is written into both the raw JSON that gets
                            // cached and the parsed bean, so the file and the in-memory copy
                            // agree.
                            localRecommend.put("bookId", BookBrowserFragment.this.mBook.getBookItem().mBookID);
                            rec.getLocalBookRecommend().setBookId(BookBrowserFragment.this.mBook.getBookItem().mBookID);
                            // 当天零点（本地时区）的时间戳
                            long dayStart = System.currentTimeMillis() / 86400000L * 86400000L
                                    - TimeZone.getDefault().getRawOffset();
                            // The timestamp is stored under the same MD5 key that names the cached
                            // data file written below, so the two are found together.
                            PrefHelper.getInstance().setLong(cacheKey, dayStart);
                            int apiVersion = PluginRely.getAPIVersion();
                            // The stored API version only ever moves up; an older plugin version
                            // never overwrites a newer value.
                            if (apiVersion > PrefHelper.getInstance().getInt("iReader_version", 0)) {
                                PrefHelper.getInstance().setInt("iReader_version", PluginRely.getAPIVersion());
                            }
                            List<ChapterRec.LocalBookRecommendBean.BooksBean> books = rec.getLocalBookRecommend().getBooks();
                            if (books != null) {
                                for (int i = 0; i < books.size(); i++) {
                                    ChapterRecommendHelper.download(books.get(i).getUrlCover(),
                                            ChapterRecommendHelper.getCoverPath(books.get(i).getUrlCover()));
                                }
                            }
                            ChapterRecommendHelper.writeFile(localRecommend.toString().getBytes(),
                                    ChapterRecommendHelper.getDataPath(cacheKey));
                            BookBrowserFragment.this.recommendHelper.localBookRecommend = rec.getLocalBookRecommend();
                            BookBrowserFragment.this.recommendHelper.refresh(BookBrowserFragment.this.layoutCore.getChapIndexCur());
                        } catch (Exception e) {
                            LOG.E("rec_book", e.toString());
                        }
                    }
                }
            }, null, Util.getUrledParamStr(map, ""), "");
        } catch (UnsupportedEncodingException e) {
            LOG.e(e.toString());
        }
    }

    private void requestVipToast(String bookId) {
        // Without a presenter or a handler, no VIP request is made at all.
        if (mPresenter != null && getHandler() != null) {
            mPresenter.requestVipBookInfo(bookId, new VipBookModel.Callback() {
                @Override
                public void onLoadSuccess(final VipBookInfo info) {
                    // The toast waits 500 ms, is dropped if the fragment was destroyed meanwhile,
                    // and needs both a non-empty title and non-empty content.
                    BookBrowserFragment.this.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!BookBrowserFragment.isFragmentDestroyed(BookBrowserFragment.this)) {
                                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (info != null) {
                                            VipBookInfo.ToastInfo toast = info.toast;
                                            if (toast != null && !TextUtils.isEmpty(toast.title) && !TextUtils.isEmpty(info.toast.content)) {
                                                VIPBookToastView view = BookBrowserFragment.accessVipToastView(BookBrowserFragment.this);
                                                VipBookInfo.ToastInfo shown = info.toast;
                                                view.show(shown.title, shown.content);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, 500L);
                }

                @Override
                public void onLoadFail() {}
            });
        }
    }

    public static KnowledgeFloatView accessKnowledgeFloatView(BookBrowserFragment fragment) {
        return fragment.knowledgeFloatView;
    }

    public static void accessHandleAdAction(BookBrowserFragment fragment, int i, int i2, boolean z, Bundle bundle) {
        fragment.handleAdAction(i, i2, z, bundle);
    }

    public static String accessCurrentChapterName(BookBrowserFragment fragment) {
        return fragment.currentChapterName;
    }

    public static void accessOnOpenFail(BookBrowserFragment fragment, int code, String msg, String msgExtra) {
        fragment.onOpenFail(code, msg, msgExtra);
    }

    public static boolean accessIsInsertAdShowing(BookBrowserFragment fragment) {
        return fragment.insertAdShowing;
    }

    /**
     * 同一位置只记一次，最多记录三次
     */
    private void countChapterRetry(int chapter, int page) {
        if (!TextUtils.isEmpty(chapterKey) && retryCount < 3 && (chapter != lastRetryChapter || lastRetryPage != page)) {
            lastRetryChapter = chapter;
            lastRetryPage = page;
            retryCount++;
        }
    }

    /**
     * getTranslationX and getTranslationY exist only from API level 11.
     */
    @TargetApi(11)
    private float getTranslation(View view, boolean horizontal) {
        return horizontal ? view.getTranslationX() : view.getTranslationY();
    }

    private final void onHighLightClick(int keyId) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------");
        // The highlight field is replaced even when no menu can be shown, because visibleRect is
        // still null.
        highLight = DBAdapter.getInstance().queryHighLightByKeyID(keyId);
        if (highLight == null) {
            return;
        }
        if (visibleRect != null) {
            TwoPointF twoPointF = new TwoPointF();
            twoPointF.mPoint1 = new PointF(visibleRect.left, visibleRect.top);
            twoPointF.mPoint2 = new PointF(visibleRect.right, visibleRect.bottom);
            showHighlightMenu(twoPointF, true, true);
        }
    }

    private void saveChapterPosition() {
        // lastChapterIndex holds the chapter id mapped through mBook, not the layout's raw index;
        // lastChapterIndex2 holds the sub-page within it.
        lastChapterIndex = mBook.getChapterId(layoutCore.getChapIndexCur());
        lastChapterIndex2 = layoutCore.getChapSubPageIndexCur();
    }

    private void openKnowledge(boolean recover, String bookId, String chapter, String query) {
        if (getActivity() != null) {
            setKnowledgeFloatVisible(false);
            // When recovering, the reader first jumps back to the position stored in the float
            // view's tag, and only then leaves for the knowledge screen.
            if (recover && layoutCore != null) {
                if (knowledgeFloatView != null && knowledgeFloatView.getTag() != null) {
                    layoutCore.onGotoPosition((String) knowledgeFloatView.getTag());
                }
            }
            Bundle bundle = new Bundle();
            // Defaults to portrait when no activity reference is held.
            bundle.putBoolean("intent_key_knowledge_is_portrait", activity != null ? activity.isScreenPortrait() : true);
            bundle.putString("intent_key_knowledge_from", "intent_value_knowledge_feed");
            bundle.putString("intent_key_knowledge_bookid", bookId);
            bundle.putString("intent_key_knowledge_chap", chapter);
            bundle.putString("intent_key_knowledge_query", query);
            bundle.putBoolean("intent_key_knowledge_is_recover", recover);
            Intent intent = new Intent(getActivity(), ActivityKnowledge.class);
            intent.putExtras(bundle);
            // The result comes back with request code 12289.
            startActivityForResult(intent, 12289);
            Util.overridePendingTransition(APP.getCurrActivity(), com.syhzx.wyxiaoshuo.R.anim.push_bottom_in,
                    com.syhzx.wyxiaoshuo.R.anim.push_bottom_out);
        }
    }

    public static FragmentPresenter accessFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void accessUpdateBottomAd(BookBrowserFragment fragment) {
        fragment.updateBottomAd();
    }

    public static String accessSetCurrentChapterName(BookBrowserFragment fragment, String name) {
        fragment.currentChapterName = name;
        return name;
    }

    public static boolean accessIsBottomViewAdjusted(BookBrowserFragment fragment) {
        return fragment.bottomViewAdjusted;
    }

    public static boolean accessSetInsertAdShowing(BookBrowserFragment fragment, boolean showing) {
        fragment.insertAdShowing = showing;
        return showing;
    }

    private void initReadPopup() {
        ReadPopupManager.getInstance().prepare(getDisplayTitle());
    }

    private void openBookBbs() {
        // Delayed 250 ms before logging the event and opening the web page.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                map.put("bid", String.valueOf(BookBrowserFragment.this.mBook.getBookItem().mBookID));
                // The event's cid is the 1-based layout index, while the URL's cid is the chapter
                // id from getCurrentChapterId.
                map.put("cid", String.valueOf(BookBrowserFragment.this.layoutCore.getChapIndexCur() + 1));
                BEvent.event("bkmu14", map);
                int chapterId = BookBrowserFragment.this.getCurrentChapterId();
                String url = URL.URL_BOOK_BBS + BookBrowserFragment.this.mBook.getBookItem().mBookID + "&cid=" + chapterId
                        + "&pk=client_readMenu";
                WebLauncher.open(BookBrowserFragment.this.getActivity(), url, false, false);
            }
        }, 250L);
    }

    private final void showLongPressTip() {
        int i = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0);
        // The persisted counter allows the toast for counts 0, 1 and 2, so it is shown at most
        // three times in total across sessions.
        if (i + 1 <= 3) {
            APP.showToast(com.syhzx.wyxiaoshuo.R.string.tip_no_longpress_on_scroll);
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", i + 1);
        }
    }

    private void postDelayedRefresh() {
        // Message 200203 is sent 250 ms later.
        getHandler().sendEmptyMessageDelayed(200203, 250);
    }

    /**
     * 下载剩余章节
     */
    private void downloadRemainingChapters() {
        BookItem bookItem = mBook.getBookItem();
        int i = bookItem.mBookID;
        if (mBook instanceof SerializedBookModel || (mBook instanceof LocalBookController)) {
            int index = mBook.getStartChapterIndex();
            //查找下载开始坐标
            while (true) {
                if (index < mBook.getChapterCount()) {
                    // The cast is chosen by mType, not by the instanceof check above. Type 24 must
                    // be a LocalBookController, and anything else a SerializedBookModel, or this
                    // throws ClassCastException.
                    boolean needsDownload = bookItem.mType == 24 ? ((LocalBookController) mBook).needsDownload(index) : ((SerializedBookModel) mBook).needsDownload(index);   //遇到需要下载的章节则结束
                    if (needsDownload) {
                        break;
                    }
                    index++;
                } else {
                    break;
                }
            }
            // For example, with start 0, chapters 0 to 4 present and chapter 5 missing, index is 5
            // and the download starts from 6. With nothing missing, it starts from
            // getChapterCount() + 1.
            int i2 = index + 1;
            if (bookItem.mType == 24) {
                ChapPackFeeInfo chapPackFeeInfo = new ChapPackFeeInfo();
                chapPackFeeInfo.bookId = i;
                chapPackFeeInfo.bookName = bookItem.mName;

                chapPackFeeInfo.startIndex = i2;
                String appendURLParam = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + i);
                ChapterPackDownloadManager.getInstance().download(1, appendURLParam, chapPackFeeInfo,
                        new OnTaskFinishListener() {
                            @Override
                            public void onDownloadDone(TaskResult result, boolean down1, Object failReason) {
                                if (down1) {
                                    APP.showToast("下载完成");
                                }
                            }
                        },
                        new DownloadTask.ProgressListener() {
                            @Override
                            public void onEventProgress(DownloadTask.Progress progress, boolean down) {
                                if (down) {
                                    APP.showToast("下载完成");
                                }
                            }
                        }
                );
            } else {
                ChapterDownloader.getInstance().download(i, i2, bookItem.mFile, mBook.getChapterCount());
            }
            // Shown as soon as the download is queued, whichever branch ran and before any result.
            APP.showToast("开始下载");
        }
    }

    public static void accessRestoreReadPosition(BookBrowserFragment fragment) {
        fragment.restoreReadPosition();
    }

    public static void accessCheckBookStatus(BookBrowserFragment fragment) {
        fragment.checkBookStatus();
    }

    public static boolean accessSetPageTurnEnabled(BookBrowserFragment fragment, boolean enabled) {
        fragment.isPageTurnEnabled = enabled;
        return enabled;
    }

    public static Activity_BookBrowser_TXT accessActivity(BookBrowserFragment fragment) {
        return fragment.activity;
    }

    public static boolean accessIsAdShown2(BookBrowserFragment fragment) {
        return fragment.isAdShown2;
    }

    private void runAfterAdCheck(Runnable runnable) {
        // Whether the runnable goes through reloadChapterAndNotifyAd or runs directly, the popup
        // manager is reset 1000 ms later in both cases.
        if (ReadPopupManager.getInstance().shouldShow(getDisplayTitle(), mBook.getChapterId(layoutCore.getChapIndexCur()))) {
            reloadChapterAndNotifyAd(runnable);
        } else {
            runnable.run();
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReadPopupManager.getInstance().reset();
            }
        }, 1000);
    }

    private final void drawHighLight(int i, int i2, int i3, Rect rect) {
        // The last two arguments are passed swapped: i3 comes before i2.
        showIdeaDialog(rect, true, i, i3, i2);
    }

    /**
     * 加载朗读数据plugin
     */
    private void startTts() {
        // 预览章节无法朗读
        if (layoutCore.isHtmlFeePageCur()) {
            APP.showToast(com.syhzx.wyxiaoshuo.R.string.book_pre_read_tts);
            return;
        }
        // A null mBook does not block TTS here; only a loaded book with TTS disabled does.
        if (mBook != null && !mBook.isTtsEnabled()) {
            APP.showToast(com.syhzx.wyxiaoshuo.R.string.book_forbiden_tts);
            return;
        }
        // 判断是否需要更新朗读插件
        String fullPathTts = FileDownloadConfig.getDownloadFullPath("plugin_tts");
        FileDownloadManager fileDownloadManager = FileDownloadManager.getInstance();
        FileDownload FileDownload = fileDownloadManager.getTask(fullPathTts);
        float fileVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0F);
        AbsPlugin pluginBase = new PluginLoader("plugin_tts");

        // 本地安装的版本过低时
        if (pluginBase.isInstall(0, false) && (pluginBase.getCurrVersion() < 2.0)) {
            ttsController.showLowVersionDialog();
            return;
        }

        double pluginNewestVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
        // The update prompt needs an existing download task, a stored version below the newest,
        // and the plugin itself reporting an update.
        if ((FileDownload != null) && (fileVersion < pluginNewestVersion) && pluginBase.hasUpdate(pluginNewestVersion)) {
            // The newest version is saved before the dialog, so each newest version prompts only
            // once, even if the user declines.
            SPHelperTemp.getInstance().seFloat("tts_plug_version", (float) pluginNewestVersion);
            ttsController.showUpdateDialog();
        } else {
            ttsController.start();
            // onTtsStarted is called only if playback is actually running right after start().
            if (ttsController.isPlaying()) {
                mPresenter.onTtsStarted();
            }
        }
    }

    public static void accessSetupMenuBar(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.setupMenuBar(bar);
    }

    public static void accessRefreshAdLayout(BookBrowserFragment fragment) {
        fragment.refreshAdLayout();
    }

    public static boolean accessSetHasComments(BookBrowserFragment fragment, boolean has) {
        fragment.hasComments = has;
        return has;
    }

    public static AdCloseHelper accessAdCloseHelper(BookBrowserFragment fragment) {
        return fragment.adCloseHelper;
    }

    public static boolean accessSetAdShown2(BookBrowserFragment fragment, boolean shown) {
        fragment.isAdShown2 = shown;
        return shown;
    }

    private void runPendingMenuRefresh() {
        // The flag is cleared before posting, so repeated calls queue at most one refresh. With a
        // null handler the flag is still cleared and no refresh runs.
        if (pendingMenuRefresh) {
            pendingMenuRefresh = false;
            Handler handler = getHandler();
            if (handler != null) {
                // Posted at the front of the queue so the menu state updates before other pending
                // messages.
                handler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        BookBrowserFragment.updateMenuState(BookBrowserFragment.this, true);
                    }
                });
            }
        }
    }
}
