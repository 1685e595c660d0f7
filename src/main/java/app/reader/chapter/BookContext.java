/*
 * Holds one open book's state and routes reader actions to its LayoutCore, falling back to the
 * stored position while no book is laid out. The constructor finds or creates the database record,
 * and obtain() checks the file and builds a LocalBookController. open() registers the book as the
 * reader's current one, the subclass's openBook() lays it out, and release() saves the position,
 * unregisters the book and closes the engine. Positions are engine position strings, built by
 * core.createPosition from a chapter index and a character offset. Bookmarks are cached after
 * their first query and kept in step with the database, while highlights are reloaded from the
 * database into the engine after each change.
 */
package app.reader.chapter;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import reader.ReaderEventListener;

/**
 * One open book: its record, the page engine it is laid out by, the reading position, the
 * chapters, and the bookmarks and highlights kept for it.
 */
public abstract class BookContext {
    /** getStatus(): the book must be opened again */
    public static final int STATUS_REOPEN = 5;

    /**
     * The database record. Its mBookID is the store id (0 for a local book), and its mID keys the
     * database rows.
     */
    public BookItem bookItem;
    public LayoutCore layoutCore;
    /**
     * The saved position, used while the engine has no open book. It is refreshed by savePosition
     * and by reload.
     */
    protected String mPosition;
    /**
     * A one-shot start position, which openBook takes and then clears.
     */
    protected String mStartPosition;
    protected String mResetPosition;
    protected String mJumpBackPosition;
    protected boolean mOpened;
    protected boolean mLoadFailed;
    protected boolean mClosed;
    protected boolean mFromShelf;
    /**
     * 0 after a normal open, STATUS_REOPEN while reload() lays the book out again.
     * BaseChapterProvider.openBook sets it back to 0 on success.
     */
    protected int mStatus;
    /**
     * The page index reported while no book is laid out.
     */
    protected int mPageIndex;
    protected ReaderEventListener mListener;
    /** the book open in the reader */
    private static BookContext sOpened;
    /**
     * Null until getBookMarks() first loads it. After that it is the in-memory copy that adding
     * and deleting also update.
     */
    protected ArrayList<BookMark> mBookMarks;

    public BookContext(String filePath) {
        // A file seen before reuses its record, so its saved position and bookmarks carry over.
        BookItem item = DBAdapter.getInstance().queryBook(filePath);
        if (item == null) {
            item = new BookItem();
            item.mFile = filePath;
            String name = new File(filePath).getName();
            // Drops the extension: "tale.txt" becomes "tale" and "a.b.c" becomes "a.b". ".txt"
            // keeps its whole name because its dot is at index 0.
            item.mName = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
            item.mType = 1;
            DBAdapter.getInstance().insertBook(item);
        }
        bookItem = item;
        mPosition = item.mReadPosition;
    }

    /** the book of a file that can be read (and is not empty), else null */
    public static BookContext obtain(String filePath) {
        File file = filePath == null ? null : new File(filePath);
        // A null path, a directory, or an unreadable or empty file all give null, before any
        // database record is made.
        if (file == null || !file.isFile() || !file.canRead() || file.length() == 0) {
            return null;
        }
        return new LocalBookController(filePath);
    }

    /** closes the book if it is the one open in the reader */
    public static void closeBook(BookItem item) {
        // String.valueOf keeps a null file from throwing. The match is by file path, not by record
        // id.
        if (sOpened != null && item != null && String.valueOf(item.mFile).equals(sOpened.bookItem.mFile)) {
            sOpened.release();
        }
    }

    /** forgets what was laid out for the book */
    public static void clearCache(BookItem item) {
        if (item != null && item.mFile != null) {
            // The cache file is located from the book's path, and the result of delete is ignored.
            new File(PATH.getBookCachePathNamePostfix(item.mFile)).delete();
        }
    }

    public abstract int openBook();

    // ---- the book ----

    public BookItem getBookItem() {
        return bookItem;
    }

