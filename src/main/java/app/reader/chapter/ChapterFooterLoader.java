/*
 * Builds the list of patch items that the native layout core appends after each chapter. Depending
 * on settings and the window's state, that list can hold a custom end-text page, an ad page, a
 * bookmark or chapter-text card, a book recommendation and reward-video buttons. openBook
 * registers this object as the core's patch-load callback, and loadChapterFooter then assembles
 * the items for each chapter. The init, load, refresh, update and release methods keep three
 * lazily created per-book caches, keyed by the book id string, in step with the next chapter
 * (current index + 1). Reward and recommendation items are only considered once setWindowControl
 * has supplied the reading fragment.
 */
package app.reader.chapter;

import android.content.res.Resources;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.util.ScanTool;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.modules.driftbottle.Utils;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import bookmark.BookmarkCache;
import bookmark.BookmarkLoader.BookmarkListener;
import bookmark.BookmarkReporter;
import chapterpage.ChapterPageCache;
import chaptertext.ChapterTextCache;
import chaptertext.ChapterTextItem;
import config.OnlineConfig;
import permission.PermissionUtils;
import recommend.CoverImageLoader;
import report.RecommendReporter;
import reward.RewardVideoTracker;
import util.ChapterTemplateRenderer;
import util.StringUtils;

public abstract class ChapterFooterLoader extends BaseChapterProvider implements JNIChapterPatchLoadCallback {

    public ChapterFooterLoader(String filePath) {
        super(filePath);
    }

    /**
     * Threshold used by the weekly check in cleanChapDirIfStale: if the chapter directory holds
     * more than 15,000 files at that moment, every file in it is deleted.
     */
    public static final int MAX_CHAP_DIR_FILES = 15_000;

    /**
     * The three caches stay null until an init method, loadBookmarks, likeChapter or
     * loadChapterFooter first creates them for the current book id.
     */
    public ChapterTextCache chapterTextCache;

    public BookmarkCache bookmarkCache;

    public ChapterPageCache chapterPageCache;

    /**
     * Never supplies ad items for any chapter; it returns null unconditionally.
     */
    @Override
    public JNIAdItem[] loadChapterFooterAdItem(int chapIndex) {
        return null;
    }

    @Override
    public int getChapterIndex() {
        // With no layout core there is no reading position, so chapter 0 is reported.
        if (layoutCore == null) {
            return 0;
        }
        int index = super.getChapterIndex();
        // 类型为5或24的书需换算为目录索引
        if (layoutCore.getBookInfo() != null
                && (layoutCore.getBookInfo().mBookType == 5 || layoutCore.getBookInfo().mBookType == 24)) {
            // For book types 5 and 24 the core's index is converted to a catalog index, and a
            // negative conversion result is clamped to 0.
            index = layoutCore.getChapterCatalogIndex(index);
            if (index < 0) {
                return 0;
            }
        }
        return index;
    }

    /**
     * Chapter whose bookmark card was last reported as shown, so repeated layout of the same
     * footer reports only once; -1 means nothing has been reported yet.
     */
    public int lastFooterIndex = -1;

    /**
     * Chapter whose footer last carried the reward-video button. Integer.MIN_VALUE ensures no real
     * chapter index matches before the first one is shown.
     */
    public int lastRewardIndex = Integer.MIN_VALUE;

    private boolean isFineBookNotFromEbk() {
        return bookProperty != null && bookProperty.isFineBookNotFromEbk;
    }

    /**
     * Runs the directory scan at most once per seven days, using a timestamp kept in shared
     * preferences. The new timestamp is stored before counting, so a scan that fails is not
     * retried until the next window; on first use the stored value defaults to 0, so the check
     * runs immediately.
     */
    private void cleanChapDirIfStale() {
        final String KEY = "chap_dir_checked_time";
        long last = SPHelper.getInstance().getLong(KEY, 0);
        long now = System.currentTimeMillis();

        // The window is 7 * 24 * 3600 * 1000 = 604,800,000 ms.
        if (now - last > 7 * 24 * 3600 * 1000L) {
            SPHelper.getInstance().setLong(KEY, now);

            if (ScanTool.getFileCountInDir(PATH.getChapDir()) > MAX_CHAP_DIR_FILES) {
                ScanTool.delFilesInDir(PATH.getChapDir());
            }
        }
    }

