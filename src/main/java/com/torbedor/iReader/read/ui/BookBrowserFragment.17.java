package com.torbedor.iReader.read.ui;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import be.BookPresenter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.iReader.voice.entity.Relation;

import ac.TtsController;

import fa.DictDialog;
import fa.IdeaNoteManager;

import g9.ChapterDownloadManager;

import hc.AdViewHolder;
import ia.ChapterKeywordManager;
import j9.CacheKeyHelper;
import java.lang.ref.WeakReference;
import java.util.List;
import jc.CatalogLoader;
import jc.ReaderEventListener;

import k9.OfflineBookManager;

import lb.DictPlugin;

import n6.WebRouter;

import od.DeviceConfig;
import od.StringUtils;

import app.reader.chapter.BookContext;

/**
 * 浏览器阅读
 */
public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {
    public String bookId;
    public String bookId2;
    public boolean isMenuShowing;

    public boolean isBookLoaded;
    public int chapterIndex;
    public LayoutCore layoutCore;
    public String bookPath2;
    public String adReadStartKey = "ad_read_start";
    public String adId;
    public boolean isAdLoadDone;

    public boolean isAdShown;
    public Relation relation;
    public CatalogLoader pageListener;
    public SystemBarTintManager systemBarTintManager;

    public IdeaNoteManager ideaManager;

    public boolean autoScrolling;
    public int bottomViewOffset;

    public boolean autoPaging;
    public boolean isFirstLoad;
    public boolean isPaused;
    public boolean isCurrentPage = false;

    public boolean drawing2;

    public DictPlugin dictPlugin;
    public boolean chapterChanged;

    public ConfigChangeListener configListener;
    public BookHighLight highLight;

    public TtsController ttsController;

    public CommonWindow commonWindow;
    public DictDialog bookTheme;
    public MotionEvent lastMotionEvent = null;
    public int pageIndex;
    public BookContext bookProvider;
    public boolean chapterFeeRetry = false;
    public int feeChapterIndex = -1;
    public boolean isPendingClose;

    public BookView bookView;
    public AbsWindow currentWindow;
    public AdViewHolder adViewRight;
    public JNINavigationCallback navigationCallback;

    /**
     * Holds the fragment only weakly, so registering this with the layout core does not keep a
     * closed fragment alive. initChapterGraphKeyword passes this wrapper rather than the fragment,
     * even though the fragment implements the same interface.
     */
    public static class ChapterKeywordCallback implements JNIChapterGraphKeywordCallback {

        public WeakReference<BookBrowserFragment> fragmentWeakReference;

        public ChapterKeywordCallback(BookBrowserFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public List<String> loadChapterGraphKeyword(int chapterIndex) {

            BookBrowserFragment fragment = fragmentWeakReference.get();

            // Returns null once the fragment has been collected, so the caller must accept a null
            // keyword list.
            return fragment != null ? fragment.loadChapterGraphKeyword(chapterIndex) : null;
        }
    }

    /**
     * 划线弹出菜单
     */
    private final void showHighlightMenu(TwoPointF tp, final boolean isDrag, boolean isInPage) {
        // A selection outside the page drops any stored highlight. The menu then treats it as a
        // new selection: the eraser is not forced and the color comes from preferences.
        if (!isInPage) {
            highLight = null;
        }
        int windowWidth = bookView.getMeasuredWidth();
        int screenHeightNoNav = bookView.getMeasuredHeight();
        final int margin = Util.dipToPixel(getActivity().getApplicationContext(), 10);
        final int h = Util.dipToPixel(getActivity().getApplicationContext(), 60);
        int winTop = 0;
        final int dragHeight = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        final int winLeft = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        final int winHeight = h / 2;

        // The bottom is the first selection point plus half the 60dp height. At density 2.0, h is
        // 120px, so a point at y=400 gives winBottom 460.
        int winBottom = (int) (tp.mPoint1.y + winHeight);
        // Width is capped at 350dp. When 350dp is wider than the view, it becomes the view width
        // minus the 10dp margin. At density 3.0 on a 900px view, 1050px exceeds 900, so the width
        // is 900-30=870.
        int winWidth = Util.dipToPixel(getActivity().getApplicationContext(), 350) > windowWidth ? windowWidth - margin : Util.dipToPixel(getActivity().getApplicationContext(), 350);

        // 菜单左右边
        winWidth -= 2 * DeviceConfig.getScreenPadding()[0];

        ArrayMap<String, String> data = new ArrayMap<>();
        data.put("tg", isInPage ? "1" : "0");
        BEvent.event("ps_menu", data);

        View.OnClickListener listener;
        String currentBookId = "";
        String bookName = "";
        if (bookProvider != null && bookProvider.getBookItem() != null) {
            currentBookId = String.valueOf(bookProvider.getBookItem().mBookID);
            bookName = bookProvider.getBookItem().mName;
        }
        final WindowReadHighlight win = new WindowReadHighlight(getActivity().getApplicationContext(), tp, bookProvider != null && bookProvider.getBookItem() != null && bookProvider.getBookItem().mBookID > 0, currentBookId, bookName, winLeft, winBottom, winWidth, h, winTop);
        win.noPaddingTop = true;
        win.setDictGuide(SPHelperTemp.getInstance().getBoolean("guideDict", false));
        int currentColor;
        // An existing highlight shows the eraser and keeps its own color. A new selection shows
        // the eraser only if it overlaps a highlight for argument 0 or 1. Its color falls back to
        // the stored "HighlightColor", whose default equals the color of menu position 1.
        if (highLight != null) {
            win.setShowRubber(true);
            currentColor = highLight.color;
        } else {
            if (layoutCore.isHighlightOverlap(0) || layoutCore.isHighlightOverlap(1)) {
                win.setShowRubber(true);
            }
            currentColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
        }
        win.setPaintColor(currentColor);
        // Only a drag selection gives the menu focus.
        if (isDrag) {
            win.enableFocus();
        } else {
            win.disableFocus();
        }
        win.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {
            }

            // onClosed is reported for every window, so only this window's id is handled. A drag
            // selection also clears the highlighter picture and leaves highlight mode here.
            @Override
            public void onClosed(int id) {
                if (id == win.getId()) {
                    if (isDrag) {
                        getHighLighter(BookBrowserFragment.this).clearPicture();
                        layoutCore.exitHighlight();
                    }
                    if (getGuideUI(BookBrowserFragment.this) != null && getGuideUI(BookBrowserFragment.this).getGuideSN() == 9527) {
                        getGuideUI(BookBrowserFragment.this).dismiss();
                    }
                }
            }
        });

        // Captured when the menu opens. Position 11 highlights with this color even if the stored
        // default changes while the menu is up.
        final int initColor = currentColor;
        final WindowReadHighlight.OnHighlightClickListener listener1 = new WindowReadHighlight.OnHighlightClickListener() {
            @Override
            public void onClick(int menuPosition) {
                String remark = "";
                int noteType = -1;
                // Menu positions: 0 converts the text, 1-4 apply fixed colors, 5 deletes, 6 opens
                // the note editor, 7 copies, 8 opens error correction, 9 saves a note, 10 handles
                // the dictionary, 11 highlights, 12 searches. Other values do nothing.
                switch (menuPosition) {
                    case 0:
                        convertFanJian(BookBrowserFragment.this);
                        break;
                    case 1:
                        applyHighlightColor(BookBrowserFragment.this, -36352);
                        break;
                    case 2:
                        applyHighlightColor(BookBrowserFragment.this, -11093194);
                        break;
                    case 3:
                        applyHighlightColor(BookBrowserFragment.this, -12408335);
                        break;
                    case 4:
                        applyHighlightColor(BookBrowserFragment.this, -6004769);
                        break;
                    case 5: {
                        BEvent.event("ps_delete");
                        deleteHighlight(BookBrowserFragment.this);
                        ArrayMap<String, String> data = new ArrayMap<>();
                        data.put("bid", getCurrentBookId());
                        data.put("cid", String.valueOf(getCurrentChapterId()));
                        BEvent.event("read_cachuhuaxian", data);
                        break;
                    }
                    case 6: {
                        openNoteEditor(BookBrowserFragment.this);
                        ArrayMap<String, String> data = new ArrayMap<>();
                        data.put("way", "0");
                        BEvent.event("ps_note", data);
                        break;
                    }
                    case 7:
                        BEvent.event("ps_copy");
                        // With no bookProvider, copying is allowed. A book that forbids copying
                        // gets a toast and the selection is cancelled without copying.
                        if ((bookProvider != null) && !bookProvider.canCopy()) {
                            APP.showToast(com.syhzx.wyxiaoshuo.R.string.book_forbiden_copy);
                            cancelHighlight(BookBrowserFragment.this);
                            return;
                        }
                        copyHighlight(BookBrowserFragment.this);
                        break;
                    case 8:
                        BEvent.event("ps_error_correct");
                        openErrorCorrection(BookBrowserFragment.this);
                        break;
                    case 9: {
                        String note;
                        // A stored highlight supplies its summary, note type and remark. A plain
                        // selection uses the selected content, so noteType stays -1 and remark
                        // stays empty.
                        if (getHighLight(BookBrowserFragment.this) != null) {
                            note = getHighLight(BookBrowserFragment.this).summary;
                            noteType = getHighLight(BookBrowserFragment.this).mIdea.noteType;
                            remark = getHighLight(BookBrowserFragment.this).remark;
                        } else {
                            note = layoutCore.getHighlightContent(-1, 0);
                        }
                        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                            note = core.convertStrFanJian(note, 1);
                        }
                        saveNote(BookBrowserFragment.this, note, remark, noteType);
                        break;
                    }
                    case 10: {
                        int dictStatus = WindowReadHighlight.mInstallDictStatus;
                        // Status 2 or 3 opens the update dialog and status 1 opens the install
                        // dialog; any other status shows none. Every status cancels the selection
                        // and records the newest plugin version, narrowed from double to float.
                        if (dictStatus != 3 && dictStatus != 2) {
                            if (dictStatus == 1) {
                                showDictInstallDialog(BookBrowserFragment.this);
                            }
                        } else {
                            showDictUpdateDialog();
                        }
                        cancelHighlight(BookBrowserFragment.this);
                        double version = PluginUtil.getPluginNewestVersion("plugin_dict2");
                        SPHelperTemp.getInstance().seFloat("plugin_dict2_version", (float) version);
                        BEvent.event("dict");
                        break;
                    }
                    case 11: {
                        highlightWithColor(BookBrowserFragment.this, initColor, false);
                        ArrayMap<String, String> data11 = new ArrayMap<>();
                        data11.put("bid", getCurrentBookId());
                        data11.put("cid", String.valueOf(getCurrentChapterId()));
                        BEvent.event("read_huaxian", data11);
                        break;
                    }
                    case 12: {
                        String str;
                        if (getHighLight(BookBrowserFragment.this) != null) {
                            str = getHighLight(BookBrowserFragment.this).summary;
                        } else {
                            str = layoutCore.getHighlightContent(-1, 0);
                        }

                        if (!TextUtils.isEmpty(str)) {
                            String a = str;
                            // Only the first 100 characters are sent. A 250-character selection is
                            // cut to its first 100, and an empty one sends nothing.
                            if (a.length() > 100) {
                                a = a.substring(0, 100);
                            }
                            showNotice(BookBrowserFragment.this, false, getBookPath(BookBrowserFragment.this), "" + bookProvider.getCurrentChapterIndex(), a);

                            EventMapData eventMapData = new EventMapData();
                            eventMapData.page_type = "reading";
                            eventMapData.page_key = getBookPath(BookBrowserFragment.this);
                            eventMapData.page_name = bookProvider.getBookItem() != null ? bookProvider.getBookItem().mName : remark;

                            eventMapData.cli_res_type = "search";
                            eventMapData.cli_res_name = a;
                            eventMapData.block_type = "window";
                            eventMapData.block_name = "\u5212\u7ebf\u4e3b\u9898\u5f39\u7a97";
                            eventMapData.station_uid = "S156522805597359";
                            Util.clickEvent(eventMapData);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        win.setListener(listener1);
        String note;
        if (highLight != null) {
            note = highLight.summary;
        } else {
            note = layoutCore.getHighlightContent(-1, 0);
        }

        // A blank selection clears the highlight and returns before mControl.show, so the
        // listeners set above are attached to a window that is never shown.
        if (StringUtils.isBlank(note)) {
            clearHighLight();
            return;
        }

        final String summaryCopy = note;
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null)
                    return;
                String str = summaryCopy;
                if (str == null) str = "";
                // The tag must hold an integer string, or parseInt throws. Tag 5 uses the
                // dictionary engine's URL when the plugin has an engine and the encyclopedia
                // search otherwise; 4 and 3 pick the other search URLs.
                int where = Integer.parseInt(v.getTag().toString());
                String url = null;
                if (where == 5) {
                    if (getDictPlugin(BookBrowserFragment.this) != null && getDictPlugin(BookBrowserFragment.this).getDictEngine() != null) {
                        BEvent.event("youdao_inquiry");
                        url = DictPlugin.generateYoudaoSearchUrl(str);
                    } else {
                        BEvent.event("baike_inquiry");
                        url = DictWrapper.generateBaikeSearchUrl(str);
                    }
                } else if (where == 4) {
                    url = DictWrapper.generateIcibaSearchUrl(str);
                } else if (where == 3) {
                    BEvent.event("baike_inquiry");
                    url = DictWrapper.generateBaikeSearchUrl(str);
                }
                WebRouter.openUrl(getActivity(), url, false);
                Util.overridePendingTransition(getActivity(), com.syhzx.wyxiaoshuo.R.anim.options_panel_enter, 0);
            }
        };
        win.setDictListener(listener);
        mControl.show(900000003, win);

        boolean isSentence = layoutCore.isStringParticiple(note);
        String ideaSummary = note;
        // Dictionary text is set only when a dictionary is installed. isSentence is computed on
        // the original text, before lowercasing.
        if (isPluginDictInstalled() || isDictInstalled()) {
            try {
                // A failed lowercase is swallowed and the original text is kept.
                ideaSummary = ideaSummary.toLowerCase();
            } catch (Throwable e) {
            }
            // ret is true when the "dictionarySwitch" preference is off, or when the plugin's
            // version is below 4.0.
            boolean ret = !SPHelperTemp.getInstance().getBoolean("dictionarySwitch", true);
            if (!ret && dictPlugin != null && dictPlugin.getPlugin() != null && dictPlugin.getPlugin().getVersion() < 4.0) {
                ret = true;
            }

            win.setDictText(ideaSummary, dictPlugin != null ? dictPlugin.getDictEngine() : null, isSentence, ret);
        }

        // Positioning uses the view's measured size taken at the start. winTop stays 0.
        win.setParams(winLeft, winBottom, winWidth, h, tp, windowWidth, screenHeightNoNav, 0, dragHeight, margin);
    }

    public static FragmentPresenter getPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static IdeaAdapter createIdeaAdapter(BookBrowserFragment fragment, ListView view, boolean readPageNote) {
        return fragment.buildIdeaAdapter(view, readPageNote);
    }

    public static boolean checkReadStateValid(BookBrowserFragment fragment) {
        return fragment.isReadStateValid();
    }

    public static AdViewHolder getAdViewRight(BookBrowserFragment fragment) {
        return fragment.adViewRight;
    }

    /**
     * A null bar is ignored, and nothing happens without an activity window.
     */
    private void adjustMenuBarPadding(ReadMenu_Bar bar) {
        if (bar == null) {
            return;
        }
        if (getActivity() != null && getActivity().getWindow() != null) {
            // A decor view at least as wide as the display gets system bar padding. A narrower
            // one, as in a split screen, turns off the bar tint and uses no padding.
            if (getActivity().getWindow().getDecorView().getWidth() >= DeviceInfor.DisplayWidth()) {
                bar.setBarPadding(getSystemBarPadding(getActivity()));
            } else {
                SystemBarUtil.setSystemBarEnabled(systemBarTintManager, false);
                bar.setBarPadding(0);
            }
        }
    }

    private void initChapterGraphKeyword() {
        layoutCore.setOpenGraphKeywordMode(ChapterKeywordManager.getInstance().isGraphKeywordOpen());
        layoutCore.setChapterGraphKeywordCallback(new ChapterKeywordCallback(this));
    }

    // 章节缓存下载中时，退出前弹窗提示；已弹窗返回true
    private boolean showCacheExitDialogIfNeeded() {
        // Without a book item, the file key falls back to this fragment's hashCode and the cache
        // key is built from "0".
        BookItem item = bookProvider == null ? null : bookProvider.getBookItem();
        String bookFile;
        if (item == null) {
            bookFile = String.valueOf(hashCode());
        } else {
            bookFile = item.mFile;
        }
        final String cacheKey = CacheKeyHelper.getKey(item == null ? "0" : "" + item.mBookID);
        // Chapter books are checked by cache key in OfflineBookManager, other books by file in
        // ChapterDownloadManager.
        if (isChapterBook() ? OfflineBookManager.getInstance().isDownloading(cacheKey) : ChapterDownloadManager.getInstance().isDownloading(bookFile)) {
            final String downloadFile = bookFile;
            APP.showDialog(getString(com.syhzx.wyxiaoshuo.R.string.exit_reading),
                    APP.getString(com.syhzx.wyxiaoshuo.R.string.chap_download_cache_tip),
                    com.syhzx.wyxiaoshuo.R.array.chap_cache_download, new IDefaultFooterListener() {
                @Override
                public void onEvent(int which, Object extra) {
                    // Button 1 keeps reading. Button 12 cancels the download and finishes reading;
                    // any other value does nothing. The book type is checked again at click time,
                    // not reused from above.
                    if (which == 1) {
                        return;
                    }
                    if (which == 12) {
                        if (checkChapterBook(BookBrowserFragment.this)) {
                            OfflineBookManager.getInstance().cancelDownload(cacheKey);
                        } else {
                            ChapterDownloadManager.getInstance().cancelDownload(downloadFile);
                        }
                        finishReading(BookBrowserFragment.this);
                    }
                }
            }, null);
            return true;
        }
        return false;
    }
}