    public BookItem getBook() {
        return bookItem;
    }

    public void setLayoutCore(LayoutCore core) {
        layoutCore = core;
    }

    public void setListener(ReaderEventListener listener) {
        mListener = listener;
    }

    public void setFromShelf(boolean fromShelf) {
        mFromShelf = fromShelf;
    }

    /** reads what is kept of the book; the pages are laid out by openBook() */
    public void open() {
        // A missing file marks the load as failed without touching the engine; no pages are laid
        // out here.
        mLoadFailed = !FILE.isExist(bookItem.mFile);
        mClosed = false;
        mOpened = !mLoadFailed;
        mStatus = 0;
        // The book becomes the one closeBook() looks for, even when its file is missing.
        sOpened = this;
    }

    /** lays the book out again (true: forget the layout first) */
    public void reload(boolean clearCache) {
        if (clearCache) {
            clearCache(bookItem);
        }
        // Takes the page shown before the engine reopens, so the layout resumes there. openBook
        // still prefers any pending start position.
        mPosition = getPosition();
        mStatus = STATUS_REOPEN;
        // The return code is dropped here; isLoadFailed and getStatus tell how the reopen went.
        openBook();
    }

    public void cancel() {
        if (layoutCore != null) {
            layoutCore.cancelOpen();
        }
    }

    public void release() {
        // The position is saved first, while the engine can still report the page shown.
        savePosition(0f, 0f);
        mClosed = true;
        mOpened = false;
        // Clears the current book only if it is this one, so releasing an older context leaves a
        // newer one registered.
        if (sOpened == this) {
            sOpened = null;
        }
        if (layoutCore != null) {
            layoutCore.close();
        }
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public boolean isReady() {
        // Needs both the flag from open() or openBook() and an engine that reports the book as
        // open.
        return mOpened && layoutCore != null && layoutCore.isBookOpened();
    }

    public boolean isClosed() {
        return mClosed;
    }

    public boolean isLoadFailed() {
        return mLoadFailed;
    }

    public boolean isCatalogLoaded() {
        return isReady();
    }

    /** the last page is shown */
    public boolean isReadEnd() {
        // True only on the tail page of the last chapter.
        return isReady() && !layoutCore.hasNextChap() && layoutCore.isChapTailPageCur();
    }

    public boolean isBookOver() {
        // A local book (store id 0) always counts as over. A store book counts as over only when
        // its record is ended.
        return bookItem.isEnd() || isLocal();
    }

    public boolean isLocal() {
        return bookItem.mBookID == 0;
    }

    public boolean isOnline() {
        return !isLocal();
    }

    public boolean isOfflineBook() {
        return isLocal();
    }

    public boolean isTempBook() {
        return false;
    }

    public boolean isPlugin() {
        return false;
    }

    public boolean isEpub() {
        // The extension check ignores case, so "A.EPUB" counts.
        return bookItem.mFile != null && bookItem.mFile.toLowerCase().endsWith(".epub");
    }

    public boolean isFineBook() {
        return false;
    }

    public boolean isFree() {
        return isLocal();
    }

    public boolean isFreeBook() {
        return isLocal();
    }

    public boolean getNightModeFlag() {
        return false;
    }

    public int getFixedLayoutType() {
        return 0;
    }

    public boolean isFixedLayout() {
        return getFixedLayoutType() != 0;
    }

    public boolean hasCustomLayout() {
        return false;
    }

    public boolean hasOwnLayout() {
        return hasCustomLayout();
    }

    public boolean isVLayout() {
        return false;
    }

    /** the book has its own vertical setting (isVLayout) */
    public boolean hasOwnVLayout() {
        return false;
    }

    public boolean isVerticalLayout() {
        return isVLayout();
    }

    public boolean isVerticalMode() {
        return isVLayout();
    }

    public boolean isScrollUnsupported() {
        return false;
    }

    public boolean isScreenDirectionLocked() {
        return false;
    }

    public boolean isShowIdea() {
        return true;
    }

    public boolean isTtsEnabled() {
        return true;
    }

    public boolean needCheckFonts() {
        return false;
    }

    public boolean canCopy() {
        return true;
    }

    public boolean canChangeLanguage() {
        return true;
    }

    public void refreshWidget() {
        if (layoutCore != null) {
            layoutCore.onRefreshPage(false);
        }
    }

    public void scrollTo(int x, int y) {
        refreshWidget();
    }

    // ---- chapters ----

    public int getChapterCount() {
        // 0 before any engine is set.
        return layoutCore == null ? 0 : layoutCore.getCatalogCount();
    }

    /** the 0-based chapter shown */
    public int getChapterIndex() {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            return layoutCore.getChapIndexCur();
        }
        // Without an open book, the chapter is read from the saved position, and a negative result
        // is clamped to 0.
        int chap = core.getPositionChapIndex(mPosition);
        return Math.max(chap, 0);
    }