    /**
     * Produces a page only when a non-empty "circle_read_chap_end_text" is stored. It fills the
     * href, imgsrc and content placeholders of the raw HTML template and wraps the UTF-8 bytes in
     * a patch item. Any exception is swallowed and yields null, as does an empty template.
     */
    private JNIChapterPatchItem buildEndTextItem() {
        String endText = SPHelper.getInstance().getString("circle_read_chap_end_text", null);
        if (!TextUtils.isEmpty(endText)) {
            Resources resources = APP.getAppContext().getResources();
            InputStream is = resources.openRawResource(com.syhzx.wyxiaoshuo.R.raw.bbs_gateway);
            if (is != null) {
                try {
                    String base = Util.readString(is);
                    if (!TextUtils.isEmpty(base)) {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("href", (URL.URL_BOOK_BBS + bookItem.mBookID + "&pk=client_com_end").replace("http://", "iReaderStore://"));
                        map.put("imgsrc", PATH.getCoverDir() + "bookfeed.png");
                        map.put("content", endText);
                        String content = ChapterTemplateRenderer.render(base, map);
                        byte[] data = content.getBytes("utf-8");
                        return data == null ? null : new JNIChapterPatchItem("", "", data);
                    }
                } catch (Throwable e) {
                }
            }
        }
        return null;
    }

