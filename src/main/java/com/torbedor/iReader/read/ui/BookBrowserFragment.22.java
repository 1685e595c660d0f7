package com.torbedor.iReader.read.ui;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ac.TtsController;
import bc.TtsStatus;
import be.BookPresenter;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerFont;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowReadBrightNew;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.voice.entity.Relation;

import ec.TwsListener;

import java.util.Map;

import jc.BookmarkPresenter;
import jc.ReaderAssistant;
import jc.ReaderEventListener;
import jc.ReaderHelper;

import lc.ReaderModule;

import od.BitmapUtil;
import od.StringUtils;

import app.reader.chapter.BookProvider;

import vb.ThemeEntry;

import ve.RelationLoader;

import w8.SerialBookManager;

import wb.ReadBookInfo;

import xd.StyleItemListener;

/**
 * 看书界面
 *
 */
public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

    public LayoutCore layoutCore;
    public ConfigChanger configChanger;

    public Searcher searcher;

    public TtsController ttsController;

    public TWSManager twsManager;

    public FrameLayout rootLayout;

    public View.OnKeyListener keyListener;
    public boolean isAdShown;

    public boolean isFirstLoad;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";

    public SerialBookManager serialBookManager;
    public ReadBookInfo chapterStatsHolder = new ReadBookInfo();

    public BookView bookView;

    public boolean isPaused;
    public JNINavigationCallback navigationCallback;

    public String bookType = "";
    public boolean isChapterTailPending = false;

    public boolean isAutoBuy;
    public boolean isLightModeBeforeTTS;
    public boolean isPageTurnModeBeforeTTS;

    public int menuState;
    public float touchOffset;

    public BookmarkPresenter bookmarkPresenter;
    public ReaderHelper readerHelper;
    public ReaderAssistant readerAssistant;
    public ReaderModule readerModule;

    public BookProvider bookProvider;
    public Activity_BookBrowser_TXT activity;

    public RelationLoader.OnRelationListener relationListener = new RelationLoader.OnRelationListener() {
        @Override
        public void onRelation(Relation relation) {
            BookBrowserFragment.setRelation(BookBrowserFragment.this, relation);
            // hasRelation is set only after the relation is stored.
            BookBrowserFragment.this.hasRelation = true;
        }
    };


    /**
     * 亮度调节页面
     */
    private void showBrightnessWindow() {
        final WindowReadBrightNew windowReadBright = new WindowReadBrightNew(getActivity());
        brightnessWindow = windowReadBright;
        windowReadBright.isImmersive = isImmersiveMode();
        windowReadBright.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int wId) {
            }

            @Override
            public void onClosed(int wId) {
                SystemBarUtil.closeNavigationBar(getActivity());

                // The brightness click event is sent at most once per window close. The flag is
                // cleared before sending.
                if (isBrightnessChanged(BookBrowserFragment.this)) {
                    setBrightnessChanged(BookBrowserFragment.this, false);
                    Map<String, String> p = new ArrayMap<String, String>();
                    p.put("bar", "mutil");
                    p.put("page_type", "reading");
                    p.put("cli_res_type", "change_brightness");
                    p.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    p.put("book_type", bookType);
                    BEvent.clickEvent(p, true, null);
                }

                // The window reference is cleared on close so a later show builds a new one.
                setBrightnessWindow(BookBrowserFragment.this, null);

            }
        });
        boolean autoBright;
        float brightValue;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightValue = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            autoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightValue = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // The stored brightness is a 0..1 fraction, scaled by 100 for the slider. The int cast
        // truncates, so 0.427 becomes 42.
        windowReadBright.init(100, 10, (int) (brightValue * 100), 1, autoBright, true);
        // Night themes are recognised only by the "theme_bg_yejian" prefix. The general config's
        // night flag is synced to the current theme before the window shows.
        boolean night = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(night);
        // Only a day theme is recorded as the read-style recommendation.
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }
        windowReadBright.setListenerBright(new ListenerBright() {
            @Override
            public void onChangeBright(float value) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    // The slider value goes back to a 0..1 fraction, so 42 becomes 0.42. Moving
                    // the slider turns auto brightness off for the active day or night mode.
                    configChanger.neightBrightnessTo(value / 100f);
                    configChanger.enableNeightAutoBrightness(false);
                } else {
                    // value is a float, so this is float division, the same as value / 100f in the
                    // night branch.
                    configChanger.brightnessTo(value / 100);
                    configChanger.enableAutoBrightness(false);
                }
                setBrightnessChanged(BookBrowserFragment.this, true);
                ArrayMap<String, String> p = new ArrayMap<String, String>();
                p.put("val", String.valueOf(value));
                BEvent.event("bkmu0702", p);
                getTxtActivity(BookBrowserFragment.this).setBrightnessToConfig();
            }

            @Override
            public void onSwitchNight(boolean isOn) {
                configChanger.enableNightMode(isOn, bookProvider.getNightModeFlag());
                ArrayMap<String, String> p = new ArrayMap<String, String>();
                p.put("tg", isOn ? "1" : "0");
                BEvent.event("bkmu0701", p);
            }

            @Override
            public void onSwitchSys(boolean isOn) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(isOn);
                } else {
                    configChanger.enableAutoBrightness(isOn);
                }
                // When the system brightness is on, the screen follows the system. When it is off,
                // the screen goes back to the stored config value.
                if (isOn) {
                    getTxtActivity(BookBrowserFragment.this).setBrightnessToSystem();
                    ArrayMap<String, String> p = new ArrayMap<String, String>();
                    p.put("tg", "1");
                    BEvent.event("bkmu0703", p);
                } else {
                    getTxtActivity(BookBrowserFragment.this).setBrightnessToConfig();
                    ArrayMap<String, String> p = new ArrayMap<String, String>();
                    p.put("tg", "0");
                    BEvent.event("bkmu0703", p);
                }
            }
        });
        mControl.show(900000001, windowReadBright);

    }

    public AbsWindow brightnessWindow;
    public boolean bookmarkAdded;
    public WindowBase fontWindow;

    public static void saveReadProgress(BookBrowserFragment f) {
        f.showReadProgress();
    }

    public static boolean isReadingTts(BookBrowserFragment f) {
        return f.bookmarkAdded;
    }

    public static void syncStatusBar(BookBrowserFragment f) {
        f.showSearchQuickWindow();
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment f) {
        return f.mPresenter;
    }


    public static void refreshTxtWindow(BookBrowserFragment f) {
        f.initPageRecord();
    }

    private void loadUserHead(final ImageView userHead, String userId) {
        // The default avatar is set first. A guest, or a failed download, therefore still shows an
        // image.
        userHead.setImageResource(com.syhzx.wyxiaoshuo.R.drawable.idea_default_avatar);
        final String path = PATH.getUsrHeadPicPath(userId);
        userHead.setTag(com.syhzx.wyxiaoshuo.R.id.bitmap_str_key, path);
        // Only logged-in users have their avatar downloaded.
        if (!StringUtils.isEmpty(Account.getInstance().getUserName())) { // 登录用户才去下载头像
            VolleyLoader.getInstance().get(userId, path,
                    new ImageListener() {

                        @Override
                        public void onResponse(
                                ImageContainer response,
                                boolean isImmediate) {
                            // A recycled bitmap cannot be drawn, so the default avatar set earlier
                            // stays.
                            if (BitmapUtil.isRecycled(response.mBitmap))
                                return;
                            // The ImageView may have been rebound to another user's path before
                            // this response arrives. Only a response whose cache key matches the
                            // current tag is drawn.
                            if (response.mCacheKey.equals(userHead
                                    .getTag(com.syhzx.wyxiaoshuo.R.id.bitmap_str_key)))
                                userHead.setImageBitmap(response.mBitmap);
                        }

                        @Override
                        public void onErrorResponse(ErrorVolley error) {
                        }
                    }
            );
        }
    }

    private int getBookProgress() {
        // Returns 0 while no book is loaded.
        return bookProvider != null ? bookProvider.getReadProgress() : 0;
    }

    private void setupTwsListener() {
        if (twsManager != null) {
            twsManager.setTwsListener(new TwsListener() {
                @Override
                public void onDiscountInfo(String bottomTip, boolean isShowBuy) {
                    // The window is changed here, and Android views may only be touched on the UI
                    // thread. So the update is posted rather than run in the callback.
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mControl.isShowing(900000004)) {
                                AbsWindow win = mControl.getWindow(900000004);
                                // This acts only when the window shown under 900000004 is a
                                // WindowReadTTS. Any other window is left alone.
                                if (win != null && win instanceof WindowReadTTS) {
                                    WindowReadTTS windowReadTTS = (WindowReadTTS) win;
                                    windowReadTTS.setDiscountDesc(bottomTip);
                                    windowReadTTS.isShowBuyButton(isShowBuy);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onDismiss() {
                    if (mControl.isShowing(900000004)) {
                        mControl.dissmiss(900000004);
                    }
                }

                @Override
                public void onPlayPause() {
                }

                @Override
                public void onPlayStart() {
                    TtsStatus.setPlayState(1);
                    // Reading time is paused while TTS plays. onExit restarts it with the current
                    // book, type and chapter.
                    getReadDuration(BookBrowserFragment.this).pause();
                }

                @Override
                public void onExit(TWSManager.ExitCode exitCode) {

                    // This assumes bookProvider and its book item are set when TTS exits.
                    String bookId = String.valueOf(bookProvider.getBookItem().mBookID);
                    String bookType = BookBrowserFragment.this.bookType;
                    String chapId = String.valueOf(bookProvider.getChapterId());
                    //开始阅读
                    getReadDuration(BookBrowserFragment.this).setBookId(bookId).setBookType(bookType).appendChapter(chapId);
                    getReadDuration(BookBrowserFragment.this).start();
                    TtsStatus.setPlayState(-1);
                    // A CHANGE_MODE exit keeps the play mode so the next mode can take over. Any
                    // other exit clears it to -1.
                    if (exitCode != TWSManager.ExitCode.CHANGE_MODE) {
                        TtsStatus.setPlayMode(-1);
                    }
                }

                @Override
                public void onError() {
                    APP.hideProgressDialog();
                }

                @Override
                public void onReady() {
                    if (!mControl.isShowing(900000004)) {
                        openTtsWindow(BookBrowserFragment.this, 1);
                    }
                    APP.hideProgressDialog();
                }

                @Override
                public String jumpChapter(int chapIndex, int paraIndex, long offset) {
                    String position = null;
                    LOG.E("TWS", "jump chapter");
                    if (layoutCore != null) {
                        // The TWS chapter index is one higher than the index layoutCore expects.
                        // Chapter 5 from the listener opens layoutCore chapter 4. The paragraph
                        // index and offset are passed through unchanged.
                        position = layoutCore.getTwsParaPosition(chapIndex - 1, offset, paraIndex);
                        if (!StringUtils.isEmpty(position)) {
                            layoutCore.openPosition(position, isBookReady(BookBrowserFragment.this));
                        } else {
                            if (getHandler() != null) {
                                Message m = new Message();
                                m.what = 920039;
                                m.arg1 = chapIndex; //章节号
                                getHandler().sendMessage(m);
                            }

                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    applyTurnMode(BookBrowserFragment.this, false);
                                }
                            });
                        }
                    }
                    // Returns null when layoutCore is unset, and the empty or null position when
                    // the lookup fails. Callers must check before using it.
                    return position;
                }

                @Override
                public void onChapterChange(int chapIndex) {
                }

                @Override
                public void onReset() {
                    resetTwsState(BookBrowserFragment.this);
                }
            });
        }
    }

    private final void releaseTxtActivity() {
        activity.release();
    }

    /**
     * 字体设置页面
     */
    private void showFontWindow() {
        // The font window is not shown at all if any of the layout, theme or style lists is empty.
        if (ConfigMgr.getInstance().getLayouts().size() == 0 ||
                ConfigMgr.getInstance().getThemes().size() == 0 ||
                ConfigMgr.getInstance().getStyles().size() == 0)
            return;
        // Tab 0 is for non-EPUB books, tab 1 for reflowable EPUB and tab 2 for fixed-layout EPUB.
        int whichTabShow = 0;
        if (bookProvider.isEpub()) {
            if (bookProvider.isFixedLayout()) {
                whichTabShow = 2;
            } else {
                whichTabShow = 1;
            }
        }
        final WindowReadFont windowReadFont = new WindowReadFont(getActivity(), bookProvider, layoutCore.getLanguageMode(), whichTabShow, isFreeModeAndShowingAd());
        windowReadFont.setSerialBookManager(serialBookManager);
        fontWindow = windowReadFont;
        String family = configChanger.getRenderConfig().getFontFamily();
        if (family != null && !family.equals("")) {
        }
        windowReadFont.isImmersive = isImmersiveMode();
        windowReadFont.setListener(configChanger.getRenderConfig().getFontSize(), new ListenerFont() {

            @Override
            public void onChangeFontSize(int size) {

                configChanger.sizeTo(size);
                ArrayMap<String, String> p = new ArrayMap<String, String>();
                p.put("val", String.valueOf(size));
                BEvent.event("bkmu0501", p);
                // The ad holder is refreshed only when TTS is not playing. It gets the converted
                // chapter index, page 0, whether this is the last chapter, and the current page's
                // percent range.
                if (ttsController == null || !ttsController.isPlaying()) {
                    if (getAdViewHolder(BookBrowserFragment.this) != null) {
                        final int curChapterIndex = bookProvider.toChapterIndex(layoutCore.getChapIndexCur());
                        getAdViewHolder(BookBrowserFragment.this).onPageChanged(curChapterIndex, 0, !layoutCore.hasNextChap(), layoutCore
                                .getPageMinPercentInChapter(), layoutCore.getPageMaxPercentInChapter());
                    }
                }
            }

            @Override
            public boolean changeLanguage(boolean isSimple) {
                // A book that forbids conversion gets a toast and false, and the setting is left
                // unchanged.
                if (bookProvider != null && !bookProvider.canChangeLanguage()) {
                    APP.showToast(com.syhzx.wyxiaoshuo.R.string.book_forbiden_fjc);
                    return false;
                } else {
                    ArrayMap<String, String> p = new ArrayMap<String, String>();
                    p.put("bid", String.valueOf(bookProvider.getBookItem().mBookID));
                    p.put("tg", String.valueOf(isSimple ? 0 : 1));
                    BEvent.event("bkmu060302", p);
                    configChanger.changeLauguage(isSimple);

                    if (getSearcher(BookBrowserFragment.this) != null) {
                        getSearcher(BookBrowserFragment.this).reset();
                    }
                    return true;
                }

            }

            @Override
            public boolean changeHVLayout(boolean isHorizontal) {
                // The layout direction can change only for books whose fixed layout type is 0.
                if (bookProvider != null && bookProvider.getFixedLayoutType() != 0) {
                    APP.showToast(com.syhzx.wyxiaoshuo.R.string.book_forbiden_layout_type_change);
                    return false;
                } else {
                    ArrayMap<String, String> p = new ArrayMap<String, String>();
                    p.put("tg", String.valueOf(isHorizontal ? 0 : 1));
                    BEvent.event("verTyp", p);
                    configChanger.changeHVLayout(isHorizontal);
                    // Paging follows the new direction. State is reset only when switching to
                    // horizontal.
                    setPaging(BookBrowserFragment.this, isHorizontal);
                    if (isHorizontal) {
                        resetState(BookBrowserFragment.this);
                    }
                    if (getHighLighter(BookBrowserFragment.this) != null) {
                        getHighLighter(BookBrowserFragment.this).setIsVertical(isPaging(BookBrowserFragment.this));
                    }

                    // The turn effect is reloaded only in effect mode 3 after a direction change.
                    if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
                        layoutCore.setConfigEffectMode(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
                        layoutCore.reloadTurnEffect();
                    }

                    // Search is reset so results found under the old layout are dropped.
                    if (getSearcher(BookBrowserFragment.this) != null) {
                        getSearcher(BookBrowserFragment.this).reset();
                    }

                    return true;
                }
            }

            @Override
            public void onChangeFont(String fontFamily) {
                configChanger.fontFamilyTo(fontFamily, 0);
                BEvent.event("bkmu0502", fontFamily);
            }

            @Override
            public void tryLoadFont() {
                // The window is dismissed first. The font plugin starts 300 ms later on the
                // handler.
                mControl.dissmiss(900000001);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BEvent.event("more_fonts", 2);
                        Plugin.startFont(getActivity(), null, 18);
                    }
                }, 300);
            }

            @Override
            public void gotoSettings() {
                // The font window is closed before settings open.
                mControl.dissmiss(windowReadFont.getId());
                openSettings(BookBrowserFragment.this);
            }
        });

        windowReadFont.setUserSet(ConfigMgr.getInstance().getReadConfig().mUseTheme, ConfigMgr.getInstance().getReadConfig().mUseLayout,
                ConfigMgr.getInstance().getReadConfig().mUseStyle);
        windowReadFont.setSummaryMap(ConfigMgr.getInstance().getThemes(), ConfigMgr.getInstance().getStyles(), ConfigMgr.getInstance().getLayouts());
        windowReadFont.setListenerStyleItem(new StyleItemListener() {

            @Override
            public void onStyleItemClick(final ThemeEntry entry, int index) {

                // A null entry is ignored.
                if (entry == null) {
                    return;
                }
                switch (index) {
                    case 1: { // 预置背景
                        checkAndRun(BookBrowserFragment.this, new Runnable() {
                            public void run() {
                                // "theme_user" opens the custom background window instead of
                                // applying a theme.
                                if (entry.name.equalsIgnoreCase("theme_user")) {
                                    showUserThemeWindow(BookBrowserFragment.this);
                                    EventMapData data = new EventMapData();
                                    data.page_type = "reading";
                                    data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                                    data.page_key = getPageKey();
                                    data.cli_res_type = "background";
                                    Util.clickEvent(data);
                                } else {
                                    configChanger.themeTo(entry.name);
                                    // A night theme is saved as the read night theme and sets the
                                    // night flag. Any other theme is recorded as the day style and
                                    // clears the flag.
                                    if (entry.name.startsWith("theme_bg_yejian")) {
                                        ConfigMgr.getInstance().getReadConfig().changeReadNight(entry.name);
                                        ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                                    } else {
                                        ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                                        ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                                    }
                                    ArrayMap<String, String> p = new ArrayMap<String, String>();
                                    p.put("val", entry.name);
                                    BEvent.event("bkmu0601", p);
                                    // After a theme change, the chapter fee and patch items are
                                    // reloaded and the display state is refreshed.
                                    reloadChapterFee(-2);
                                    layoutCore.reloadChapterPatchItem(false);
                                    refreshDisplayState(BookBrowserFragment.this);
                                }
                            }
                        });
                        break;
                    }
                    case 2: { // 预置样式
                        // "theme_user" opens the custom style window with this entry instead of
                        // applying a style.
                        if (entry.name.equalsIgnoreCase("theme_user")) {
                            showUserStyleWindow(BookBrowserFragment.this, entry);

                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                            data.page_key = getPageKey();
                            data.cli_res_type = "distance";
                            Util.clickEvent(data);
                        } else {
                            configChanger.styleTo(entry.name);
                            // Each style has a paired layout, which is applied right after the
                            // style. This assumes getStyle2Layout finds an entry for every preset
                            // style.
                            final ThemeEntry layoutEntry = windowReadFont.getStyle2Layout(entry.name);
                            configChanger.layoutTo(layoutEntry.name, 0, isActivityInBackground(BookBrowserFragment.this), isBookControllerReady());
                            ArrayMap<String, String> p = new ArrayMap<String, String>();
                            p.put("val", entry.name);
                            BEvent.event("bkmu0604", p);
                            reloadChapterFee(-2);
                        }
                        break;
                    }
                }
            }
        });
        setupReadTypeWindow(windowReadFont);
        windowReadFont.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int wId) {
            }

            @Override
            public void onClosed(int wId) {
                if (isBrightnessChanged(BookBrowserFragment.this)) {
                    setBrightnessChanged(BookBrowserFragment.this, false);
                    Map<String, String> p = new ArrayMap<String, String>();
                    p.put("bar", "mutil");
                    p.put("page_type", "reading");
                    p.put("cli_res_type", "change_brightness");
                    p.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    p.put("book_type", bookType);
                    BEvent.clickEvent(p, true, null);
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                // The guide with SN 19 is dismissed when the font window closes.
                if (getGuideUI(BookBrowserFragment.this) != null && getGuideUI(BookBrowserFragment.this).getGuideSN() == 19) {
                    getGuideUI(BookBrowserFragment.this).dismiss();
                }
                // The reference is cleared on close so the next call builds a new window.
                setFontWindow(BookBrowserFragment.this, null);

            }
        });
        // The font window is shown under the same window id as the brightness window.
        mControl.show(900000001, windowReadFont);
        // The read-type menu is set up only after the window is shown.
        setupReadMenuType(windowReadFont.getWindowReadType());
        showGuide("guideOld19");
    }


}