    public int getCurrentIndex() {
        return getChapterIndex();
    }

    public int getCurrentChapterIndex() {
        return getChapterIndex();
    }

    public int getReadChapterIndex() {
        return getChapterIndex();
    }

    /** 1-based */
    public int getCurrentChapter() {
        return getChapterIndex() + 1;
    }

    /** the 1-based id of the chapter shown */
    public int getChapterId() {
        return getChapterIndex() + 1;
    }

    public int getReadChapterId() {
        return getChapterId();
    }

    public int getChapterIdByIndex(int index) {
        // Chapter ids are 1-based indexes, so index 0 has id 1.
        return index + 1;
    }

    public int getChapterId(int index) {
        return getChapterIdByIndex(index);
    }

    public int getChapterPosition() {
        return getChapterIndex();
    }

    public int getStartChapterIndex() {
        // Uses the same start-or-saved choice as openBook.
        return Math.max(core.getPositionChapIndex(mStartPosition != null ? mStartPosition : mPosition), 0);
    }

    /** the engine's chapter is the book's chapter */
    public int toChapterIndex(int engineIndex) {
        return engineIndex;
    }

    public ChapterItem getChapter(int index) {
        // Null before an engine is set. The cast expects the catalog items to be ChapterItems.
        return layoutCore == null ? null : (ChapterItem) layoutCore.getCatalogItemByPositon(index);
    }

    public String getChapterName(int index) {
        ChapterItem item = getChapter(index);
        return item == null ? null : item.getName();
    }

    public List<ChapterItem> getChapterList(boolean reload) {
        List<ChapterItem> list = new ArrayList<>();
        // Builds a fresh list from the engine's catalog on every call.
        for (int i = 0; i < getChapterCount(); i++) {
            list.add(getChapter(i));
        }
        return list;
    }

    public int getCatalogId() {
        return bookItem.mBookID;
    }

    public int getCatalogType() {
        return bookItem.mType;
    }

    public int getCatalogSize() {
        return getChapterCount();
    }

    public boolean hasNextChapter() {
        return layoutCore != null && layoutCore.hasNextChap();
    }

    public boolean hasPrevChapter() {
        return layoutCore != null && layoutCore.hasPrevChap();
    }

    public boolean hasPreviousChapter() {
        return hasPrevChapter();
    }

    public void nextChapter() {
        if (hasNextChapter()) {
            // Steps from the engine's current chapter, not from the stored position.
            layoutCore.onGotoChap(layoutCore.getChapIndexCur() + 1);
        }
    }

    public void nextChapter(int x, int y) {
        nextChapter();
    }

    public void turnNextChapter() {
        nextChapter();
    }

    public void prevChapter() {
        if (hasPrevChapter()) {
            layoutCore.onGotoChap(layoutCore.getChapIndexCur() - 1);
        }
    }

    public void turnPreviousChapter() {
        prevChapter();
    }

    public void previousChapter(int x, int y) {
        prevChapter();
    }