    @Override
    public List<JNIChapterPatchItem> loadChapterFooter(int chapIndex) {
        // isNext is true when the requested chapter lies within one of the current chapter; for
        // example, with current 10, requests for 9, 10 or 11 give true and 12 gives false. It is
        // passed unchanged to every cache.
        boolean isNext = Math.abs(chapIndex - getChapterIndex()) > 1 ? false : true;
        List<JNIChapterPatchItem> list = new ArrayList<>();
        JNIChapterPatchItem ceItem = null;
        JNIChapterPatchItem bookmarkItem = null;
        try {
            // 添加尾部定义文字
            if (!(this instanceof ChapterFooterSubLoader)) {
                JNIChapterPatchItem endText = buildEndTextItem();
                if (endText != null) {
                    list.add(endText);
                }
            }
            // Ad and cache cards are built only for books with a nonzero id, and only while the
            // user is not ad-free.
            if (bookProperty != null && bookProperty.getBookId() != 0 && !PermissionUtils.isAdFree()) {
                if (chapterPageCache == null) {
                    chapterPageCache = new ChapterPageCache(String.valueOf(bookItem.mBookID));
                }
                // The page and text caches are queried with chapIndex + 1, while the bookmark
                // cache is queried with chapIndex itself.
                JNIChapterPatchItem adItem = chapterPageCache.buildPatchItem(chapIndex + 1, isNext);
                if (adItem != null) {
                    adItem.forbidSelfPage = true;
                    list.add(adItem);
                }
                if (chapterTextCache == null) {
                    chapterTextCache = new ChapterTextCache(String.valueOf(bookItem.mBookID));
                }
                ChapterTextItem textItem = chapterTextCache.getItem(chapIndex + 1, isNext);
                // A bookmark card takes precedence. The chapter-text card is built only when no
                // bookmark card exists, and the bookmark cache's state and data are copied into
                // the text cache first.
                if (!isFineBookNotFromEbk()) {
                    if (bookmarkCache == null) {
                        bookmarkCache = new BookmarkCache(String.valueOf(bookItem.mBookID));
                    }
                    bookmarkCache.setChapterTextItem(textItem);
                    bookmarkItem = bookmarkCache.buildPatchItem(chapIndex, isNext);
                    if (bookmarkItem == null) {
                        if (textItem != null) {
                            if (bookmarkCache != null) {
                                chapterTextCache.setBookmarkState(bookmarkCache.getBookmarkState(), bookmarkCache.getBookmarkData());
                            }
                            ceItem = chapterTextCache.buildPatchItem(textItem, isNext);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LOG.e(e);
            // A failure in this first stage returns only the items collected so far and skips the
            // reward and recommendation stage entirely.
            return list;
        }

        JNIChapterPatchItem rewardVideoItem = null;
        JNIChapterPatchItem coinRewardItem = null;
        JNIChapterPatchItem recommendItem = null;
        if (windowControl != null) {
            try {
                int bookId = bookProperty == null ? 0 : bookProperty.getBookId();
                int chapterCount = windowControl.bookProvider != null ? windowControl.bookProvider.getChapterCount() : 0;
                // Reading-effect mode 3 is treated here as the scroll effect, in which neither
                // reward button is built.
                boolean isScrollEffect = ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3;
                if (windowControl.isRewardVideoEnabled()) {
                    if (bookProperty != null && bookProperty.getBookId() != 0 && !PermissionUtils.isAdFree() && !isScrollEffect) {
                        JNIChapterPatchItem videoItem = null;
                        String bookName = bookProperty == null ? "" : bookProperty.getBookName();
                        int bgColor = this.windowControl.configChanger.getRenderConfig().getBgColor();
                        int textColor = this.windowControl.configChanger.getRenderConfig().getFontColor();
                        String chapterEndVideoKey = windowControl.getChapterEndVideoKey();
                        boolean isLocalBook = bookId == 0;
                        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
                        if (adProxy != null) {
                            // The proxy returns HTML for the button; an empty result means no
                            // reward-video item.
                            String url = adProxy.getRewardViewButtonHtml(bookId, bookName, chapIndex, chapterEndVideoKey,
                                    isLocalBook, isRewardEnabled(), chapterCount, bgColor, textColor);
                            if (!StringUtils.isEmpty(url)) {
                                videoItem = new JNIChapterPatchItem("", "", url.getBytes("utf-8"));
                            }
                        }
                        LOG.D("GZGZ", videoItem == null ? "rewardVideoItem==null" : videoItem.toString());
                        rewardVideoItem = videoItem;
                    }
                }
                if (!PermissionUtils.isAdFree() && !isScrollEffect) {
                    // The coin-reward button is only considered when screen direction is 0. Local
                    // books (id 0) are included, gated by the online "localBookVideo" flag, which
                    // defaults to "open".
                    if (ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0) {
                        String title = this.bookProperty == null ? "" : bookProperty.getBookName();
                        boolean isLocalBook = bookId == 0;
                        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
                        if (adProxy != null) {
                            boolean isOpenVideoAd = "open".equalsIgnoreCase(
                                    OnlineConfig.getInstance().getString("localBookVideo", "open"));
                            String coinRewardHtml = AdUtil.getChapEndCoinRewardVideoHtml(
                                    adProxy, bookId, title, chapIndex, isLocalBook, isRewardEnabled(), isOpenVideoAd);
                            if (!StringUtils.isEmpty(coinRewardHtml)) {
                                coinRewardItem = new JNIChapterPatchItem("", "", coinRewardHtml.getBytes("utf-8"));
                                coinRewardItem.forbidSelfPage = false;
                            }
                        }
                    }
                }
                // No recommendation is built while auto-scrolling is on or while text-to-speech is
                // playing.
                if (windowControl != null && !windowControl.layoutCore.mIsAutoScrolling) {
                    if (!PermissionUtils.isAdFree()
                            && (windowControl.getTtsManager() == null || !windowControl.getTtsManager().isPlaying())) {
                        boolean isLandscape = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;
                        boolean isTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
                        // In landscape two-page layout no recommendation is built; only the
                        // drift-bottle restraint flag is set.
                        if (isLandscape && isTwoPage) {
                            if (isLandscape || isTwoPage) {
                                Utils.restrainDriftBottle = true;
                            }
                        } else if (this.windowControl.recommendHelper != null && this.windowControl.recommendHelper.recommendBean != null) {
                            List<ChapterRec.LocalBookRecommendBean.BooksBean> books = this.windowControl.recommendHelper.recommendBean.getBooks();
                            if (books != null) {
                                if (books.size() != 0) {
                                    ChapterRec.LocalBookRecommendBean.BooksBean bean = CoverImageLoader.findBook(chapIndex, this.windowControl.recommendHelper.recommendBean);
                                    if (bean != null) {
                                        boolean hasManyTags = bean.getTags() != null && bean.getTags().size() > 3;
                                        // The screen counts as wide when display width divided by
                                        // density exceeds 380; for example, 1080 / 2.75 ≈ 392.7
                                        // qualifies. A rich card needs more than three tags and
                                        // either portrait orientation or a wide screen.
                                        boolean isWideScreen = DeviceInfor.DisplayWidth() / DeviceInfor.displayDensity(PluginRely.getAppContext()) > 380.0f;
                                        boolean isRich = hasManyTags && (!isLandscape || isWideScreen);
                                        recommendItem = this.windowControl.recommendHelper.buildRecommendItem(chapIndex, bean, this.windowControl.configChanger.getRenderConfig(), isRich);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Failures here are logged, and the list is still assembled from whichever items
                // were set before the exception.
                e.printStackTrace();
                LOG.e(e);
            }
        }

        try {
            // Lite mode drops the chapter-text card in every branch below.
            ceItem = FreeControl.getInstance().isCurrentLiteMode() ? null : ceItem;
            // Assembly order of precedence: a recommendation (preceded by any chapter-text card)
            // first. Otherwise, when neither reward button exists, the bookmark or chapter-text
            // card. Otherwise the reward buttons. A bookmark card and a recommendation never
            // appear in the same list.
            if (recommendItem != null) {
                if (ceItem != null) {
                    list.add(ceItem);
                }
                list.add(recommendItem);
                Utils.restrainDriftBottle = true;
                // The bean and the rich flag are derived again the same way as when the item was
                // built, so the reported is_tag value matches the card that was shown.
                ChapterRec.LocalBookRecommendBean.BooksBean bean = CoverImageLoader.findBook(chapIndex, this.windowControl.recommendHelper.recommendBean);
                boolean isLandscape = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;
                boolean hasManyTags = bean.getTags() != null && bean.getTags().size() > 3;
                boolean isWideScreen = DeviceInfor.DisplayWidth() / DeviceInfor.displayDensity(PluginRely.getAppContext()) > 380.0f;
                boolean isRich = hasManyTags && (!isLandscape || isWideScreen);
                ArrayMap<String, String> arrayMap = new ArrayMap<>();
                if (isRich) {
                    arrayMap.put("is_tag", "1");
                } else {
                    arrayMap.put("is_tag", "0");
                }
                arrayMap.put("policy", this.windowControl.recommendHelper.recommendBean.getRecType());
                RecommendReporter.reportShow(this.windowControl.bookProvider.bookItem.mName, bean, arrayMap);
            } else if (coinRewardItem == null && rewardVideoItem == null) {
                // If this chapter's footer last showed the reward video, a later call for the same
                // chapter without reward items adds neither the bookmark nor the chapter-text
                // card.
                if (lastRewardIndex != chapIndex) {
                    if (bookmarkItem != null) {
                        list.add(bookmarkItem);
                        Utils.restrainDriftBottle = true;
                        String threadName = Thread.currentThread().getName();
                        // The show report is sent only from threads whose name does not contain
                        // "thread-bgDividerPage", and only once per chapter via lastFooterIndex.
                        if (!TextUtils.isEmpty(threadName) && !threadName.contains("thread-bgDividerPage")) {
                            if (lastFooterIndex != chapIndex) {
                                lastFooterIndex = chapIndex;
                                String bookmarkChapterName = bookmarkCache != null ? bookmarkCache.getChapterName() : "";
                                BookmarkReporter.report(bookItem.mBookID, bookItem.mName, bookmarkChapterName);
                            }
                        }
                        return list;
                    }
                    if (ceItem != null) {
                        list.add(ceItem);
                    }
                }
            } else {
                // The coin-reward button goes first. The chapter-text card is placed before the
                // reward video, whose chapter is recorded in lastRewardIndex and whose display is
                // reported to the tracker.
                if (coinRewardItem != null) {
                    list.add(coinRewardItem);
                }
                if (rewardVideoItem != null) {
                    if (ceItem != null) {
                        list.add(ceItem);
                    }
                    lastRewardIndex = chapIndex;
                    list.add(rewardVideoItem);
                    Utils.restrainDriftBottle = true;
                    RewardVideoTracker.getInstance().onShow(windowControl.getChapterEndVideoKey());
                }
            }
            return list;
        } catch (Throwable e) {
            // An exception during assembly returns the partially filled list.
            e.printStackTrace();
            LOG.e(e);
        }
        return list;
    }

    public void releaseChapterText() {
        // Does nothing for fine books not from ebk, or before the text cache exists.
        if (isFineBookNotFromEbk() || chapterTextCache == null) {
            return;
        }
        chapterTextCache.release();
    }

    public boolean isBookmarkLoaded() {
        return bookmarkCache != null && bookmarkCache.isLoaded();
    }

    public boolean isBookmarkReady() {
        return bookmarkCache != null && bookmarkCache.isReady();
    }

    public void initChapterText() {
        // Requires a book property and a nonzero book id. The cache is reset and handed the layout
        // core before it preloads the chapter after the current one.
        if (bookProperty == null || bookItem.mBookID == 0 || isFineBookNotFromEbk()) {
            return;
        }
        if (chapterTextCache == null) {
            chapterTextCache = new ChapterTextCache(String.valueOf(bookItem.mBookID));
        }
        chapterTextCache.reset();
        chapterTextCache.setLayoutCore(layoutCore);
        chapterTextCache.preload(getChapterIndex() + 1);
    }

    public void loadBookmarks(boolean curChapter, BookmarkListener listener) {
        // Unlike the other cache methods, this is not skipped for fine books. Without a book id it
        // returns without ever invoking the listener.
        if (bookProperty == null || bookItem.mBookID == 0) {
            return;
        }
        if (bookmarkCache == null) {
            bookmarkCache = new BookmarkCache(String.valueOf(bookItem.mBookID));
        }
        bookmarkCache.load(curChapter, listener);
    }

    public void initChapterPages() {
        // Creates the page cache if needed and preloads the chapter after the current one.
        if (bookProperty == null || bookItem.mBookID == 0 || isFineBookNotFromEbk()) {
            return;
        }
        if (chapterPageCache == null) {
            chapterPageCache = new ChapterPageCache(String.valueOf(bookItem.mBookID));
        }
        chapterPageCache.preload(getChapterIndex() + 1);
    }

    public void clearChapterTexts() {
        if (isFineBookNotFromEbk() || chapterTextCache == null) {
            return;
        }
        chapterTextCache.clear();
    }

    public BookBrowserFragment windowControl;

    public void setWindowControl(BookBrowserFragment control) {
        this.windowControl = control;
    }

    public void refreshCaches() {
        if (isFineBookNotFromEbk()) {
            return;
        }
        if (TextUtils.isEmpty(String.valueOf(bookItem.mBookID))) {
            return;
        }
        // Only caches that already exist are refreshed or preloaded; this method never creates
        // them.
        if (chapterPageCache != null) {
            chapterPageCache.refresh(getChapterIndex() + 1);
        }
        if (chapterTextCache != null) {
            chapterTextCache.preload(getChapterIndex() + 1);
        }
    }

    public void updatePageCache(int totalPages) {
        if (isFineBookNotFromEbk() || chapterPageCache == null) {
            return;
        }
        // Ignored for fine books not from ebk and before the page cache exists.
        chapterPageCache.updatePageCount(totalPages);
    }

    public void updateChapterText(String chapterName) {
        if (isFineBookNotFromEbk() || chapterTextCache == null) {
            return;
        }
        // Exceptions from the update are discarded, so a failed update leaves the cache as it was.
        try {
            chapterTextCache.update(chapterName);
        } catch (Exception e) {
        }
    }

    @Override
    public int openBook() {
        try {
            // The callback is registered before super.openBook so the core can request footers
            // during opening; a registration failure is logged and opening continues.
            layoutCore.setChapterPatchLoadCallback(this);
        } catch (Throwable e) {
            LOG.e(e);
        }
        int errorId = super.openBook();
        // The returned error id comes from super.openBook alone; the cleanup and the cover lookup
        // below do not change it.
        cleanChapDirIfStale();

        // A cover path is filled in only when none is set and the file at the path derived from
        // the book file exists.
        if (bookItem.mCoverPath == null) {
            String coverPath = PATH.getCoverPathName(bookItem.mFile);
            if (new File(coverPath).exists()) {
                bookItem.mCoverPath = coverPath;
            }
        }
        return errorId;
    }

    /** the footer ad clicked (its report is the reader's) */
    public void recordAdId(String adId) {
    }

    /** gifts are given through the chapter-end reward video */
    public boolean isGiftEnabled() {
        // Delegates to isRewardEnabled, so gift availability follows the reward setting exactly.
        return isRewardEnabled();
    }

    /** the reader liked the chapter (1-based, as the footer's link gives it) */
    public void likeChapter(int chapIndex) {
        // The bookmark cache is created here if needed, so a like can be recorded before bookmarks
        // have been loaded.
        if (bookmarkCache == null) {
            bookmarkCache = new BookmarkCache(String.valueOf(bookItem.mBookID));
        }
        bookmarkCache.like(chapIndex);
    }
}
