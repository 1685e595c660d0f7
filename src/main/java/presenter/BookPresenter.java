/*
 * Holds the open book for the reader fragment and answers the reader's calls about server-side
 * content; most of those calls only log or return empty values. The real work is the fee-page
 * path. loadFeeHtml looks up a chapter's order in the static readOrders map and asks the book
 * server once per chapter through requestChapterOrder when the order is missing. Once an order is
 * there, it builds the fee-page HTML. Results reach the reader as message 90071 or 90072 on the
 * current screen's handler, and reloadFeeChapter clears a chapter so that it is asked for again.
 */
package presenter;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import audio.AudioInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vip.VipBookModel;

/**
 * The reader's presenter: the open book and what the book server would add (details, fees,
 * promotions, ads); there is no book server here, so those find nothing and are recorded to LOG.
 * The reading state the reader reports (listening, auto scroll, info bar) is read by nothing here.
 */
public class BookPresenter extends FragmentPresenter<BaseFragment> {
    /** chapter-end items kept between pages */
    public static List<Object> cachedItems = new ArrayList<>();
    /** the chapter shown must be loaded again (after a purchase) */
    public static boolean needReloadChapter;
    /** the server's orders of chapters, by book id and chapter id written one after the other */
    public static java.util.Map<String, ReadOrder> readOrders =
            new java.util.concurrent.ConcurrentHashMap<>();

    /** the server's details of the book; null without the server */
    public BookInfo bookInfo;
    /** the fee unit of the book's orders */
    public int feeUnit;
    /** the chapter bought was read before buying */
    public boolean hasPreRead;
    /** the info bar (chapter and book name) is asked for */
    public boolean infobarRequested;
    /**
     * Set by initBook; until then it is null, which saveReadPosition and refreshData check.
     */
    public BookItem mBook;
    public int mChapIndex;
    public String mBookType;

    public static class BookInfo {
        public boolean asset;
        public boolean timeFree;
        public boolean freeBook;

        public boolean isFreeBook() {
            return freeBook;
        }

        public boolean isAsset() {
            return asset;
        }

        public boolean isTimeFree() {
            return timeFree;
        }
    }

    /**
     * getPromoInfo here always returns null, so nothing in this class builds one.
     */
    public static class PromoInfo {
        /** seconds */
        public long expireTime;
    }

    /** the book offered when leaving the reader */
    public static class BackConfirmInfo {
        public int bookId;
        public String bookName;
        public String image;
        public String target;
        public String title;
    }

    public BookPresenter(BaseFragment view) {
        super(view);
    }

    /**
     * Must run before saveReadPosition and refreshData have a book to act on.
     */
    public void initBook(BookItem book, int chapIndex, String bookType) {
        mBook = book;
        mChapIndex = chapIndex;
        mBookType = bookType;
    }

    public void openBook(String path) {
        LOG.I("BookPresenter", "open " + path);
    }

    public void onBookOpened(String bookKey) {
        LOG.I("BookPresenter", "opened " + bookKey);
    }

    public void loadBookDetail(String bookKey, boolean refresh) {
        LOG.I("BookPresenter", "no book server for the details of " + bookKey);
    }

    /** keeps the reading position with the book */
    public void saveReadPosition(String position) {
        // Without a book or a position nothing is written; otherwise the in-memory item and the
        // database row for mID are updated together so they agree.
        if (mBook != null && position != null) {
            mBook.mReadPosition = position;
            DBAdapter.getInstance().updateReadPosition(mBook.mID, position);
        }
    }

    public boolean isShowDouble() {
        // Read from the reader config on every call, so a settings change shows on the next query.
        return ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
    }

    public void hideInfobar() {
    }

    public void showInfobar() {
    }

    public void setInfobarText(String chapter, String book) {
    }

    public void setNetworkAvailable(boolean available) {
    }

    public void onTtsStarted() {
    }

    /** 2 = listening resumed, 3 = paused */
    public void onTtsStateChanged(int state, Object data) {
    }

    public void onAutoScrollStarted() {
    }

    public void reportBookOpen(String key, String value) {
        LOG.I("BookPresenter", "book open " + key + "=" + value);
    }

    /** the book's details again from the server (none here) */
    public void refreshData() {
        // A null key is passed on when initBook has not run; loadBookDetail only logs it.
        loadBookDetail(mBook == null ? null : String.valueOf(mBook.mBookID), true);
    }

    /** 4 = the reader exits */
    public void sendEvent(int event, Object data) {
        LOG.I("BookPresenter", "send " + event);
    }

