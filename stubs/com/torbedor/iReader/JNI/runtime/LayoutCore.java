// Stand-in for the native layout/render engine (not rebuilt): a plain Java engine for plain-text
// (.txt) books. It splits a book into chapters (chapter-title lines, else one chapter) and pages
// (lines of the render size's characters), keeps the reading position, returns page and chapter
// text, finds text, keeps highlight positions, turns the pages by itself in auto scroll, draws the
// current page on the canvas it is given, and calls the callbacks the app registered (page shown,
// chapter footer, layout done). For a store book it asks the app for each chapter's fee page, for
// an encrypted (EBK3) one each chapter's DRM token, and for every text page its ad slots. A store
// book bought by the chapter has, of its book file, only the catalog: a chapter's text is the
// chapter file that the app hands over (appendChap) once the book server gave it out.
package com.torbedor.iReader.JNI.runtime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.Html;

import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.PointF;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;

public class LayoutCore extends core {
    /** message to the reader's handler: the book is laid out (divided into pages) */
    public static final int MSG_LAYOUT_FINISH = 90035;
    /** message to the reader's handler: the page's menu area (its middle) was tapped */
    public static final int MSG_MENU_AREA_CLICK = 90015;
    /** message to the reader's handler: text was selected by touch (obj: its TwoPointF) */
    public static final int MSG_TWO_POINT_SELECT = 2000;
    /** message to the reader's handler: a kept highlight was tapped (arg1: its id, obj: its Rect) */
    public static final int MSG_HIGHLIGHT_CLICK = 90011;
    /** message to the reader's handler: a paragraph's idea mark was tapped */
    public static final int MSG_IDEA_CLICK = 90024;
    /** error codes of getOpenError()/getLastError() */
    public static final int ERROR_FILE = 2;
    public static final int ERROR_EMPTY = 3;

    private static final Pattern CHAPTER_TITLE = Pattern.compile(
            "^\\s*(第[0-9０-９零〇一二三四五六七八九十百千万两]+[章节回卷集部篇].{0,30}|(chapter|CHAPTER|Chapter)\\s+[0-9IVXLC]+.{0,30})\\s*$");

    public boolean mIsAutoScrolling;

    private final List<String> mNames = new ArrayList<>();
    private final List<String> mTexts = new ArrayList<>();
    private final List<ChapterItem> mCatalog = new ArrayList<>();
    private final Map<Integer, int[]> mPageStarts = new HashMap<>();
    private final Map<Integer, List<JNIChapterPatchItem>> mFooters = new HashMap<>();
    private final List<BookHighLight> mHighlights = new ArrayList<>();
    private final BookProperty mProperty = new BookProperty();
    private ZLError mLastError = new ZLError();

    private int mChap;
    private int mPage;
    /** the character of the chapter the reading position is at; it stays when the pages are laid out again */
    private int mAnchor;
    private int mWidth;
    private int mHeight;
    private int mFontSize = 42;
    private int mInfobarFontSize = 28;
    private int mInfobarH;
    private float mLineSpacePer = 0.4f;
    private final int[] mMargin = new int[4];
    private final int[] mPadding = {32, 32, 32, 32};
    private int mBgColor = 0xFFF6F1E7;
    private String mBgImgPath;
    private boolean mUseBgImg;
    private int mFontColor = 0xFF333333;
    private int mEffectMode;
    private int mScrollSpeed;
    private boolean mKeyTouchEnabled = true;
    private int mEnableFlag = 7;
    private int mSelStart = -1;
    private int mSelEnd = -1;
    private String[] mSearchKeywords;
    private JNIAdItem[] mPageAds;

    private JNIEventCallback mEventCallback;
    private JNITokenLoader mTokenLoader;
    private JNIChapterPatchLoadCallback mPatchCallback;
    private JNIChapterGraphKeywordCallback mKeywordCallback;
    private HighLighter mHighLighter;
    private MainView mMainView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LayoutCore() {
    }

    // ---- opening ----

    /**
     * Reads a plain-text book (UTF-8, else GBK) and opens it at the position (null: the start).
     * False on failure, with the reason in getOpenError().
     */
    public boolean openBook(String path, String position) {
        close();
        mOpenError = new ZLError();
        String text = readText(path, mOpenError);
        if (text == null) {
            return false;
        }
        splitChapters(text, new File(path).getName());
        for (int chap = 0; isSerialBook() && chap < mTexts.size(); chap++) {
            mTexts.set(chap, "");
        }
        mProperty.mBookName = new File(path).getName();
        mBookOpened = true;
        int[] pos = parsePosition(position);
        gotoOffset(pos == null ? 0 : pos[0], pos == null ? 0 : pos[1], -1);
        notifyApp(MSG_LAYOUT_FINISH, 0, 0);
        return true;
    }

    /** adds a chapter file at the end of the book; a serial store book's chapter file ("N.zycp") is its chapter N */
    public boolean appendChap(String path, int bookType, ZLError error) {
        String text = readText(path, error == null ? new ZLError() : error);
        if (text == null) {
            mLastError = error;
            return false;
        }
        int chap = isSerialBook() ? serialChapter(path) : -1;
        if (chap >= 0 && chap < mTexts.size()) {
            mTexts.set(chap, text);
            mPageStarts.remove(chap);
            return true;
        }
        mNames.add(new File(path).getName());
        mTexts.add(text);
        return true;
    }

