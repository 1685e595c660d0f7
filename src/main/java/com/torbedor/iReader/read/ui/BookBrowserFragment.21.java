package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ac.TtsCallback;
import ac.TtsController;
import bc.TtsState;
import be.BookPresenter;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadBright;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.ui.window.WindowTTSVoice;
import com.torbedor.iReader.voice.entity.Relation;

import ee.EpubFontManager;

import hc.AdViewHolder;
import java.util.List;
import jc.ReaderEventListener;
import jc.CatalogLoader;
import jc.BookmarkPresenter;

import app.reader.chapter.BookProvider;

/**
 * Reading screen fragment. It receives layout-core events, font switches and TTS callbacks, and
 * keeps the read-duration and page trackers in step with them.
 */
public class BookBrowserFragment extends BaseFragment<BookPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener,
        JNIChapterGraphKeywordCallback {

    public Activity_BookBrowser_TXT activity;

    public BookProvider bookProvider;


    // layout engine of the book being read
    public LayoutCore layoutCore;

    public AbsWindow currentWindow3;
    public JNINavigationCallback navigationCallback;

    // text-to-speech control
    public TtsController ttsController;

    public boolean autoScrolling;
    public boolean isPaused;
    public AbsWindow bottomWindow;

    public boolean isPendingClose;
    public float fontScale;

    public boolean pendingRefresh;

    public int currentMode;

    public String bookId;

    // book type reported with the read durations
    public String bookType = "";

    public AdViewHolder adViewRight;

    public View contentView;
    public ConfigChanger configChanger;
    public Searcher searcher;
    public BookmarkPresenter bookmarkPresenter;
    public jc.AnnotationPopup annotationPopup;
    public CatalogLoader pageListener;

    // set once the catalog has been handed to the layout core
    public boolean catalogReady;

    public HighLighter highLighter;

    public CommonWindow commonWindow;
    public WindowWebView webWindow;

    public boolean audioChecked;
    public boolean appearing = false;

    public KnowledgeFloatView knowledgeFloatView;

    public String lastAction;

    public String adReadStartKey = "ad_read_start";

    public String adInsertPageKey = "ad_insert_page_new";

    public boolean isAdShown = false;

    public boolean canShowAd = true;

    public boolean hasRelation;
    public String chapterKey;

    public ve.RelationManager.OnRelationListener relationListener = new ve.RelationManager.OnRelationListener() {
        @Override
        public void onRelation(Relation relation) {
            // hasRelation is set only after the relation has been handled.
            handleRelation(BookBrowserFragment.this, relation);
            hasRelation = true;
        }
    };

    /**
     * TTS start and exit swap the trackers. While speech plays, the page helper and
     * getReadDuration record, while getReadDuration2 and the book helper pause. onExit reverses
     * each step, so any tracker added to one side needs its mirror on the other.
     */
    private void initTtsCallback() {
        ttsController.setTtsCallback(new TtsCallback() {
            @Override
            public void onStart() {
                resetReadState(BookBrowserFragment.this);
                if (getBookHelper(BookBrowserFragment.this) != null) {
                    getBookHelper(BookBrowserFragment.this).pauseRecord();
                }
                refreshTxtWindow(BookBrowserFragment.this);
                if (getPageHelper(BookBrowserFragment.this) != null) {
                    getPageHelper(BookBrowserFragment.this).resumeRecord();
                }
                String id = String.valueOf(bookProvider.getBookItem().mBookID);
                String.valueOf(bookProvider.getChapterIndex());
                getReadDuration2(BookBrowserFragment.this).pause();
                getReadDuration(BookBrowserFragment.this).setBookId(id).setBookType(bookType);
                getReadDuration(BookBrowserFragment.this).start();
                // The play state is 0 while speech runs and is set back to -1 in onExit.
                TtsState.setPlayState(0);
            }

            @Override
            public void onExit(TWSManager.ExitCode exitCode) {
                rescheduleRestMind(BookBrowserFragment.this);

                String id = String.valueOf(bookProvider.getBookItem().mBookID);
                String id1 = String.valueOf(bookProvider.getChapterId());
                if (getPageHelper(BookBrowserFragment.this) != null) {
                    getPageHelper(BookBrowserFragment.this).pauseRecord();
                }
                if (getBookHelper(BookBrowserFragment.this) != null) {
                    getBookHelper(BookBrowserFragment.this).resumeRecord();
                }
                getReadDuration(BookBrowserFragment.this).event(false);
                getReadDuration2(BookBrowserFragment.this).setBookId(id).setBookType(bookType).appendChapter(id1);
                getReadDuration2(BookBrowserFragment.this).start();

                TtsState.setPlayState(-1);

                // A CHANGE_MODE exit keeps the listen state, so switching voice mode does not
                // reset it. Every other exit resets it to -1.
                if (!(exitCode == TWSManager.ExitCode.CHANGE_MODE)) {
                    TtsState.setListenState(-1);
                }
            }

            @Override
            public void onModeChange(int mode) {
                configChanger.ttsModeTo(mode);

                // The voice checks are refreshed only while this window is showing and is a
                // WindowReadTTS.
                if (mControl.isShowing(900000004)) {
                    // Reset speaker
                    AbsWindow window = mControl.getWindow(900000004);
                    if (window != null && window instanceof WindowReadTTS) {
                        ((WindowReadTTS) window).setCheckText(mode, ConfigMgr.getInstance().getReadConfig().mTTSVoiceL,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceO,
                                3);
                    }
                }

                // The voice list window is refreshed and switched to the new mode only when it is
                // showing.
                if (mControl.isShowing(900000012)) {
                    AbsWindow window = mControl.getWindow(900000012);
                    if (window instanceof WindowTTSVoice) {
                        WindowTTSVoice voiceWindow = (WindowTTSVoice) window;
                        voiceWindow.setCheckedTTS(mode, ConfigMgr.getInstance().getReadConfig().mTTSVoiceL,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceO);
                        voiceWindow.changeMode();
                    }
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onRequestShow() {
                // Window 1 is dismissed only when window 900000004 is not already showing.
                if (!mControl.isShowing(900000004)) {
                    dismissWindowById(BookBrowserFragment.this, 1);
                }
            }

            @Override
            public void onRequestDismiss() {
                // Window 900000002 is closed only while window 900000004 is showing.
                if (mControl.isShowing(900000004)) {
                    mControl.dissmiss(900000002);
                }
            }

            @Override
            public void onStatusChanged(TTSStatus newStatus) {
                switch (newStatus) {
                    case Play:
                        // The book path is used as the id when present. The numeric book id is the
                        // fallback only when the path is empty.
                        String bid = TextUtils.isEmpty(getBookPath(BookBrowserFragment.this))
                                ? String.valueOf(bookProvider.getBookItem().mBookID)
                                : getBookPath(BookBrowserFragment.this);
                        String cid = String.valueOf(getCurrentChapterId());
                        if (getPageHelper(BookBrowserFragment.this) != null) {
                            getPageHelper(BookBrowserFragment.this).resumeRecord();
                        }
                        getReadDuration(BookBrowserFragment.this).setBookId(bid).appendChapter(cid);
                        getReadDuration(BookBrowserFragment.this).start();
                        ttsController.setPlaying(false);
                        break;
                    // Pause and Stop are handled alike: both halt the page record and the read
                    // duration that Play restarted.
                    case Pause:
                    case Stop:
                        if (getPageHelper(BookBrowserFragment.this) != null) {
                            getPageHelper(BookBrowserFragment.this).pauseRecord();
                        }
                        getReadDuration(BookBrowserFragment.this).pause();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private final void stopAutoRead() {
        if (knowledgeFloatView != null) {
            knowledgeFloatView.setEnabled(true);
            knowledgeFloatView.floatButton.setEnabled(true);
        }
        // Re-enabling the float view and clearing the auto-scroll flag reverse what auto reading
        // disabled. Screen-on forcing is dropped too.
        layoutCore.mIsAutoScrolling = false;
        activity.mForceScreenOn = false;
        activity.restScreenOn();
        APP.showToast(R.string.auto_read_quit);
        mControl.dissmiss(900000001);
        activity.offScreenOn();
        // Statistics failures are swallowed so that leaving auto read always finishes.
        try {
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("tg", String.valueOf(0));
            // The reported value inverts the speed setting, e.g. a speed of 30 is reported as 71.
            map.put("val", String.valueOf(101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
            BEvent.event("bkmu08", map);
        } catch (Exception e) {
        }
        // The navigation bar is closed 300 ms later, after the menu window is dismissed.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        }, 300L);

        setMenuVisible(true);

    }

    private void postCheckShowAudio() {
        LOG.D("READING_postCheckShowAudio", "postCheckShowAudio");
        // Runs at most once: audioChecked is set before posting, so later calls do nothing even if
        // the layout was not ready when the task ran.
        if (!audioChecked && contentView != null && (canTurnPage() || isFreeFlipAvailable())) {
            audioChecked = true;
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The turn mode is applied only once layout is ready. The read state and flag
                    // are updated either way.
                    if (isLayoutReady(BookBrowserFragment.this)) {
                        applyTurnMode(BookBrowserFragment.this, true);
                    }
                    updateReadState(BookBrowserFragment.this, false, false);
                    setReadyFlag(BookBrowserFragment.this, false);
                }
            }, 200L);
        }
    }

    private void initBrightWindow(final WindowReadBright bright) {
        bright.isImmersive = isImmersiveMode();
        bright.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {

            }

            @Override
            public void onClosed(int id) {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
        boolean autobright;
        float bright1;
        // Night and day each keep their own auto flag and brightness level.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {// night and day modes keep separate brightness settings
            autobright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            bright1 = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            autobright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            bright1 = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // Stored brightness is a fraction scaled to the window's range, e.g. 0.45 becomes 45.
        // onChangeBright divides by 100 to store it back.
        bright.init(100, 10, (int) (bright1 * 100), 1, autobright);
        // Night is detected by the theme name prefix and copied into the general config.
        boolean isNightMode = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(isNightMode);
        // The read style is recorded only in day mode, so a night theme is never stored as the
        // read style.
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }

        bright.setListenerBright(new ListenerBright() {

            @Override
            public void onSwitchSys(boolean isAuto) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(isAuto);
                } else {
                    configChanger.enableAutoBrightness(isAuto);
                }
                if (isAuto) {
                    getTextActivity(BookBrowserFragment.this).setBrightnessToSystem();
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", 1 + "");
                    BEvent.event("bkmu0703", map);
                } else {
                    getTextActivity(BookBrowserFragment.this).setBrightnessToConfig();
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "0");
                    BEvent.event("bkmu0703", map);
                }
            }

            @Override
            public void onSwitchNight(boolean isNight) {
                configChanger.enableNightMode(isNight, bookProvider.isFixedLayout());
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("tg", isNight ? "1" : "0");
                BEvent.event("bkmu0701", map);
            }

            @Override
            public void onChangeBright(float value) {
                // A manual brightness change turns auto brightness off for the current mode only.
                // The switch is then redrawn from the updated config.
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.neightBrightnessTo(value / 100);
                    configChanger.enableNeightAutoBrightness(false);
                    bright.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight);

                } else {
                    configChanger.brightnessTo(value / 100);
                    configChanger.enableAutoBrightness(false);
                    bright.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness);

                }
                bright.setEnableSysBright(false);
                setLoadingChapter(BookBrowserFragment.this, true);
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("val", String.valueOf(value));
                BEvent.event("bkmu0702", map);
                getTextActivity(BookBrowserFragment.this).setBrightnessToConfig();

            }

        });

        bright.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                // "tg" reports the state being switched to, the inverse of the current setting.
                map.put("tg", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1");
                map.put("pos", "2");
                BEvent.event("mu05080101", map);
                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);

                // The icon is chosen from the config as read after the toggle.
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes)
                    bright.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                else
                    bright.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#666666");
            }

        });

        bright.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mControl.dissmiss(bright.getId());
                APP.startActivity(new Intent(getActivity(), ActivitySettingProtectEyes.class));
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    public static void showBrightness(BookBrowserFragment f) {
        f.showBrightnessWindow();
    }

    /**
     * Stores the window and returns it so a caller can assign and use it in one expression.
     */
    public static AbsWindow setTopWindow(BookBrowserFragment f, AbsWindow w) {
        return f.currentWindow3 = w;
    }

    public static FragmentPresenter getPresenter10(BookBrowserFragment f) {
        return f.mPresenter;
    }

    public static FragmentPresenter getPresenterAlt(BookBrowserFragment f) {
        return f.mPresenter;
    }

    /**
     * Cancels the pending delayed message; TTS start calls this before switching trackers.
     */
    public static void resetReadState(BookBrowserFragment f) {
        f.cancelDelayedMessage();
    }

    /**
     * Returns true only when a special book's chapter list is non-empty and the catalog was sent
     * to the layout core. Entries that are null or not SerialEpubChapterItem are skipped, so the
     * catalog can end up empty and still return true.
     */
    private boolean buildCatalog() {//初始化目录数据
        if (layoutCore == null)
            return false;
        if (isSpecialBook()) {
            List<?> list = bookProvider.getChapterList(false);
            if (list != null) {
                int cc = list.size();
                if (cc <= 0)
                    return false;
                // The order clear, start, items, over is needed. catalogReady is set only after
                // addCatalogOver.
                layoutCore.clearCatalogList();
                layoutCore.addCatalogStart(bookProvider.getCatalogId(), bookProvider.getCatalogSize());
                for (int i = 0; i < cc; i++) {
                    ChapterItem chapter = (ChapterItem) list.get(i);
                    if (chapter == null) {
                        continue;
                    }
                    if (!(chapter instanceof SerialEpubChapterItem)) {
                        continue;
                    }
                    SerialEpubChapterItem epubChapter = (SerialEpubChapterItem) chapter;
                    layoutCore.addCatalogItem(
                            epubChapter.mName,
                            epubChapter.mWordCount,
                            epubChapter.getChapIndex(),
                            epubChapter.getEditVersion(),
                            epubChapter.isDeleted()
                              );
                    // A null file list becomes "", which splits into a one-element array holding
                    // "", never a null array.
                    if (epubChapter.mChapFiles == null) {
                        epubChapter.mChapFiles = "";
                    }
                    layoutCore.addCatalogData(
                            epubChapter.getChapIndex(),
                            epubChapter.mLevel,
                            epubChapter.mChapFiles.split(";"),
                            TextUtils.isEmpty(epubChapter.mChapWords) ? null : parseIntArray(epubChapter.mChapWords
                                                                                                           .split(";")),
                            TextUtils.isEmpty(epubChapter.mChapSizes) ? null : parseIntArray(epubChapter.mChapSizes
                                                                                                             .split(";"))
                                             );
                }
                layoutCore.addCatalogOver();
                catalogReady = true;
                return true;
            }
        }
        return false;
    }

    private void initPageRecord() {
        // Created only once per fragment, and only after the layout core exists. The holder takes
        // the chapter id of the current chapter index and the current page's percent range within
        // that chapter.
        if (adViewRight == null && layoutCore != null) {
            int chapidx = bookProvider.getChapterIdByIndex(layoutCore.getChapIndexCur());

            adViewRight = new AdViewHolder(
                    9999,
                    getAdPosition(),
                    chapidx,
                    0,
                    layoutCore.getPageMinPercentInChapter(),
                    layoutCore.getPageMaxPercentInChapter()
            );

        }
    }

    private final void finishWithResult(boolean isSuccess) {
        // Tip 4 is shown on success and tip 1 on failure before the fragment finishes.
        int tip = isSuccess ? 4 : 1;
        showTip(tip);
        finish();
    }

    private void releaseWindowViews() {
        // The common window is detached from its parent before the reference is dropped, so it
        // does not stay in the view tree.
        if (commonWindow != null) {
            ViewGroup parent = (ViewGroup) commonWindow.getParent();
            if (parent != null) {
                parent.removeView(commonWindow);
            }
        }
        commonWindow = null;
        webWindow = null;
        // Clearing the font listener stops font events from reaching this fragment after release.
        EpubFontManager.getInstance().setListener(null);
    }
}