    public void notifyEvent(int event, Object data) {
        LOG.I("BookPresenter", "event " + event);
    }

    public void notifyState(int state, Object data) {
        LOG.I("BookPresenter", "state " + state);
    }

    public void notifyCache(boolean cached) {
        LOG.I("BookPresenter", "cache " + cached);
    }

    /** promotions come from the server: none */
    public boolean isPromoEnabled() {
        return false;
    }

    public PromoInfo getPromoInfo() {
        return null;
    }

    public BackConfirmInfo getBackConfirmInfo() {
        return null;
    }

    /** the chapters (book id and chapter id) whose order was asked of the book server */
    private final Set<String> orderRequests = new HashSet<>();

    /**
     * The fee page of a chapter not on the device (chapIndex 0-based), made from the book server's
     * order of it: an item without a page while the order is asked for, null for a free chapter; a
     * page to try again when the order could not be had.
     */
    public JNIHtmlItem loadFeeHtml(String bookId, int chapIndex, int readingChapIndex) {
        // The key is the book id with the one-based chapter number written after it: book "100"
        // with chapIndex 4 gives "1005", and reloadFeeChapter builds the same key.
        String key = bookId + (chapIndex + 1);
        ReadOrder order = readOrders.get(key);
        if (order == null) {
            // Set.add returns false for a key already asked for, so a chapter is requested only
            // once while its order is missing, however often the page is drawn.
            if (orderRequests.add(key)) {
                requestChapterOrder(bookId, chapIndex + 1);
            }
            // An item with a null page, returned while the order is being asked for.
            return new JNIHtmlItem(null);
        }
        Context context = APP.getAppContext();
        // An order that came back without charging info gets a page with the fee_reload link
        // instead of a price.
        if (order.chargingInfo == null) {
            return new JNIHtmlItem("<p>" + context.getString(R.string.fee_page_load_fail)
                    + "</p><p><a href=\"fee_reload\">" + context.getString(R.string.fee_page_reload) + "</a></p>");
        }
        // A price of zero or less marks a free chapter, so no fee page is made.
        if (order.chargingInfo.price <= 0f) {
            return null;
        }
        FeePreInfo info = order.mFeePreInfo;
        // The preformatted price from the fee info is used when present; otherwise the raw float
        // is used, so 0.5f gives "0.5".
        String price = info != null && info.mPrice != null ? info.mPrice : String.valueOf(order.chargingInfo.price);
        StringBuilder html = new StringBuilder("<p>").append(context.getString(R.string.fee_page_price, price)).append("</p>");
        String[] links = {"chapter_order", "batch_order"};
        // At most one button per link: three server buttons give 2, and none give 0.
        int buttons = info == null || info.mFeeButtons == null ? 0 : Math.min(links.length, info.mFeeButtons.length);
        // Math.max makes at least one link, so with no server buttons a single fee_page_buy link
        // to chapter_order is written.
        for (int i = 0; i < Math.max(1, buttons); i++) {
            String name = i < buttons ? info.mFeeButtons[i].mName : context.getString(R.string.fee_page_buy);
            html.append("<p><a href=\"").append(links[i]).append("\">").append(name).append("</a></p>");
        }
        // The recharge link is added only when its description text exists.
        if (info != null && info.mRechargeInfo != null && info.mRechargeInfo.mDesc != null) {
            html.append("<p><a href=\"recharge_options_href\">").append(info.mRechargeInfo.mDesc).append("</a></p>");
        }
        return new JNIHtmlItem(html.toString());
    }