    private static String readText(String path, ZLError error) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            error.set(ERROR_FILE, "no file: " + path);
            return null;
        }
        byte[] bytes;
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                bytes = out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            error.set(ERROR_FILE, e.toString());
            return null;
        }
        String text;
        try {
            text = Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            text = new String(bytes, Charset.forName("GBK"));
        }
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        text = text.replace("\r\n", "\n").replace('\r', '\n');
        if (text.trim().isEmpty()) {
            error.set(ERROR_EMPTY, "empty book: " + path);
            return null;
        }
        return text;
    }

    /** A chapter starts at each title line; text before the first title is a chapter of its own. */
    private void splitChapters(String text, String bookName) {
        String[] lines = text.split("\n", -1);
        StringBuilder chapter = new StringBuilder();
        String name = null;
        for (String line : lines) {
            if (CHAPTER_TITLE.matcher(line).matches()) {
                addChapter(name, chapter);
                name = line.trim();
                chapter.setLength(0);
            }
            chapter.append(line).append('\n');
        }
        addChapter(name, chapter);
        if (mTexts.isEmpty()) {
            mNames.add(bookName);
            mTexts.add(text);
        }
        if (mNames.get(0) == null) {
            mNames.set(0, bookName);
        }
    }

    private void addChapter(String name, StringBuilder chapter) {
        if (chapter.toString().trim().length() > 0) {
            mNames.add(name);
            mTexts.add(chapter.toString());
        }
    }

    public void cancelOpen() {
    }

    public void close() {
        mBookOpened = false;
        mNames.clear();
        mTexts.clear();
        mPageStarts.clear();
        mFooters.clear();
        mFeeHtml.clear();
        mFeePending.clear();
        mTokens.clear();
        mTokensAsked.clear();
        mChapsAsked.clear();
        mChap = 0;
        mPage = 0;
        mAnchor = 0;
        mSelStart = mSelEnd = -1;
        mSelecting = false;
        mPageAds = null;
    }

    public MainView createMainView(Context context) {
        mMainView = new MainView(context, this);
        return mMainView;
    }

    // ---- pagination ----

    private int columns() {
        int w = (mWidth > 0 ? mWidth : 1080) - mMargin[0] - mMargin[2] - mPadding[0] - mPadding[2];
        return Math.max(1, w / Math.max(1, mFontSize));
    }

    private int rows() {
        int h = (mHeight > 0 ? mHeight : 1920) - mMargin[1] - mMargin[3] - mPadding[1] - mPadding[3] - 2 * mInfobarH;
        return Math.max(1, (int) (h / lineHeight()));
    }

    /**
     * start offsets of the display lines of a text: a line ends at a newline or when it is full,
     * a CJK character taking the text size in width, any other 0.55 of it (columns() is a line of CJK)
     */
    private List<Integer> lineStarts(String text) {
        List<Integer> starts = new ArrayList<>();
        int room = columns() * 20;
        int i = 0;
        while (i < text.length()) {
            starts.add(i);
            int used = 0;
            int j = i;
            while (j < text.length() && text.charAt(j) != '\n') {
                used += text.charAt(j) >= 0x2E80 ? 20 : 11;
                if (used > room && j > i) {
                    break;
                }
                j++;
            }
            i = j < text.length() && text.charAt(j) == '\n' ? j + 1 : j;
        }
        if (starts.isEmpty()) {
            starts.add(0);
        }
        return starts;
    }

    private int[] pageStarts(int chap) {
        int[] starts = mPageStarts.get(chap);
        if (starts == null) {
            List<Integer> lines = lineStarts(mTexts.get(chap));
            int rows = rows();
            starts = new int[(lines.size() + rows - 1) / rows];
            for (int p = 0; p < starts.length; p++) {
                starts[p] = lines.get(p * rows);
            }
            mPageStarts.put(chap, starts);
        }
        return starts;
    }

    /** the items the app shows after the chapter's text (asked once per layout) */
    private List<JNIChapterPatchItem> footer(int chap) {
        String fee = feeHtml(chap);
        if (fee != null) {
            return java.util.Collections.singletonList(new JNIChapterPatchItem("fee", "fee", fee.getBytes(Charset.forName("UTF-8"))));
        }
        List<JNIChapterPatchItem> items = mFooters.get(chap);
        if (items == null) {
            items = mPatchCallback == null ? null : mPatchCallback.loadChapterFooter(chap);
            if (items == null) {
                items = new ArrayList<>();
            }
            mFooters.put(chap, items);
        }
        return items;
    }

    /** a chapter shown as its fee page has no text pages: the page is its only (footer) page */
    private int textPageCount(int chap) {
        return feeHtml(chap) != null ? 0 : pageStarts(chap).length;
    }

    /** text pages plus one page for the chapter footer, when there is one */
    public int getChapPageCount(int chap) {
        if (chap < 0 || chap >= mTexts.size()) {
            return 0;
        }
        return textPageCount(chap) + (footer(chap).isEmpty() ? 0 : 1);
    }

    private int pageStart() {
        int[] starts = pageStarts(mChap);
        return mPage < starts.length ? starts[mPage] : mTexts.get(mChap).length();
    }

    private int pageEnd() {
        int[] starts = pageStarts(mChap);
        return mPage + 1 < starts.length ? starts[mPage + 1] : mTexts.get(mChap).length();
    }

    private void relayout() {
        if (!mBookOpened) {
            return;
        }
        mPageStarts.clear();
        gotoOffset(mChap, mAnchor, mPage);
        notifyApp(MSG_LAYOUT_FINISH, 0, 0);
    }

    private void gotoOffset(int chap, int offset, int oldPage) {
        if (mTexts.isEmpty()) {
            return;
        }
        mChap = Math.max(0, Math.min(chap, mTexts.size() - 1));
        int[] starts = pageStarts(mChap);
        int page = 0;
        while (page + 1 < starts.length && starts[page + 1] <= offset) {
            page++;
        }
        showPage(page, oldPage, Math.max(0, offset));
    }

    private void showPage(int page, int oldPage) {
        showPage(page, oldPage, -1);
    }

    /** anchor: the character the reading position is at (-1: the page's first) */
    private void showPage(int page, int oldPage, int anchor) {
        int old = mPage;
        mPage = page;
        mAnchor = anchor >= 0 ? anchor : pageStart();
        footer(mChap);
        checkToken(mChap);
        if (isMissingChap(mChap) && feeHtml(mChap) == null && !mFeePending.contains(mChap) && mChapsAsked.add(mChap)) {
            notifyApp(MSG_NEED_CHAPTER, mProperty.mBookId, mChap);
        }
        mPageAds = loadPageAds();
        if (mEventCallback != null) {
            mEventCallback.onPageEventChange(JNIEventCallback.EventType.EventTypeShow.value, mPage, mPage - old,
                    oldPage, mEffectMode);
        }
        refresh();
    }

    private void notifyApp(int what, int arg1, int arg2) {
        Handler handler = APP.getCurrHandler();
        if (handler != null) {
            handler.obtainMessage(what, arg1, arg2).sendToTarget();
        }
    }

    private void refresh() {
        if (mMainView != null) {
            mMainView.postInvalidate();
        }
    }

    public void onSurfaceChange(int width, int height) {
        if (width != mWidth || height != mHeight) {
            mWidth = width;
            mHeight = height;
            if (mHighLighter != null) {
                mHighLighter.setCurrentWidth(width, height);
            }
            relayout();
        }
    }

    public void applyConfigChange() {
        relayout();
    }

    public void onRefreshPage(boolean relayout) {
        if (relayout) {
            relayout();
        } else {
            refresh();
        }
    }

    public void onRefreshInfobar() {
        refresh();
    }

    // ---- navigation ----

    public boolean onNextPage(int x, int y) {
        if (!mBookOpened) {
            return false;
        }
        if (mPage + 1 < getChapPageCount(mChap)) {
            showPage(mPage + 1, mPage);
            return true;
        }
        if (mChap + 1 < mTexts.size()) {
            mChap++;
            showPage(0, -1);
            return true;
        }
        return false;
    }

    public boolean onPrevPage(int x, int y) {
        if (!mBookOpened) {
            return false;
        }
        if (mPage > 0) {
            showPage(mPage - 1, mPage);
            return true;
        }
        if (mChap > 0) {
            mChap--;
            showPage(getChapPageCount(mChap) - 1, -1);
            return true;
        }
        return false;
    }

    public void onGotoChap(int chap) {
        if (mBookOpened) {
            gotoOffset(chap, 0, -1);
        }
    }

    public void onGotoPosition(String position) {
        int[] p = parsePosition(position);
        if (mBookOpened && p != null) {
            gotoOffset(p[0], p[1], -1);
        }
    }

    public void openPosition(String position, boolean bookReady) {
        onGotoPosition(position);
    }

    public boolean hasNextChap() {
        return mChap + 1 < mTexts.size();
    }

    public boolean hasPrevChap() {
        return mChap > 0;
    }

    public boolean hasPrevPage() {
        return mPage > 0 || mChap > 0;
    }

    public boolean hasNextPageThisChap() {
        return mPage + 1 < getChapPageCount(mChap);
    }

    /** left third: previous page, right third: next page; the middle tells the app (its menu) */
    public boolean onSingleTap(int x, int y) {
        if (tapIdeaMark(x, y) || tapHighlight(x, y) || tapFeeLink(y)) {
            return true;
        }
        int w = mWidth > 0 ? mWidth : 1080;
        if (mIsAutoScrolling) {
            // while the pages scroll by themselves a tap anywhere is for the app (its auto-scroll panel)
            notifyApp(MSG_MENU_AREA_CLICK, 0, 0);
        } else if (x < w / 3) {
            onPrevPage(x, y);
        } else if (x > w * 2 / 3) {
            onNextPage(x, y);
        } else {
            notifyApp(MSG_MENU_AREA_CLICK, 0, 0);
        }
        return true;
    }

    public boolean onFliping(int x1, int y1, int x2, int y2, float velocityX, float velocityY) {
        if (Math.abs(x2 - x1) < Math.abs(y2 - y1)) {
            return false;
        }
        return x2 < x1 ? onNextPage(x2, y2) : onPrevPage(x2, y2);
    }

    public boolean onScroll(int x1, int y1, int x2, int y2, float distanceX, float distanceY) {
        return false;
    }

    /** the app's key codes (1 previous, 2 next page) page on the key going down (action 0); both actions are used */
    public boolean onKey(int keyCode, int action) {
        if (!mKeyTouchEnabled || (keyCode != Util.JNI_KEY_PREV && keyCode != Util.JNI_KEY_NEXT)) {
            return false;
        }
        if (action == 0) {
            if (keyCode == Util.JNI_KEY_PREV) {
                onPrevPage(0, 0);
            } else {
                onNextPage(0, 0);
            }
        }
        return true;
    }

    /**
     * while a long press's selection is held (actions: 0 down, 1 up, 2 move, 3 cancel): a move drags
     * its end to the character under the finger; the lift tells the app the selection (message 2000)
     */
    public boolean onTouchEventBeforeGST(int x, int y, int x1, int y1, int action) {
        if (!mSelecting || !mBookOpened) {
            return false;
        }
        if (action == 2) {
            int c = charAt(x, y, true);
            mSelStart = Math.min(mWordStart, c);
            mSelEnd = Math.max(mWordEnd, c + 1);
            refresh();
        } else if (action == 1) {
            mSelecting = false;
            TwoPointF points = selectionPoints();
            Handler handler = APP.getCurrHandler();
            if (handler != null && points != null) {
                handler.obtainMessage(MSG_TWO_POINT_SELECT, points).sendToTarget();
            }
        } else if (action == 3) {
            mSelecting = false;
            exitHighlight();
        }
        return true;
    }

    public void onTouchEventAfterGST(int x, int y, int x1, int y1, int action) {
    }

    public boolean onTwoFingerPress(int x1, int y1, int x2, int y2) {
        return false;
    }

    /**
     * selects the word (a run of letters and digits, or one CJK character) under the point; until
     * the finger lifts, moves drag the selection (onTouchEventBeforeGST)
     */
    public boolean onLongPress(int x, int y) {
        if (!mBookOpened || isPatchPageCur()) {
            return false;
        }
        int c = charAt(x, y, false);
        if (c < 0) {
            return false;
        }
        String text = mTexts.get(mChap);
        mSelStart = c;
        mSelEnd = c + 1;
        while (isWordChar(text, mSelStart - 1) && isWordChar(text, c) && mSelStart > pageStart()) {
            mSelStart--;
        }
        while (isWordChar(text, mSelEnd) && isWordChar(text, c) && mSelEnd < pageEnd()) {
            mSelEnd++;
        }
        mWordStart = mSelStart;
        mWordEnd = mSelEnd;
        mSelecting = true;
        refresh();
        return true;
    }

    /** the selection's word at the long press: a drag keeps it selected */
    private int mWordStart;
    private int mWordEnd;
    private boolean mSelecting;
    private final Paint mMeasure = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static boolean isWordChar(String text, int i) {
        return i >= 0 && i < text.length() && text.charAt(i) < 0x2E80 && Character.isLetterOrDigit(text.charAt(i));
    }

    private float lineHeight() {
        return mFontSize * (1 + mLineSpacePer);
    }

    private int textTop() {
        return mMargin[1] + mPadding[1] + mInfobarH;
    }

    /** the x of a character of a drawn line, measured as the line is drawn */
    private float xOf(String line, int index) {
        mMeasure.setTextSize(mFontSize);
        return mMargin[0] + mPadding[0] + mMeasure.measureText(line, 0, Math.max(0, Math.min(index, line.length())));
    }

    /** the current page's display lines: [start, end] in the page's text, without the newline */
    private List<int[]> pageLines(String page) {
        List<int[]> result = new ArrayList<>();
        List<Integer> lines = lineStarts(page);
        for (int i = 0; i < lines.size(); i++) {
            int e = i + 1 < lines.size() ? lines.get(i + 1) : page.length();
            result.add(new int[]{lines.get(i), e > lines.get(i) && page.charAt(e - 1) == '\n' ? e - 1 : e});
        }
        return result;
    }

    /** the chapter offset of the page's character under the point; clamp: the nearest one, else -1 off the text */
    private int charAt(int x, int y, boolean clamp) {
        String page = mTexts.get(mChap).substring(pageStart(), pageEnd());
        List<int[]> lines = pageLines(page);
        int row = (int) Math.floor((y - textTop()) / lineHeight());
        if (clamp) {
            row = Math.max(0, Math.min(row, lines.size() - 1));
        } else if (row < 0 || row >= lines.size()) {
            return -1;
        }
        int[] line = lines.get(row);
        String chars = page.substring(line[0], line[1]);
        for (int k = 0; k < chars.length(); k++) {
            if (x < xOf(chars, k + 1)) {
                return k == 0 && x < xOf(chars, 0) && !clamp ? -1 : pageStart() + line[0] + k;
            }
        }
        return clamp && chars.length() > 0 ? pageStart() + line[1] - 1 : -1;
    }

    /** the selection's ends on the screen: the top left of its first character, the bottom right of its last */
    private TwoPointF selectionPoints() {
        return pointsOf(mSelStart, mSelEnd);
    }

    private TwoPointF pointsOf(int start, int end) {
        String page = mTexts.get(mChap).substring(pageStart(), pageEnd());
        List<int[]> lines = pageLines(page);
        TwoPointF points = new TwoPointF();
        for (int row = 0; row < lines.size(); row++) {
            int[] line = lines.get(row);
            String chars = page.substring(line[0], line[1]);
            int s = start - pageStart() - line[0];
            int e = end - pageStart() - line[0];
            if (points.mPoint1 == null && s >= 0 && s <= chars.length()) {
                points.mPoint1 = new PointF(xOf(chars, s), textTop() + row * lineHeight());
            }
            if (e >= 0 && e <= chars.length()) {
                points.mPoint2 = new PointF(xOf(chars, e), textTop() + (row + 1) * lineHeight());
            }
        }
        return points.mPoint1 == null || points.mPoint2 == null ? null : points;
    }

    // ---- auto scroll ----

    /** message to the reader's handler: auto scroll ended (at the book's end) */
    public static final int MSG_AUTO_SCROLL_END = 90022;

    private Handler mScrollHandler;
    private boolean mScrollSuspended;
    /** auto scroll: the next page comes after the scroll speed's time (1 fastest .. 100 slowest, 0.1 s a step) */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (!mIsAutoScrolling || mScrollSuspended || !mBookOpened) {
                return;
            }
            if (onNextPage(0, 0)) {
                scheduleScroll();
            } else {
                notifyApp(MSG_AUTO_SCROLL_END, 0, 0);
            }
        }
    };

    private void scheduleScroll() {
        if (mScrollHandler == null) {
            mScrollHandler = new Handler(android.os.Looper.getMainLooper());
        }
        mScrollHandler.removeCallbacks(mScrollStep);
        if (mIsAutoScrolling && !mScrollSuspended) {
            mScrollHandler.postDelayed(mScrollStep, (mScrollSpeed > 0 ? mScrollSpeed : 50) * 100L);
        }
    }

    public void onTryStartAutoScroll() {
        if (!mBookOpened) {
            return;
        }
        mIsAutoScrolling = true;
        mScrollSuspended = false;
        scheduleScroll();
    }

    public void onStopAutoScroll() {
        mIsAutoScrolling = false;
        scheduleScroll();
    }

    public void onSuspendAutoScroll() {
        mScrollSuspended = true;
        scheduleScroll();
    }

    public void onResumeAutoScroll() {
        mScrollSuspended = false;
        scheduleScroll();
    }

    public void reloadScrollEffect() {
        refresh();
    }

    public void reloadTurnEffect() {
        refresh();
    }

    // ---- position and state ----

    public String getPosition() {
        return mBookOpened ? createPosition(mChap, mAnchor, false) : null;
    }

    public int getChapIndexCur() {
        return mChap;
    }

    public int getPageIndexCur() {
        return mPage;
    }

    public int getChapSubPageIndexCur() {
        return mPage;
    }

    public int getPageMinChapterIndex() {
        return mChap;
    }

    public int getPageMaxChapterIndex() {
        return mChap;
    }

    public float getPageMinPercentInChapter() {
        return mBookOpened ? (float) pageStart() / Math.max(1, mTexts.get(mChap).length()) : 0f;
    }

    public float getPageMaxPercentInChapter() {
        return mBookOpened ? (float) pageEnd() / Math.max(1, mTexts.get(mChap).length()) : 0f;
    }

    public String getPageMinPosition() {
        return mBookOpened ? createPosition(mChap, pageStart(), false) : null;
    }

    public String getPageMaxPosition() {
        return mBookOpened ? createPosition(mChap, pageEnd(), false) : null;
    }

    /** the share of the book's characters before the current page, 0..1 */
    public float getPositionPercent() {
        if (!mBookOpened) {
            return 0f;
        }
        long before = pageStart();
        long total = 0;
        for (int i = 0; i < mTexts.size(); i++) {
            total += mTexts.get(i).length();
            if (i < mChap) {
                before += mTexts.get(i).length();
            }
        }
        return (float) before / Math.max(1, total);
    }

    public boolean isPositionInCurPage(String position) {
        int[] p = parsePosition(position);
        return mBookOpened && p != null && p[0] == mChap && !isPatchPageCur()
                && p[1] >= pageStart() && (p[1] < pageEnd() || p[1] == pageStart());
    }

    public boolean isChapTailPageCur() {
        return mBookOpened && mPage == getChapPageCount(mChap) - 1;
    }

    public boolean isPatchPageCur() {
        return mBookOpened && mPage >= textPageCount(mChap);
    }

    public boolean isOnlyContainChapterPatchCur() {
        return isPatchPageCur();
    }

    public boolean isHtmlFeePageCur() {
        return mBookOpened && feeHtml(mChap) != null;
    }

    public boolean isTempChapterCur() {
        return false;
    }

    public boolean isCurtPageSupportWriteIdea() {
        return mBookOpened && !isPatchPageCur();
    }

    /** a serial store book's chapter is missing until its chapter file is handed over */
    public boolean isMissingChap(int chap) {
        return chap < 0 || chap >= mTexts.size() || isSerialBook() && mTexts.get(chap).isEmpty();
    }

    /** a missing chapter whose fee page or file the app was asked for and has not answered yet */
    public boolean isChapLoading(int chap) {
        return isMissingChap(chap) && (mFeePending.contains(chap) || mChapsAsked.contains(chap));
    }

    public int getcurrentEffectMode() {
        return mEffectMode;
    }

    /** the reader's setting: 1 traditional characters, 0 the book's own */
    public int getLanguageMode() {
        return ConfigMgr.getInstance().getReadConfig().mLanguage ? 1 : 0;
    }

    public ZLError getLastError() {
        return mLastError;
    }

    public BookProperty getBookInfo() {
        return mProperty;
    }

    public BookProperty getBookProperty() {
        return mProperty;
    }

    /** Plain books need no chapter token, so none expires. */
    public long getTokenExpireTime(int chap) {
        return 0;
    }

    /** all fonts are drawn with the system typeface */
    public String[] getUnSupportFonts() {
        return null;
    }

    // ---- text ----

    public String getPageContent() {
        if (!mBookOpened) {
            return "";
        }
        if (!mTokens.contains(mChap) && isDrmBook()) {
            return "";
        }
        if (isPatchPageCur()) {
            StringBuilder sb = new StringBuilder();
            for (JNIChapterPatchItem item : footer(mChap)) {
                if (item.html != null) {
                    // an image of the HTML is no text: its object character is not drawn
                    sb.append(Html.fromHtml(new String(item.html, Charset.forName("UTF-8"))).toString().replace("\uFFFC", "")).append('\n');
                }
            }
            return sb.toString();
        }
        return mTexts.get(mChap).substring(pageStart(), pageEnd());
    }

    public String getChapterNameCur() {
        return mBookOpened ? mNames.get(mChap) : null;
    }

    public String getChapterText(int chap) {
        return chap >= 0 && chap < mTexts.size() ? mTexts.get(chap) : null;
    }

    /** finds the text in the whole book: the position of each match */
    public List<String> search(String keyword) {
        List<String> found = new ArrayList<>();
        if (keyword == null || keyword.isEmpty()) {
            return found;
        }
        for (int chap = 0; chap < mTexts.size(); chap++) {
            String text = mTexts.get(chap);
            for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
                found.add(createPosition(chap, i, false));
            }
        }
        return found;
    }

    public void enterSearchHighlight(String[] keywords) {
        mSearchKeywords = keywords;
        refresh();
    }

    public void exitSearchHighlight() {
        mSearchKeywords = null;
        refresh();
    }

    /** the word segmenter finds one word in the text (a dictionary can look it up), not a sentence */
    public boolean isStringParticiple(String text) {
        return text != null && !text.trim().isEmpty() && text.trim().split("[\\s\\p{Punct}，。！？；：、]+").length == 1;
    }

    // ---- catalog ----

    public void clearCatalogList() {
        mCatalog.clear();
    }

    public void addCatalogStart(int catalogId, int size) {
        mCatalog.clear();
    }

    public void addCatalogItem(String name, int wordCount, int chapIndex, int editVersion, boolean deleted) {
        mCatalog.add(new ChapterItem(chapIndex, name));
    }

    public void addCatalogData(int chapIndex, int level, String[] files, int[] words, int[] sizes) {
    }

    public void addCatalogOver() {
    }

    public void setCatalogStatus(boolean complete) {
    }

    public void setCatalogUpdated() {
    }

    public void setNetMaxChapterIndex(int index) {
    }

    public int getCatalogCount() {
        return mCatalog.isEmpty() ? mTexts.size() : mCatalog.size();
    }

    public Object getCatalogItemByPositon(int index) {
        if (!mCatalog.isEmpty()) {
            return index >= 0 && index < mCatalog.size() ? mCatalog.get(index) : null;
        }
        return index >= 0 && index < mNames.size() ? new ChapterItem(index, mNames.get(index)) : null;
    }

    public Object getCatalogItemCur() {
        return getCatalogItemByPositon(mChap);
    }

    /** the catalog entry of the chapter: the last one starting at or before it (-1: none); in a plain book, the chapter */
    public int getChapterCatalogIndex(int chap) {
        if (mCatalog.isEmpty()) {
            return chap;
        }
        int index = -1;
        for (int i = 0; i < mCatalog.size() && mCatalog.get(i).getId() <= chap; i++) {
            index = i;
        }
        return index;
    }

    /** the first chapter of a catalog entry (-1: the current chapter's entry) */
    private int catalogFirstChap(int catalogIndex) {
        int index = catalogIndex < 0 ? getChapterCatalogIndex(mChap) : catalogIndex;
        return mCatalog.isEmpty() || index < 0 || index >= mCatalog.size() ? index : mCatalog.get(index).getId();
    }

    /** the chapters of a catalog entry: up to the next entry's first one */
    public int getChapterCountByCatalogIndexThreadSafety(int catalogIndex) {
        int index = catalogIndex < 0 ? getChapterCatalogIndex(mChap) : catalogIndex;
        if (mCatalog.isEmpty() || index < 0 || index >= mCatalog.size()) {
            return 1;
        }
        int end = index + 1 < mCatalog.size() ? mCatalog.get(index + 1).getId() : Math.max(mTexts.size(), mCatalog.get(index).getId() + 1);
        return end - mCatalog.get(index).getId();
    }

    public boolean isCatalogFirstThreadSafety(int catalogIndex, int chapIndex) {
        return getChapterSubIndexThreadSafety(catalogIndex, chapIndex) == 0;
    }

    public boolean isCatalogTailThreadSafety(int catalogIndex, int chapIndex) {
        return getChapterSubIndexThreadSafety(catalogIndex, chapIndex) == getChapterCountByCatalogIndexThreadSafety(catalogIndex) - 1;
    }

    public int getChapterSubIndexThreadSafety(int catalogIndex, int chapIndex) {
        return chapIndex - catalogFirstChap(catalogIndex);
    }

    /** a chapter the app could not hand over is asked for again when it is shown again; read-aloud hears of it */
    public void notifyDownLoadChapFinish(boolean success) {
        if (success) {
            refresh();
        } else {
            mChapsAsked.clear();
        }
        notifyApp(MSG_TEXT_CHANGED, 0, 0);
    }

    /** asks the app again for the fee pages of the chapters (null: of all) */
    public void reloadFeeHtml(int[] chapIndexes) {
        if (chapIndexes == null) {
            mFeeHtml.clear();
        } else {
            for (int chap : chapIndexes) {
                mFeeHtml.remove(chap);
            }
        }
        if (mBookOpened) {
            showPage(Math.max(0, Math.min(mPage, getChapPageCount(mChap) - 1)), mPage);
            notifyApp(MSG_TEXT_CHANGED, 0, 0);
        }
    }

    // ---- chapter footer and ads ----

    public void setChapterPatchLoadCallback(JNIChapterPatchLoadCallback callback) {
        mPatchCallback = callback;
    }

    /** asks the app again for the footers of the current chapter and its neighbours */
    public void reloadChapterPatchItem(boolean all) {
        if (all) {
            mFooters.clear();
        } else {
            mFooters.remove(mChap - 1);
            mFooters.remove(mChap);
            mFooters.remove(mChap + 1);
        }
        if (mBookOpened) {
            footer(mChap);
            mPage = Math.min(mPage, getChapPageCount(mChap) - 1);
            refresh();
        }
    }

    public void removeCurtPatchPage() {
        if (isPatchPageCur()) {
            mFooters.put(mChap, new ArrayList<JNIChapterPatchItem>());
            showPage(textPageCount(mChap) - 1, mPage);
        }
    }

    public void insertAdItemInCurtPage(JNIAdItem[] items) {
        mPageAds = items;
    }

    public JNIAdItem[] getCurtPageAdList() {
        return mPageAds;
    }

    /** the ads laid on the page (this engine keeps the current page's only) */
    public JNIAdItem[] getPageAdList(int type) {
        return mPageAds;
    }

    public int getLashAdTypeCur() {
        return -1;
    }

    // ---- highlights ----

    public void addHighlightItem(BookHighLight highLight) {
        mHighlights.add(highLight);
        refresh();
    }

    public void editHighlightItem(long id, int oldType, int newType) {
        refresh();
    }

    public void clearHighlightItems() {
        mHighlights.clear();
        refresh();
    }

    /** the selected text; (-1, 0) asks for the whole selection */
    public String getHighlightContent(int start, int length) {
        if (mSelStart < 0) {
            return "";
        }
        return mTexts.get(mChap).substring(mSelStart, mSelEnd);
    }

    public String getHighlightPosition(boolean start) {
        return mSelStart < 0 ? null : createPosition(mChap, start ? mSelStart : mSelEnd, false);
    }

    public int getHighlightParagraphChapterIndex() {
        return mChap;
    }

    /** the 0-based paragraph (newline-separated) of the selection's start */
    public int getHighlightParagraphID() {
        return mSelStart < 0 ? -1 : paragraphOf(mTexts.get(mChap), mSelStart);
    }

    /** the 0-based paragraph of the text that holds the offset: the newlines before it */
    private static int paragraphOf(String text, int offset) {
        int para = 0;
        for (int i = text.indexOf('\n'); i >= 0 && i < offset; i = text.indexOf('\n', i + 1)) {
            para++;
        }
        return para;
    }

    /** the offset of the 0-based paragraph's first character, -1 when the text has fewer */
    private static int paragraphStart(String text, int paragraph) {
        int start = 0;
        for (int p = 0; p < paragraph && start >= 0; p++) {
            start = text.indexOf('\n', start);
            start = start < 0 ? -1 : start + 1;
        }
        return start;
    }

    public int getHighlightParagraphSrcOff() {
        if (mSelStart < 0) {
            return 0;
        }
        return mSelStart - (mTexts.get(mChap).lastIndexOf('\n', mSelStart - 1) + 1);
    }

    /** selects the paragraph of the current chapter; a negative id clears the selection */
    public void highlightParagraph(int paragraphId) {
        mSelStart = mSelEnd = -1;
        String text = mTexts.isEmpty() ? "" : mTexts.get(mChap);
        int start = paragraphStart(text, paragraphId);
        if (paragraphId >= 0 && start >= 0 && start < text.length()) {
            int end = text.indexOf('\n', start);
            mSelStart = start;
            mSelEnd = end < 0 ? text.length() : end;
        }
        refresh();
    }

    /** the position of a paragraph's character, for listening */
    public String getTwsParaPosition(int chap, long offset, int paraIndex) {
        if (chap < 0 || chap >= mTexts.size()) {
            return null;
        }
        int start = paragraphStart(mTexts.get(chap), paraIndex);
        return start < 0 ? null : createPosition(chap, (int) (start + offset), false);
    }

    public boolean isHighlightOverlap(int which) {
        for (BookHighLight light : mHighlights) {
            int[] s = parsePosition(light.positionS);
            int[] e = parsePosition(light.positionE);
            if (s != null && e != null && s[0] == mChap && mSelStart < e[1] && mSelEnd > s[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * the idea marks of the page: after the last line of each paragraph that has ideas, the number
     * of them; each {paragraph, left, top, right, bottom, count}
     */
    private List<float[]> ideaMarks() {
        List<float[]> marks = new ArrayList<>();
        if (!mBookOpened || isPatchPageCur() || mHighLighter == null) {
            return marks;
        }
        String text = mTexts.get(mChap);
        String page = text.substring(pageStart(), pageEnd());
        List<int[]> lines = pageLines(page);
        for (int row = 0; row < lines.size(); row++) {
            int[] line = lines.get(row);
            if (line[1] >= page.length() || page.charAt(line[1]) != '\n') {
                continue;
            }
            int paragraph = paragraphOf(text, pageStart() + line[1]);
            int count = mHighLighter.getParagraphIdeaCount(mChap + 1, paragraph);
            if (count > 0) {
                float x = xOf(page.substring(line[0], line[1]), line[1] - line[0]) + mFontSize / 4f;
                float bottom = textTop() + (row + 1) * lineHeight() + mFontSize * 0.25f;
                marks.add(new float[]{paragraph, x, bottom - mFontSize * 1.25f, x + mFontSize, bottom, count});
            }
        }
        return marks;
    }

    /**
     * a tap on an idea mark: as the native engine does, its place goes into the app's selectRect, and
     * the app is told the paragraph (message 90024: arg1 the paragraph, arg2 -3 a paragraph group,
     * obj.x the chapter)
     */
    private boolean tapIdeaMark(int x, int y) {
        for (float[] mark : ideaMarks()) {
            if (x >= mark[1] && x <= mark[3] && y >= mark[2] && y <= mark[4]) {
                Rect rect = new Rect((int) mark[1], (int) mark[2], (int) mark[3], (int) mark[4]);
                try {
                    mEventCallback.getClass().getField("selectRect").set(mEventCallback, rect);
                } catch (Exception e) {
                    return false;
                }
                JNIMessageInts chapter = new JNIMessageInts();
                chapter.x = mChap;
                Handler handler = APP.getCurrHandler();
                if (handler != null) {
                    handler.obtainMessage(MSG_IDEA_CLICK, (int) mark[0], -3, chapter).sendToTarget();
                }
                return true;
            }
        }
        return false;
    }

    /** a tap on a kept highlight tells the app its key and place (message 90011, obj: its Rect) */
    private boolean tapHighlight(int x, int y) {
        int c = mBookOpened && !isPatchPageCur() ? charAt(x, y, false) : -1;
        for (int i = mHighlights.size() - 1; c >= 0 && i >= 0; i--) {
            BookHighLight light = mHighlights.get(i);
            int[] s = parsePosition(light.positionS);
            int[] e = parsePosition(light.positionE);
            if (s != null && e != null && s[0] == mChap && c >= s[1] && c < e[1]) {
                TwoPointF points = pointsOf(Math.max(s[1], pageStart()), Math.min(e[1], pageEnd()));
                Handler handler = APP.getCurrHandler();
                if (points != null && handler != null) {
                    Rect rect = new Rect((int) points.mPoint1.x, (int) points.mPoint1.y, (int) points.mPoint2.x, (int) points.mPoint2.y);
                    handler.obtainMessage(MSG_HIGHLIGHT_CLICK, (int) light.id, 0, rect).sendToTarget();
                    return true;
                }
            }
        }
        return false;
    }

    public void exitHighlight() {
        mSelStart = mSelEnd = -1;
        refresh();
    }

    // ---- graph keywords ----

    public void setChapterGraphKeywordCallback(JNIChapterGraphKeywordCallback callback) {
        mKeywordCallback = callback;
    }

    public void setOpenGraphKeywordMode(boolean open) {
        refresh();
    }

    public void refreshGraphKeywordHighLight() {
        refresh();
    }

    /** the keyword of the current chapter at this index */
    public String getGraphKeywordContent(int index) {
        List<String> keywords = mKeywordCallback == null ? null : mKeywordCallback.loadChapterGraphKeyword(mChap);
        return keywords != null && index >= 0 && index < keywords.size() ? keywords.get(index) : null;
    }

    // ---- callbacks and config ----

    public void setEventCallback(JNIEventCallback callback) {
        mEventCallback = callback;
    }

    public void setTokenLoader(JNITokenLoader loader) {
        mTokenLoader = loader;
    }

    public void setCoreDrawCallback(HighLighter highLighter) {
        mHighLighter = highLighter;
        if (highLighter != null) {
            highLighter.setCore(this);
        }
    }

    public void setConfigFontSize(int size) {
        if (size > 0) {
            mFontSize = size;
        }
    }

    public void setConfigDefFontSize(int size) {
    }

    public void setConfigInfobarFontSize(int size) {
        mInfobarFontSize = size;
    }

    public void setConfigInfobarH(int height) {
        mInfobarH = height;
    }

    public void setConfigInfobarH(int top, int bottom) {
        mInfobarH = Math.max(top, bottom);
    }

    public void setConfigMargin(int left, int top, int right, int bottom) {
        mMargin[0] = left;
        mMargin[1] = top;
        mMargin[2] = right;
        mMargin[3] = bottom;
    }

    public void setConfigPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    public void setConfigLineSpacePer(float per) {
        mLineSpacePer = per;
    }

    public void setConfigLineSpaceInnerPer(float per) {
    }

    public void setConfigSectSpacePer(float per) {
    }

    public void setConfigSectSpaceInnerPer(float per) {
    }

    public void setConfigBg(int color, String imgPath, boolean useImg) {
        mBgColor = color;
        mBgImgPath = imgPath;
        mUseBgImg = useImg;
    }

    public void setConfigFontColor(int color) {
        mFontColor = color;
    }

    public void setConfigEffectMode(int mode) {
        mEffectMode = mode;
    }

    public void setConfigScrollMode(int mode) {
    }

    public void setConfigScrollSpeed(int speed) {
        mScrollSpeed = speed;
        if (mIsAutoScrolling) {
            scheduleScroll();
        }
    }

    public void setConfigIsVerticalLayout(boolean vertical) {
    }

    public void setConfigFontFamily(String family) {
    }

    public void setConfigFontEnFamily(String family) {
    }

    /** the app's Config_Read.getEnableFlag(): 1 top info bar, 2 bottom info bar, 4 progress by page (else in percent) */
    public void setConfigEnableFlag(int flag) {
        mEnableFlag = flag;
    }

    public void setConfigEnableKeyTouchEvent(boolean enable) {
        mKeyTouchEnabled = enable;
    }

    public void setConfigActiveImageBorder(float border) {
    }

    public void setConfigMiddleRidge(int width) {
    }

    public void setConfigLowMemory(boolean low) {
    }

    public void setTouchMinMoveDistance(int distance) {
    }

    public void setEnableAdMode(boolean enable) {
    }

    public void setEnableBgDivide(boolean enable) {
    }

    public void setEnablePreload(boolean enable) {
    }

    public void setEnableSerialFullProgress(boolean enable) {
    }

    public void setFineBook(boolean fine) {
    }

    public void setForceFullscreenBgContainLayout(boolean contain) {
    }

    public void setIsMainTextUseSystemFont(boolean system) {
    }

    public void setInformationIdeaRectParam(RectF rect) {
    }

    public void setInformationTimeParam(String time) {
        setInformationTimeStatic(time);
        refresh();
    }

    public void setInformationPowerParam(float power) {
        setInformationPowerStatic(power);
        refresh();
    }

    // ---- drawing ----

    /** draws the current page: background, chapter name, text, highlights, page number */
    public void drawPage(Canvas canvas) {
        draw(canvas, true, true);
    }

    public Bitmap getBgBitmap() {
        return pageBitmap(true, false);
    }

    public Bitmap getFontBitmap() {
        return pageBitmap(false, true);
    }

    private Bitmap pageBitmap(boolean bg, boolean text) {
        if (mWidth <= 0 || mHeight <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), bg, text);
        return bitmap;
    }

    private void draw(Canvas canvas, boolean bg, boolean text) {
        if (bg) {
            canvas.drawColor(mBgColor);
            Bitmap image = mUseBgImg && mBgImgPath != null ? BitmapFactory.decodeFile(mBgImgPath) : null;
            if (image != null) {
                canvas.drawBitmap(image, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            }
        }
        if (!text || !mBookOpened) {
            return;
        }
        int left = mMargin[0] + mPadding[0];
        mPaint.setColor(mFontColor);
        mPaint.setTextSize(mInfobarFontSize);
        // the info bars: the chapter name above the text, the progress and the time below it
        int inBar = (mInfobarH + mInfobarFontSize) / 2;
        String name = mNames.get(mChap);
        if ((mEnableFlag & 1) != 0) {
            canvas.drawText(name == null ? "" : convertStrFanJian(name, getLanguageMode()), left, mMargin[1] + mPadding[1] / 2 + inBar, mPaint);
        }
        int bottom = (mHeight > 0 ? mHeight : canvas.getHeight()) - mMargin[3];
        if ((mEnableFlag & 2) != 0) {
            String progress = (mEnableFlag & 4) != 0 ? (mPage + 1) + "/" + getChapPageCount(mChap)
                    : String.format(java.util.Locale.US, "%.1f%%", getPositionPercent() * 100);
            canvas.drawText(progress + "  " + sInfoTime, left, bottom - mPadding[3] / 2 - mInfobarH + inBar, mPaint);
        }

        String page = getPageContent();
        int base = isPatchPageCur() ? 0 : pageStart();
        List<Integer> lines = lineStarts(page);
        mPaint.setTextSize(mFontSize);
        for (int i = 0; i < lines.size(); i++) {
            int s = lines.get(i);
            int e = i + 1 < lines.size() ? lines.get(i + 1) : page.length();
            String line = page.substring(s, e).replace("\n", "");
            float y = textTop() + (i + 1) * lineHeight();
            if (!isPatchPageCur()) {
                drawMarks(canvas, base + s, base + e, left, y, line.length());
            }
            mPaint.setColor(mFontColor);
            canvas.drawText(convertStrFanJian(line, getLanguageMode()), left, y, mPaint);
        }
        for (float[] mark : ideaMarks()) {
            mPaint.setColor(0xFF42A9F1);
            mPaint.setTextSize(mFontSize * 0.6f);
            canvas.drawText(String.valueOf((int) mark[5]), mark[1], mark[4] - mFontSize * 0.25f, mPaint);
        }
        if (mHighLighter != null) {
            mHighLighter.onDraw(canvas);
        }
    }

    /** backgrounds of the selection, stored highlights and search hits on one line */
    private void drawMarks(Canvas canvas, int lineStart, int lineEnd, int left, float y, int length) {
        List<int[]> ranges = new ArrayList<>();
        if (mSelStart >= 0) {
            ranges.add(new int[]{mSelStart, mSelEnd, mHighLighter != null ? mHighLighter.getSelectColor() : 0x6633B5E5});
        }
        for (BookHighLight light : mHighlights) {
            int[] s = parsePosition(light.positionS);
            int[] e = parsePosition(light.positionE);
            if (s != null && e != null && s[0] == mChap) {
                ranges.add(new int[]{s[1], e[1], light.color == 0 ? 0x66FFD54F : light.color});
            }
        }
        if (mSearchKeywords != null) {
            String text = mTexts.get(mChap);
            for (String key : mSearchKeywords) {
                for (int i = key == null || key.isEmpty() ? -1 : text.indexOf(key, lineStart);
                     i >= 0 && i < lineEnd; i = text.indexOf(key, i + 1)) {
                    ranges.add(new int[]{i, i + key.length(), 0x6600C853});
                }
            }
        }
        for (int[] r : ranges) {
            int s = Math.max(r[0], lineStart);
            int e = Math.min(r[1], lineStart + length);
            if (s < e) {
                mPaint.setColor(r[2] == 0 ? Color.YELLOW : r[2]);
                String line = mTexts.get(mChap).substring(lineStart, lineStart + length);
                canvas.drawRect(xOf(line, s - lineStart), y - mFontSize, xOf(line, e - lineStart),
                        y + mFontSize * 0.25f, mPaint);
            }
        }
    }

    // ---- fee pages, DRM tokens and ad slots (store books) ----

    /** message to the reader's handler: a chapter needs its DRM token (arg1: the book id, arg2: the chapter) */
    public static final int MSG_NEED_DRM_TOKEN = 90056;
    /** message to the reader's handler: a link of an HTML page was tapped (obj: JNIMessageStrs, str1 the link) */
    public static final int MSG_PAGE_LINK = 90026;
    /** message to the reader's handler: a chapter is not on the device (arg1: the book id, arg2: the chapter) */
    public static final int MSG_NEED_CHAPTER = 90009;
    /** the text of a missing chapter came, or its fee page, or it could not be had (read-aloud waits for it) */
    public static final int MSG_TEXT_CHANGED = 90043;
    /** the store's encrypted format: each chapter is shown only with its DRM token */
    public static final int FORMAT_EBK3 = 5;
    /** the store's format bought by the chapter: each chapter comes as a file of its own */
    public static final int FORMAT_SERIAL = 24;
    private static final Pattern LINK = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)</a>");

    /** the fee page of each chapter asked for ("" when the chapter has none) */
    private final Map<Integer, String> mFeeHtml = new HashMap<>();
    /** the chapters whose token the engine has, and those it asked the app for */
    private final java.util.Set<Integer> mTokens = new java.util.HashSet<>();
    private final java.util.Set<Integer> mTokensAsked = new java.util.HashSet<>();
    /** the missing chapters the app was asked for */
    private final java.util.Set<Integer> mChapsAsked = new java.util.HashSet<>();
    /** the chapters whose fee page the app is still finding out: their files are not asked for yet */
    private final java.util.Set<Integer> mFeePending = new java.util.HashSet<>();

    /**
     * the chapter's fee page (its HTML), asked of the app once for a store book's chapter; null: none.
     * An item without HTML means the app is still finding out: it is asked again the next time.
     */
    private String feeHtml(int chap) {
        if (mProperty.mBookId == 0 || mEventCallback == null) {
            return null;
        }
        String html = mFeeHtml.get(chap);
        if (html == null) {
            com.torbedor.iReader.JNI.ui.JNIHtmlItem item = mEventCallback.onLoadFeeHtml(chap);
            if (item != null && item.html == null) {
                mFeePending.add(chap);
                return null;
            }
            mFeePending.remove(chap);
            html = item == null ? "" : item.html;
            mFeeHtml.put(chap, html);
        }
        return html.isEmpty() ? null : html;
    }

    /** a tap on a line of the fee page that shows a link's text: the app is told the link */
    private boolean tapFeeLink(int y) {
        if (!isHtmlFeePageCur()) {
            return false;
        }
        String page = getPageContent();
        List<Integer> lines = lineStarts(page);
        int row = (int) Math.floor((y - textTop()) / lineHeight());
        if (row < 0 || row >= lines.size()) {
            return false;
        }
        String line = page.substring(lines.get(row), row + 1 < lines.size() ? lines.get(row + 1) : page.length()).trim();
        java.util.regex.Matcher link = LINK.matcher(feeHtml(mChap));
        while (link.find()) {
            if (!line.isEmpty() && link.group(2).contains(line)) {
                com.torbedor.iReader.JNI.ui.JNIMessageStrs strs = new com.torbedor.iReader.JNI.ui.JNIMessageStrs();
                strs.str1 = link.group(1);
                Handler handler = APP.getCurrHandler();
                if (handler != null) {
                    handler.obtainMessage(MSG_PAGE_LINK, strs).sendToTarget();
                }
                return true;
            }
        }
        return false;
    }

    private boolean isSerialBook() {
        return mProperty.mBookType == FORMAT_SERIAL && mProperty.mBookId != 0;
    }

    /** the chapter (0-based) of a serial book's chapter file "N.zycp", -1 when the name is not one */
    private static int serialChapter(String path) {
        String name = new File(path).getName();
        try {
            return name.endsWith(".zycp") ? Integer.parseInt(name.substring(0, name.length() - 5)) - 1 : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private boolean isDrmBook() {
        return mProperty.mBookType == FORMAT_EBK3 && mProperty.mBookId != 0;
    }

    /** a chapter of an encrypted book is shown only with its token: asked of the app, else the app is told once */
    private void checkToken(int chap) {
        if (!isDrmBook() || mTokens.contains(chap)) {
            return;
        }
        byte[] token = mTokenLoader == null ? null : mTokenLoader.loadToken(chap, 0);
        if (token != null) {
            mTokens.add(chap);
        } else if (mTokensAsked.add(chap)) {
            notifyApp(MSG_NEED_DRM_TOKEN, mProperty.mBookId, chap);
        }
    }

    /**
     * asks the app for the ad slots of the text page shown: its between-page items and, on the
     * chapter's last text page, the chapter-end item (page 0 counted from the chapter's end); what
     * comes back is the page's ad list (this engine draws no ad content itself)
     */
    private JNIAdItem[] loadPageAds() {
        if (mEventCallback == null || isPatchPageCur()) {
            return null;
        }
        int count = textPageCount(mChap);
        List<JNIAdItem> items = new ArrayList<>();
        JNIAdItem[] between = mEventCallback.onLoadPagePatchAdItem(mChap, mChap, mPage, count, mPage == 0, mPage == count - 1);
        if (between != null) {
            items.addAll(java.util.Arrays.asList(between));
        }
        if (mPage == count - 1) {
            RectF page = new RectF(0, 0, mWidth, mHeight);
            JNIAdItem end = mEventCallback.onLoadPageAdItem(mChap, -1, 0, count, page, new RectF(page),
                    JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value, !hasNextChap());
            if (end != null) {
                items.add(end);
            }
        }
        return items.isEmpty() ? null : items.toArray(new JNIAdItem[0]);
    }
}