    public void turnNext(int x, int y) {
        if (layoutCore != null) {
            layoutCore.onNextPage(x, y);
        }
    }

    public void turnPrev(int x, int y) {
        if (layoutCore != null) {
            layoutCore.onPrevPage(x, y);
        }
    }

    // ---- position ----

    /** the position of the page shown, else the saved one */
    public String getPosition() {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            return layoutCore.getPosition();
        }
        return mPosition;
    }

    public String getReadPosition() {
        return getPosition();
    }

    public String getBookPosition() {
        return getPosition();
    }

    public String getCurrentPos() {
        return String.valueOf(getPosition());
    }

    public String getStartPos() {
        return String.valueOf(mStartPosition != null ? mStartPosition : bookItem.mReadPosition);
    }

    public void setPosition(String position) {
        mPosition = position;
    }

    public void setPosition(int chapIndex, int offset) {
        // Offset is a character offset in the chapter text, as used by jumpToPage and
        // jumpToPercent.
        mPosition = core.createPosition(chapIndex, offset, false);
    }

    /** the book opens here instead of its saved position */
    public void setStartPosition(String position) {
        mStartPosition = position;
    }

    public int getPageIndex() {
        // Falls back to the last value given to setPageIndex while no book is laid out.
        return layoutCore != null && layoutCore.isBookOpened() ? layoutCore.getPageIndexCur() : mPageIndex;
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    /** reading progress in percent */
    public int getReadProgress() {
        // The engine's fraction is truncated, not rounded, so 0.375 gives 37.
        return layoutCore == null ? 0 : (int) (layoutCore.getPositionPercent() * 100);
    }

    public void jumpToPosition(String position) {
        if (layoutCore != null) {
            layoutCore.onGotoPosition(position);
        }
    }

    /** to the page of the current chapter: near it by its share of the text, then page by page */
    public void jumpToPage(int page) {
        if (layoutCore != null) {
            int count = layoutCore.getChapPageCount(layoutCore.getChapIndexCur());
            String text = layoutCore.getChapterText(layoutCore.getChapIndexCur());
            // Example: a chapter of 9000 characters over 3 pages with page 1 gives offset 3000. A
            // negative page gives 0, and the long product keeps length times page from overflowing
            // an int.
            int offset = count <= 0 || text == null ? 0 : (int) ((long) text.length() * Math.max(0, page) / count);
            jumpToPosition(core.createPosition(layoutCore.getChapIndexCur(), offset, false));
            // The estimate can land on a nearby page, so this steps forward within the chapter and
            // then back until it reaches page. A page past the chapter's end stops at the
            // chapter's last page.
            while (layoutCore.getPageIndexCur() < page && layoutCore.hasNextPageThisChap()) {
                layoutCore.onNextPage(0, 0);
            }
            while (layoutCore.getPageIndexCur() > Math.max(page, 0)) {
                layoutCore.onPrevPage(0, 0);
            }
        }
    }

    public void seekToPage(int page) {
        jumpToPage(page);
    }

    /** to the place in the whole book, 0..1 */
    public void jumpToPercent(float percent) {
        if (layoutCore == null || getChapterCount() == 0) {
            return;
        }
        // Sums the text lengths of all chapters, then walks the chapters, subtracting each length
        // until the target falls inside one.
        long total = 0;
        for (int i = 0; i < getChapterCount(); i++) {
            total += layoutCore.getChapterText(i).length();
        }
        // percent is clamped to 0..1. Example: chapters of 100, 200 and 300 characters at 0.5 give
        // a target of 300, which leaves 200 after chapter 0 and 0 after chapter 1, so the jump is
        // to chapter 2, offset 0. At 1.0 the last chapter takes offset 300, its end.
        long target = (long) (total * Math.max(0f, Math.min(1f, percent)));
        for (int i = 0; i < getChapterCount(); i++) {
            int len = layoutCore.getChapterText(i).length();
            if (target < len || i == getChapterCount() - 1) {
                jumpToPosition(core.createPosition(i, (int) Math.min(target, len), false));
                return;
            }
            target -= len;
        }
    }

    public void seekToPercent(float percent) {
        jumpToPercent(percent);
    }

    public void saveResetPosition(String position) {
        mResetPosition = position;
    }

    public String getResetPosition() {
        return mResetPosition;
    }

    public void saveJumpBackPosition(String position) {
        mJumpBackPosition = position;
    }

    public String getJumpBackPosition() {
        return mJumpBackPosition;
    }

    /** keeps the position of the page shown with the book */
    public void savePosition(float x, float y) {
        // Nothing is saved when neither the engine nor the stored state has a position.
        String position = getPosition();
        if (position != null) {
            mPosition = position;
            bookItem.mReadPosition = position;
            // The position is written both to the in-memory record and to the database row keyed
            // by mID.
            DBAdapter.getInstance().updateReadPosition(bookItem.mID, position);
        }
    }

    public void updateProgress(float x, float y) {
        savePosition(x, y);
    }

    // ---- bookmarks ----

    public ArrayList<BookMark> getBookMarks() {
        if (mBookMarks == null) {
            // Loaded once. Later additions and deletions update this list as well as the database.
            mBookMarks = DBAdapter.getInstance().queryBookMarks(bookItem.mID);
        }
        return mBookMarks;
    }

    /** true when the page shown can take no bookmark (no page, or it has one) */
    public boolean addMarkNoPosition(String position, float x, float y) {
        // No new mark is offered when the book isn't ready, on a patch page, or when any saved
        // mark falls on the page shown.
        if (!isReady() || layoutCore.isPatchPageCur()) {
            return true;
        }
        for (BookMark mark : getBookMarks()) {
            if (layoutCore.isPositionInCurPage(mark.mPositon)) {
                return true;
            }
        }
        return false;
    }

    /** marks the page shown (or the position given) */
    public boolean addMarkAtPosition(String position, float x, float y) {
        if (!isReady()) {
            return false;
        }
        BookMark mark = new BookMark();
        mark.mBookID = bookItem.mID;
        mark.mPositon = position != null ? position : layoutCore.getPosition();
        String content = layoutCore.getPageContent();
        // The summary is the page text, cut to its first 40 characters.
        mark.mSummary = content.length() > 40 ? content.substring(0, 40) : content;
        mark.mPercent = layoutCore.getPositionPercent();
        mark.mDate = System.currentTimeMillis();
        DBAdapter.getInstance().insertBookMark(mark);
        // The new mark goes first in the cached list, after getBookMarks() loads the list if
        // needed.
        getBookMarks().add(0, mark);
        return true;
    }

    public boolean deleteBookMarks(List<BookMark> marks) {
        for (BookMark mark : marks) {
            DBAdapter.getInstance().deleteBookMark(mark.mID);
            // remove matches by equals, so a mark leaves the cache only if it equals one in the
            // list.
            getBookMarks().remove(mark);
        }
        return true;
    }

    // ---- highlights ----

    /** keeps the engine's selection as a highlight: its id, or -1 when it overlaps one */
    public long addHighlight(TwoPointF points, int color) {
        return keepSelection(color, false);
    }

    private long keepSelection(int color, boolean mayOverlap) {
        // -1 when the book isn't ready or nothing is selected.
        if (!isReady() || layoutCore.getHighlightPosition(true) == null) {
            return -1;
        }
        // Only highlights refuse to overlap; addIdea passes mayOverlap as true.
        if (!mayOverlap && layoutCore.isHighlightOverlap(0)) {
            return -1;
        }
        BookHighLight light = new BookHighLight();
        // Store books key highlights by store id and local books by record id. restoreHighlights
        // reads them back with the same choice.
        light.bookId = bookItem.mBookID != 0 ? bookItem.mBookID : bookItem.mID;
        light.positionS = layoutCore.getHighlightPosition(true);
        light.positionE = layoutCore.getHighlightPosition(false);
        light.summary = layoutCore.getHighlightContent(-1, 0);
        light.color = color;
        // style holds the creation time in ms.
        light.style = System.currentTimeMillis();
        // unique joins the store id to both positions, with nothing between the two positions. For
        // example, store id 7 with positions "s" and "e" gives "7_se", and a local book gets the
        // prefix "0_".
        light.unique = bookItem.mBookID + "_" + light.positionS + light.positionE;
        // The chapter id is 1-based, as in getChapterIdByIndex.
        light.mIdea.chapterId = layoutCore.getHighlightParagraphChapterIndex() + 1;
        light.mIdea.paragraphId = layoutCore.getHighlightParagraphID();
        light.mIdea.paragraphOffset = layoutCore.getHighlightParagraphSrcOff();
        light.mIdea.chapterName = layoutCore.getChapterNameCur();
        // light.id is returned after this insert, and addIdea uses it to read the row back.
        DBAdapter.getInstance().insertHighLight(light);
        layoutCore.addHighlightItem(light);
        // Leaves selection mode once the highlight is kept.
        layoutCore.exitHighlight();
        return light.id;
    }

    /** keeps the selection (a paragraph) with the idea; an idea is no highlight, so it may overlap one */
    public long addIdea(String note, int color) {
        long id = keepSelection(color, true);
        if (id >= 0) {
            // The new row is read back by id, then the note is stored on it and the engine's item
            // is edited.
            BookHighLight light = DBAdapter.getInstance().queryHighLightByKeyID(id);
            updateHighLightNote(light, note);
        }
        return id;
    }

    public long addHighLight(TwoPointF points, int color) {
        return addHighlight(points, color);
    }

    /** shows the highlights kept for the book */
    public void restoreHighlights() {
        if (layoutCore != null) {
            // Cleared first, so deleted or recoloured highlights don't linger in the engine.
            layoutCore.clearHighlightItems();
            for (BookHighLight light : DBAdapter.getInstance().queryHighLightsByBookID(
                    bookItem.mBookID != 0 ? bookItem.mBookID : bookItem.mID)) {
                layoutCore.addHighlightItem(light);
            }
        }
    }

    /** An idea or highlight of the book changed elsewhere (bean: it now, null when gone): the shown highlights follow the database. */
    public void updateIdea(LocalIdeaBean bean) {
        restoreHighlights();
    }

    public void updateHighlightColor(BookHighLight light, int color) {
        light.color = color;
        DBAdapter.getInstance().updateHighLight(light);
        restoreHighlights();
    }

    public void updateHighLightNote(BookHighLight light, String note) {
        light.remark = note;
        // A null or empty note clears hasRemark.
        light.hasRemark = note != null && note.length() > 0;
        DBAdapter.getInstance().updateHighLight(light);
        if (layoutCore != null) {
            // The engine's item is edited in place, with the same type passed as both the old and
            // the new type.
            layoutCore.editHighlightItem(light.id, light.getType(), light.getType());
        }
    }

    public void deleteHighLight(BookHighLight light) {
        DBAdapter.getInstance().deleteHighLight(light.id);
        restoreHighlights();
    }

    public void deleteSelection() {
        if (layoutCore != null) {
            layoutCore.exitHighlight();
        }
    }

    /** The note of one of the book's ideas was edited: a highlight's is kept with the highlight. */
    public void updateIdeaNote(LocalIdeaBean idea, String remark) {
        // Only highlights are written to the database; any other idea just gets its remark field
        // set in memory.
        if (idea instanceof BookHighLight) {
            updateHighLightNote((BookHighLight) idea, remark);
        } else if (idea != null) {
            idea.remark = remark;
        }
    }

    /** the reader's idea manager of this book (held weakly: the reader owns it) */
    private java.lang.ref.WeakReference<idea.IdeaNoteManager> ideaManagerRef;

    public void registerIdeaManager(java.lang.ref.WeakReference<idea.IdeaNoteManager> manager) {
        ideaManagerRef = manager;
    }
}