    /**
     * Asks the book server for the order of a chapter (1-based); the reader hears message 90071 with
     * it, or 90072 (arg1 book, arg2 chapter) when it could not be had.
     */
    private void requestChapterOrder(final String bookId, final int chapterId) {
        // The book id and the one-based chapter go as the bid and cid query parameters.
        String url = URL.appendURLParam(URL.URL_CHAPTER_ORDER
                + "&bid=" + bookId + "&cid=" + chapterId);
        PluginRely.getUrlString(false, url,
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public <T> void onHttpEvent(int event, Object reply, Object... args) {
                        Handler handler = APP.getCurrHandler();
                        ReadOrder order = null;
                        // Only event 5 is parsed as a reply; any other event, or a parse failure
                        // (which is logged), leaves order null and ends in message 90072.
                        if (event == 5) {
                            try {
                                order = JSON.parseObject(String.valueOf(reply),
                                        ReadOrder.class);
                            } catch (RuntimeException e) {
                                LOG.e(e);
                            }
                        }
                        // With no current handler the result is dropped, but the key stays in
                        // orderRequests, so the chapter is not asked for again until
                        // reloadFeeChapter.
                        if (handler == null) {
                            return;
                        }
                        // An order counts only when it has both download and charging info; it
                        // goes to the reader as message 90071 with the order as obj.
                        if (order != null && order.downloadInfo != null && order.chargingInfo != null) {
                            handler.obtainMessage(90071, order).sendToTarget();
                            // a free chapter has no fee page: the engine asks again and then for its file
                            if (order.chargingInfo.price <= 0f && mView instanceof BookBrowserFragment) {
                                ((BookBrowserFragment) mView).reloadChapterFee(chapterId);
                            }
                        } else {
                            // arg1 is the book id parsed as an int, and arg2 is the one-based
                            // chapter.
                            handler.obtainMessage(90072, Integer.parseInt(bookId), chapterId).sendToTarget();
                        }
                    }
                }, null);
    }

    /** The fee page's "try again": the chapter's order is asked for again and its fee page made anew. */
    public void reloadFeeChapter(String bookId, int chapIndex) {
        // Both the stored order and the request record are removed, so the next loadFeeHtml for
        // this chapter finds no order and asks the server again; book "100" with chapIndex 4
        // clears key "1005".
        readOrders.remove(bookId + (chapIndex + 1));
        orderRequests.remove(bookId + (chapIndex + 1));
        if (mView instanceof BookBrowserFragment) {
            ((BookBrowserFragment) mView).reloadChapterFee(chapIndex + 1);
        }
    }

    /** a link of the page that the server handles; false: not handled here */
    public boolean handleInteractiveEvent(String url, int chapter) {
        // Always false, so every such link is left to the caller.
        return false;
    }

    /** the read menu's package-order button: the order page of the book */
    public void handleReadMenuAction() {
        if (mView instanceof BookBrowserFragment) {
            ((BookBrowserFragment) mView).buyChapter(0);
        }
    }

    /** the bottom ad: no ad is ever available */
    public void requestBottomAd(int resourceId) {
        LOG.I("BookPresenter", "no bottom ad for " + resourceId);
    }

    /** audio strip of the book: the audio service is not here */
    public void onAudioAction(String title, String bookName, String audioId, String audioName, String action) {
        LOG.I("BookPresenter", "audio " + action + " " + audioId);
    }

    public void onAudioShown(String title, String bookName, String audioId) {
        LOG.I("BookPresenter", "audio shown " + audioId);
    }

    /** loads and plays the album of the audio strip: the audio service is not here */
    public void playAudioAlbum(AudioInfo info, boolean play) {
        LOG.I("BookPresenter", "no audio service for album " + (info == null ? null : info.albumId));
    }

    /**
     * Fetches the pre-read (preview) text of an order's chapter; the reader then hears message
     * 90071 with the order holding it, or 90072 (arg1 book, arg2 chapter) when it failed.
     */
    public void loadPreRead(String bookId, final ReadOrder order) {
        // order and its downloadInfo must not be null, because the preview URL and the failure ids
        // come from there.
        final com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo info = order.downloadInfo;
        PluginRely.getUrlString(false, info.chapterPreReadUrl,
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public <T> void onHttpEvent(int event, Object reply, Object... args) {
                        Handler handler = APP.getCurrHandler();
                        if (handler == null) {
                            return;
                        }
                        // An empty body counts as a failure, the same as any other event.
                        if (event == 5 && reply != null && String.valueOf(reply).length() > 0) {
                            // The text is stored in the same order object, which then travels as
                            // the obj of message 90071.
                            order.mPreReadValue = String.valueOf(reply);
                            handler.obtainMessage(90071, order).sendToTarget();
                        } else {
                            // The failure message takes its ids from downloadInfo, not from the
                            // bookId argument.
                            handler.obtainMessage(90072, info.bookId, info.chapterId).sendToTarget();
                        }
                    }
                }, null);
    }

    /** The VIP server's toast for a VIP book; there is no VIP server here, so the load fails. */
    public void requestVipBookInfo(String bookId, VipBookModel.Callback callback) {
        LOG.I("BookPresenter", "no VIP server for book " + bookId);
        // A null callback is allowed and just skips the failure call.
        if (callback != null) {
            callback.onLoadFail();
        }
    }

    /** the read mode chosen (3 = machine reading) and the speech state then (TtsController) */
    public void switchReadMode(int mode, int speakState) {
    }
}
