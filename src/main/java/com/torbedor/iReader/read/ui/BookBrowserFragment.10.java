package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;

import be.BookPresenter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;

import jc.ChapterStateListener;
import jc.ReaderEventListener;
import jc.CatalogLoader;

import m6.RemoteConfigStore;
import mb.ActivityRouter;
import n6.WebRouter;
import od.StringUtils;
import qc.AdHelper;
import s6.RecommendReporter;
import app.cloud.CloudBookUtils;

public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

    public boolean isFirstLoad;
    public LayoutCore layoutCore;
    public HighLighter highLighter;
    public ac.TtsController ttsController;
    /**
     * 广告View
     */
    public IAdView adView;
    public boolean adLoading;
    public IAdPosManager adPosManager;
    public IAdPosManager pageAdPosManager;
    public CatalogLoader pageListener;
    public IAdPosManager adPosManagerPatch;
    public ChapterStateListener bookOpener;
    public JNIDividePageCallback dividePageCallback;
    public int chapterIndexCache;
    public v8.CoverImageLoader recommendHelper;
    public JNINavigationCallback navigationCallback;
    public fa.IdeaManager ideaManager;
    public BroadcastReceiver receiver;
    public w8.AdCloseHelper adCloseHelper;
    public fa.DictDialog bookTheme;
    public IdeaListener ideaListener;
    public jc.PageStateHolder annotationPopup;
    public boolean isPaused;
    public boolean adShowing;
    public jc.BookMarkHelper bookMarkHelper;
    public int adPageIndex;
    public boolean isCurrentPage;
    public boolean footerAdShown;
    public boolean isAdShown;
    public int bottomViewOffset;
    public String startPosition;
    public float lastTouchY;
    public boolean pendingRefresh;
    public boolean menuShowing;
    public Rect selectRect;
    public BookHighLight highLight;
    public String chapterTitle;
    public boolean chapterChanged;
    /**
     * 广告ID
     */
    public String adId;
    public String chapterKey;
    public boolean bookLoaded;
    public app.reader.chapter.BookContext bookProvider;
    public boolean drawing2;
    public String bookId;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public int currentChapterIndex = -1;
    public MotionEvent lastMotionEvent = null;
    public boolean isHeadCollapsed = false;
    public boolean isFolderShowing = false;
    public boolean adVideoLoaded = false;

    /**
     * Handles a message string from the layout engine. Exact commands in str1 are handled first
     * and return; everything else is routed by URL prefix. Nothing happens while the opener, the
     * provider or its book item is missing.
     */
    private final void handleMessageStrs(final JNIMessageStrs strs) {
        if (bookOpener == null || bookProvider == null || bookProvider.getBookItem() == null) {
            return;
        }
        if (!TextUtils.isEmpty(strs.str1)) {
            int chapIndex = bookProvider.getChapterIndex();
            if ("fee_reload".equals(strs.str1)) {
                int bookId = bookProvider.getBookItem().mBookID;
                mPresenter.reloadFeeChapter(String.valueOf(bookId), chapIndex);
                return;
            } else if (mPresenter.handleInteractiveEvent(strs.str1, chapIndex + 1)) {
                return;
            } else
                //本章购买
                if ("chapter_order".equals(strs.str1)) {
                    // Reloads the current chapter with the order flag taken from the chapter order
                    // config, then logs the purchase click.
                    loadChapter(bookProvider.getBookItem().mBookID, chapIndex, bc.ChapterOrderConfig.getOrderFlag());
                    ArrayMap<String, String> pageInfo = new ArrayMap<>();
                    pageInfo.put("page_type", "reading");
                    pageInfo.put("page_name", bookProvider.getBookItem().mName + "");
                    pageInfo.put("page_key", bookProvider.getBookItem().mBookID + "");
                    pageInfo.put("cli_res_type", "buy_chapter");
                    pageInfo.put("cli_res_name", "购买本章");
                    pageInfo.put("block_type", "inset_page");
                    pageInfo.put("block_name", "章节插页");
                    BEvent.clickEvent(pageInfo, true, null);
                    return;
                }
                //批量购买
                else if ("batch_order".equals(strs.str1)) {
                    // Resets batch ordering and clears the ad loading flag before logging the
                    // batch purchase click.
                    batchOrderReset(0);
                    adLoading = false;
                    ArrayMap<String, String> pageInfo = new ArrayMap<>();
                    pageInfo.put("page_type", "reading");
                    pageInfo.put("page_name", bookProvider.getBookItem().mName + "");
                    pageInfo.put("page_key", bookProvider.getBookItem().mBookID + "");
                    pageInfo.put("cli_res_type", "buy_batch");
                    pageInfo.put("cli_res_name", "批量购买");
                    pageInfo.put("block_type", "inset_page");
                    pageInfo.put("block_name", "章节插页");
                    BEvent.clickEvent(pageInfo, true, null);
                    return;
                }
                else if ("ad_button_href".equals(strs.str1)) {
                    if (BookPresenter.readOrders != null && BookPresenter.readOrders.size() > 0) {
                        // Orders are keyed by the book ID and the 1-based chapter number joined
                        // with no separator, e.g. book 1234 at chapter index 5 gives "12346".
                        ReadOrder entity = BookPresenter.readOrders.get(bookProvider.getBookItem().mBookID + "" + (chapIndex + 1));
                        if (entity != null && entity.mFeePreInfo != null && entity.mFeePreInfo.mAdInfo != null && !TextUtils.isEmpty(entity.mFeePreInfo.mAdInfo.mUrl)) {
                            WebRouter.open(entity.mFeePreInfo.mAdInfo.mUrl, "");
                        }
                    }
                    return;
                }
                //充值
                else if ("recharge_options_href".equals(strs.str1)) {
                    if (BookPresenter.readOrders != null && BookPresenter.readOrders.size() > 0) {
                        ReadOrder entity = BookPresenter.readOrders.get(bookProvider.getBookItem().mBookID + "" + (chapIndex + 1));
                        if (entity != null && entity.mFeePreInfo != null && entity.mFeePreInfo.mRechargeInfo != null && !TextUtils.isEmpty(entity.mFeePreInfo.mRechargeInfo.mUrl)) {
                            Intent intent = new Intent(getActivity(), ActivityFee.class);
                            intent.putExtra("start_from", 1);
                            intent.putExtra("feeUrl", entity.mFeePreInfo.mRechargeInfo.mUrl);
                            // The fee page result comes back to onActivityResult with request code
                            // 4096.
                            startActivityForResult(intent, 4096);
                            Util.overridePendingTransition(getActivity(), com.syhzx.wyxiaoshuo.R.anim.slide_in_bottom_500, 0);
                        }
                    }
                    return;
                }
                else if ("chap_footer_video://".endsWith(strs.str1)) {
                    Callback callback = new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... objects) {
                            // The reply may arrive after the fragment has closed, so the activity,
                            // the provider and the bundle are checked first.
                            if (!isFinishing() && getActivity() != null && BookBrowserFragment.this.bookProvider != null && bundle != null) {
                                if (bundle.getBoolean("reward_video_success", false) && getContentView(BookBrowserFragment.this) != null) {
                                    getContentView(BookBrowserFragment.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // One second after a successful video, the footer
                                            // loader's chapter marker is set to Integer.MIN_VALUE,
                                            // which no real chapter index equals.
                                            if (bookProvider instanceof app.reader.chapter.ChapterFooterLoader) {
                                                ((app.reader.chapter.ChapterFooterLoader) bookProvider).chapInfoIndex = Integer.MIN_VALUE;
                                            }
                                        }
                                    }, 1 * 1000L);
                                }
                                // Unlike the coin video branch, the page index is reset and the
                                // patch reloaded whether or not the video succeeded.
                                setPageIndex(bookProvider.getChapterIndex());
                                // The reload is posted to the application handler, and any
                                // exception from the reload or the redraw is dropped.
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            try {
                                                layoutCore.reloadChapterPatchItem(false);
                                                refreshBookView();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    };
                    AdProxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
                    if (adProxy != null) {
                        Bundle adParams = new Bundle();
                        adParams.putInt("reward_video_action", 100);
                        adParams.putString("reward_video_position", getChapterEndVideoKey());
                        adParams.putString("reward_video_book_id", getBookId());
                        adParams.putString("reward_video_book_name", getBookName());
                        adParams.putString("reward_video_chapter_index", String.valueOf(chapIndex));
                        adParams.putBoolean("reward_video_is_read_page", true);
                        adProxy.transact(adParams, callback);
                    }
                    return;
                }
                else if ("chap_footer_coin_video://".endsWith(strs.str1)) {
                    AdProxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
                    if (adProxy != null) {
                        Bundle adParams = new Bundle();
                        adParams.putInt("reward_video_action", 100);
                        adParams.putString("reward_video_position", "VIDEO_CHAPTEREND_PAY");
                        adParams.putString("reward_video_book_id", getBookId());
                        adParams.putString("reward_video_book_name", getBookName());
                        adParams.putString("reward_video_chapter_index", String.valueOf(chapIndex));
                        adParams.putBoolean("reward_video_is_read_page", true);
                        adProxy.transact(adParams, new Callback() {
                            @Override
                            public void onReply(Bundle bundle, Object... objects) {
                                // Here the page is refreshed only when the reward video reports
                                // success.
                                if (bundle.getBoolean("reward_video_success", false)) {
                                    setPageIndex(bookProvider.getChapterIndex());
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                try {
                                                    layoutCore.reloadChapterPatchItem(false);
                                                    refreshBookView();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                    return;
                }
                //关闭开关
                else if ("close_coin_video://".endsWith(strs.str1)) {
                    PluginRely.showDialog("确定关闭视频观看功能吗？", "关闭后将不在本地书阅读页出现视频观看功能，可在【我的-金币提现】页面重新开启", com.syhzx.wyxiaoshuo.R.array.alert_btn_d,
                            new IDefaultFooterListener() {
                                @Override
                                public void onEvent(int which, Object obj) {
                                    // Only button code 11 stores the "close" setting; any other
                                    // choice still re-renders the page.
                                    if (11 == which) {
                                        RemoteConfigStore.getInstance().setValue("localBookVideo", "close");
                                    }
                                    setPageIndex(bookProvider.getChapterIndex());
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                try {
                                                    layoutCore.reloadChapterPatchItem(false);
                                                    refreshBookView();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    });
                                }
                            }, null);
                    return;
                }
        }
        // Commands not matched above fall through to the prefix routing below; each branch needs
        // the book item checked at entry.
        if (strs.str1.startsWith("iReaderChapAdv://")) {//广告链接上报
            ArrayMap<String, String> params = DeviceInfor.getBaseParams(getActivity());
            params.put("p1", Account.getInstance().getP1());
            params.put("user", Account.getInstance().getUserName());
            // Chapter ad link clicks are reported with type 2, and ad video clicks further down
            // use type 1.
            params.put("type", String.valueOf(2));
            params.put("adid", adId);
            // The position ID uses the 0-based chapter index, e.g. "1234_pos_5", while order
            // lookups use 1-based numbers.
            params.put("posid", bookProvider.getBookItem().mBookID + "_pos_" + bookProvider.getChapterIndex());
            b6.AdReporter.getInstance().report(getActivity(), 1, params);
            //链接
            bookOpener.openLink(getActivity(), strs.str1);
        } else if (strs.str1.startsWith("iReaderGiftSend://1")
                || strs.str1.startsWith("iReaderGiftSend://2")
                || strs.str1.startsWith("iReaderGiftAudio://")
                || strs.str1.startsWith("iReaderGiftAudioTip://")) {
            bookOpener.handleGift(getActivity(), strs.str1, bookProvider.getBookItem().mBookID, bookProvider.getBookItem().mName, bookProvider.getChapterIndex());
        } else if (strs.str1.startsWith("iReaderSerialBook://")
                || strs.str1.startsWith("iReaderSerialBookShelf://")
                || strs.str1.startsWith("iReaderSerialBookMore://")) {
            // handleSerialBook returns the new loaded flag, and the close helper is marked changed
            // whatever the link opened.
            bookLoaded = bookOpener.handleSerialBook(getActivity(), adCloseHelper, strs.str1, bookProvider.getBookItem().mBookID, bookLoaded);
            if (adCloseHelper != null) {
                adCloseHelper.setChanged(true);
            }
        } else if (strs.str1.startsWith("iReaderDianZhan://")) {
            if (!(bookProvider instanceof app.reader.chapter.ChapterFooterLoader)) return;
            // A like goes to the next chapter (index 5 likes 6) unless str2 says the previous page
            // was rendered, in which case the current index is used.
            int chapIndex = bookProvider.getChapterIndex() + 1;
            if (!TextUtils.isEmpty(strs.str2) && strs.str2.equals("RENDER_PAGE_PREV")) {
                chapIndex -= 1;
            }
            ((app.reader.chapter.ChapterFooterLoader) bookProvider).likeChapter(chapIndex);
            layoutCore.reloadChapterPatchItem(false);
        } else if (strs.str1.startsWith("iReaderComment://")) {
            openBbsPage();
        } else if (strs.str1.startsWith("iReaderAddShelf://")) {//加入书架
            // A net type of -1 stops the add with a network error toast.
            if (Device.getNetType() == -1) {
                APP.showToast(com.syhzx.wyxiaoshuo.R.string.online_net_error_add_shelf);
                return;
            }
            if (recommendHelper != null && recommendHelper.recommendData != null) {
                ChapterRec.LocalBookRecommendBean.BooksBean book = v8.CoverImageLoader.findBookById(strs.str1.substring(18), recommendHelper.recommendData);
                if (book == null) return;
                PluginRely.addToBookShelf(book.getId());
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("policy", recommendHelper.recommendData.getRecType());
                RecommendReporter.reportAddShelf(bookProvider.getBookItem().mName, book, params);
            }
        } else if (strs.str1.startsWith("iReaderChapRec://")) {
            if (recommendHelper != null && recommendHelper.recommendData != null) {
                String url = strs.str1.replace("iReaderChapRec://", "");
                String sparams = v8.CoverImageLoader.parseParams(url);
                String type = v8.CoverImageLoader.getParam(sparams, "type");
                int bIndex = v8.CoverImageLoader.getBookIndex(sparams);
                ChapterRec.LocalBookRecommendBean.BooksBean book = v8.CoverImageLoader.getBook(bIndex, recommendHelper.recommendData);
                // The result code stays -1 unless the detail entry was clicked; only that case
                // also records detailBookIndex.
                int resultCode = -1;
                // Reporting needs a valid book index and a found book, but routing below runs in
                // every case.
                if (bIndex >= 0 && book != null) {
                    String bookName = bookProvider.getBookItem().mName;
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("policy", recommendHelper.recommendData.getRecType());
                    if ("type_more".equals(type)) {
                        RecommendReporter.reportMore(bookName, book, params);
                    } else if ("type_tag".equals(type)) {//点击标签
                        int pIndex = v8.CoverImageLoader.getTagIndex(sparams);
                        // The tag index is bounds-checked against the tag list and reported
                        // 1-based, so tag 0 is sent as "1".
                        if (pIndex >= 0 && book.getTags() != null && pIndex < book.getTags().size()) {
                            RecommendReporter.reportTag(bookName, book, book.getTags().get(pIndex), pIndex + 1 + "", params);
                        }
                    } else if ("type_detial".equals(type)) {//查看详情
                        RecommendReporter.reportDetail(bookName, book, params);
                        v8.CoverImageLoader.detailBookIndex = bIndex;
                        resultCode = 37683;
                    } else if ("type_rec_reason".equals(type)) {
                        // Only the recommendation reason link is URI-decoded before the target URL
                        // is extracted.
                        url = Uri.decode(url);
                        RecommendReporter.reportReason(bookName, book, params);
                    }
                }
                url = v8.CoverImageLoader.getTargetUrl(url);
                ActivityRouter.route(true, getActivity(), url, null, resultCode, true);
            }
        } else {
            // A JSON payload whose project is "UPlus" goes to the JSON jump handler and skips
            // handleHref; other JSON falls through to it.
            if (isJsonParam(strs.str1)) {
                com.alibaba.fastjson.JSONObject jsonObj = parseJsonParam(strs.str1);
                if (null != jsonObj) {
                    String project = jsonObj.getString("project");
                    if (!TextUtils.isEmpty(project) && project.equals("UPlus")) {
                        s6.JsonJumpHandler.handle(jsonObj.toString());
                        return;
                    }
                }
            }
            bookOpener.handleHref(getActivity(), bookProvider, strs.str1);
            // handleHref runs first, and the ad video click is reported afterwards.
            if (strs.str1.startsWith("iReaderAdVideo://")) {
                ArrayMap<String, String> params = DeviceInfor.getBaseParams(getActivity());
                params.put("p1", Account.getInstance().getP1());
                params.put("user", Account.getInstance().getUserName());
                params.put("type", String.valueOf(1));
                params.put("adid", adId);
                params.put("posid", bookProvider.getBookItem().mBookID + "_pos_" + bookProvider.getChapterIndex());
                b6.AdReporter.getInstance().report(getActivity(), 1, params);
            }
        }
    }

    /**
     * Static accessors that read or write the fragment's fields from outside; each setter returns
     * the value it stored.
     */
    public static boolean isPaging(BookBrowserFragment fragment) {
        return fragment.drawing2;
    }

    public static BookHighLight getCurrentHighlight(BookBrowserFragment fragment) {
        return fragment.highLight;
    }

    public static IAdPosManager getPageAdPosManager(BookBrowserFragment fragment) {
        return fragment.pageAdPosManager;
    }

    public static IAdPosManager getFooterAdPosManager(BookBrowserFragment fragment) {
        return fragment.adPosManagerPatch;
    }

    public static boolean setPaging(BookBrowserFragment fragment, boolean drawing2) {
        fragment.drawing2 = drawing2;
        return drawing2;
    }

    public static fa.DictDialog getPageController(BookBrowserFragment fragment) {
        return fragment.bookTheme;
    }

    public static BookHighLight setCurrentHighlight(BookBrowserFragment fragment, BookHighLight highLight) {
        fragment.highLight = highLight;
        return highLight;
    }

    public static IAdPosManager getChapAdPosManager(BookBrowserFragment fragment) {
        return fragment.adPosManager;
    }

    public static String getSourceUrl(BookBrowserFragment fragment) {
        return fragment.startPosition;
    }

    public static fa.DictDialog setPageController(BookBrowserFragment fragment, fa.DictDialog dictDialog) {
        fragment.bookTheme = dictDialog;
        return dictDialog;
    }

    /**
     * Stores the color as the default highlight color. If a highlight is selected it is recolored
     * in the provider and the core, the page is redrawn and its idea updated; otherwise a new
     * highlight is created in that color. The selection is cleared in both cases, and isRefresh
     * only controls the analytics event and feature task.
     */
    private void saveHighlightColor(int type, boolean isRefresh) {
        SPHelper.getInstance().setInt("HighlightColor", type);
        if (highLighter != null) {
            highLighter.setSelectColor(type);
        }
        if (highLight != null) {
            bookProvider.updateHighlightColor(highLight, type);
            layoutCore.editHighlightItem(highLight.id, highLight.getType(), highLight.getType());
            layoutCore.onRefreshPage(true);
            ideaManager.updateIdea(highLight);
        } else {
            // A negative result means the note already exists, which is shown as a toast.
            long ret = bookProvider.addHighlight(null, type);
            if (ret < 0) {
                APP.showToast(com.syhzx.wyxiaoshuo.R.string.add_bookNote_isExist);
            }
        }
        clearHighLight();
        if (isRefresh) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("color", String.valueOf(type));
            BEvent.event("ps_color", map);
            TaskMgr.getInstance().addFeatureTask(16);
        }
    }

    /**
     * Only book type 24 counts; false while the provider or its book item is missing.
     */
    private boolean isSpecialBook() {
        return bookProvider != null && bookProvider.getBookItem() != null && bookProvider.getBookItem().mType == 24;
    }

    /**
     * Sends cloud deletes for the given marks. Book types 3 and 4, or a book without an MD5 or ID,
     * are skipped; a null or empty list still sends a delete with an empty key list.
     */
    private void syncBookMarks(ArrayList<BookMark> newMarks) {
        if (bookProvider.getBookItem().mType == 3
                || bookProvider.getBookItem().mType == 4) {
            return;
        }
        String bookMd5 = CloudBookUtils.getBookMd5OrId(bookProvider.getBookItem());
        if (StringUtils.isEmpty(bookMd5)) {
            return;
        }
        ArrayList<String> deleteList = new ArrayList<String>();
        int listBookSize = newMarks == null ? 0 : newMarks.size();
        for (int i = 0; i < listBookSize; i++) {
            // Each key is built from the book key and the mark's position.
            String tempMd5 = CloudBookUtils.buildKey2(bookMd5, newMarks.get(i).mPositon);
            deleteList.add(tempMd5);
        }
        app.cloud.CloudMarkManager.getInstance().delete(1, bookMd5, deleteList);
    }

    /**
     * A book ID of 0 keeps the current ID. The reload runs on a background executor, so the
     * provider and the finishing state are checked again when it runs.
     */
    private final void setBookIdAndReload(int bookId) {
        if (bookId != 0) {
            bookProvider.getBookItem().mBookID = bookId;
        }
        md.BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (bookProvider != null && !isFinishing()) {
                    bookProvider.reload(false);
                }
            }
        });
    }

    /**
     * Passes the chapter index to the ad view, along with the free chapter expiry state and ad
     * parameters built from the TTS controller, the layout core and the ad page mode.
     */
    private void notifyChapterIndexToAd(int index) {
        AdUtil.notifyChapIndex2Ad(adView, index, isFreeChapterExpired(), AdHelper.getInstance().getAdParams(ttsController, layoutCore, isAdPageMode()));
    }
}
