package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewConfiguration;

import be.BookPresenter;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import ee.EpubFontManager;

import java.io.File;
import java.util.List;
import java.util.Map;

import jc.ReaderEventListener;

import od.DeviceConfig;
import od.StringUtils;

import ia.ChapterKeywordManager;
import k9.TokenCodec;
import mb.ActivityRouter;
import app.reader.chapter.BookContext;
import yd.AudioInfo;

/**
 * Reading page fragment that feeds config, tokens, and keywords to the native layout core and
 * opens fee and audio pages.
 */
public class BookBrowserFragment extends BaseFragment<BookPresenter> implements
        JNIEventCallback,
        JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback, GlobalObserver.EpubFontSwitchObserver {
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public HighLighter highLighter;
    public BookBrowserAudioLayout audioLayout;
    public IAdView adView;
    public boolean adLoading;
    public TWSManager twsManager;
    public IAdPosManager adPosManagerPatch;
    public boolean autoScrolling;
    public boolean isPaused;
    public JNINavigationCallback navigationCallback;
    public boolean isAdShown;
    public boolean adRequested;
    public boolean hasComments;
    public boolean adShown;
    public boolean menuAnimating;
    public long highLightId;
    public boolean gestureEnabled;
    public boolean menuShowing;
    public boolean restoring;
    public boolean fullScreen;
    public Activity_BookBrowser_TXT activity;
    public String bookId2;
    public BookContext mBook;
    /**
     * 是否竖排
     */
    public boolean drawing2;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public int currentChapterIndex = -1;
    public int lastChapterIndex4 = -1;
    public Time time = new Time();
    public int[] margins = {0, 0, 0, 0};
    public int bottomMarginPx = Util.dipToPixel2(6);
    public Runnable refreshPageRunnable = new Runnable() {
        @Override
        public void run() {
            BookBrowserFragment.this.layoutCore.onRefreshPage(true);
            // Cleared only after the refresh has run, so a refresh queued meanwhile is not lost.
            BookBrowserFragment.this.refreshPending = false;
        }
    };

    /**
     * Pushes the read config into the layout core; free-ad mode and the device flags change effect
     * mode, padding, and layout direction.
     */
    public void applyReadConfig() {
        ConfigMgr cfgMgr = ConfigMgr.getInstance();
        cfgMgr.load(isFreeModeAndShowingAd());
        Config_Read cr = cfgMgr.getReadConfig();
        RenderConfig rc = cr.buildRenderConfig();
        // The touch slop is widened by half, e.g. 16px becomes 24px.
        layoutCore.setTouchMinMoveDistance((int) (ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 1.5));
        // In free-ad mode, effect mode 3 is swapped for 1; other modes pass through unchanged.
        layoutCore.setConfigEffectMode(isFreeModeAndShowingAd() ? (cr.mBookEffectMode != 3 ? cr.mBookEffectMode : 1) : cr.mBookEffectMode);
        layoutCore.setConfigEnableFlag(cr.getEnableFlag());
        layoutCore.setConfigBg(rc.getBgColor(), rc.getBgImgPath(), rc.isUseBgImgPath());
        layoutCore.setConfigFontColor(rc.getFontColor());
        // Inner line spacing is half the line spacing, e.g. 0.6 gives 0.3.
        layoutCore.setConfigLineSpaceInnerPer(0.5f * cr.mRead_Style.c);
        layoutCore.setConfigLineSpacePer(cr.mRead_Style.c);
        layoutCore.setConfigSectSpaceInnerPer(cr.mRead_Style.d);
        layoutCore.setConfigSectSpacePer(cr.mRead_Style.d);
        layoutCore.setConfigScrollMode(cr.mAutoScrollMode);
        layoutCore.setConfigScrollSpeed(cr.mAutoScrollSpeed);
        layoutCore.setConfigFontFamily(cr.mFontFamily);
        // When the English family equals the fixed marker string, the Chinese family is reused for
        // English text.
        layoutCore.setConfigFontEnFamily("\u8ddf\u968f\u4e2d\u6587".equals(cr.mFontEnFamily) ? cr.mFontFamily : cr.mFontEnFamily);
        layoutCore.setConfigDefFontSize(rc.getDefFontSize());
        layoutCore.setConfigFontSize(rc.getFontSize());
        layoutCore.setConfigInfobarFontSize(rc.getInfobarFontSize());
        layoutCore.setConfigActiveImageBorder(3f);
        layoutCore.setConfigMargin(rc.getMarginLeft(), rc.getMarginTop(), rc.getMarginRight(), rc.getMarginBottom());
        // When the host is an ActivityBase, this value is replaced by APP.isScreenPortrait, so
        // forcing portrait in free-ad mode only holds for other hosts.
        boolean isPortrait = isFreeModeAndShowingAd() || activity.isScreenPortrait();
        boolean hasBottomNavBar = false;
        boolean hasTopInfoBar = false;
        boolean hasRightPadding = false;
        boolean hasBottomInfoBar = false;
        FragmentActivity host = getActivity();
        if (host instanceof ActivityBase) {
            hasBottomNavBar = ((ActivityBase) host).phoneHasNav();
            isPortrait = APP.isScreenPortrait;
        }
        if (DeviceConfig.f &&
                !cr.mEnableShowTopInfobar &&
                !cr.mEnableShowSysBar &&
                !isBookControllerReady()) {
            hasTopInfoBar = isPortrait || (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom);
        }
        if (DeviceConfig.f &&
                !cr.mEnableShowBottomInfobar &&
                !hasBottomNavBar &&
                !isBookControllerReady()) {
            hasBottomInfoBar = isPortrait;
        }
        if (DeviceConfig.f &&
                !hasBottomNavBar) {
            hasRightPadding = !isPortrait;
        }
        layoutCore.setConfigPadding(
                (DeviceConfig.f && !isPortrait) ? (int) Math.max(rc.getPaddingLeft(), margins[0] * 1.2) : rc.getPaddingLeft(),
                (hasTopInfoBar ? DeviceConfig.i : rc.getPaddingTop()),
                (hasRightPadding ? Math.max(DeviceConfig.i * 2 / 3, rc.getPaddingRight()) : rc.getPaddingRight()),
                (hasBottomInfoBar ? DeviceConfig.i : rc.getPaddingBottom()));
        layoutCore.setConfigMiddleRidge(Util.dipToPixel(APP.getAppContext(), cr.mMiddleRidgeWidth));
        layoutCore.setConfigLowMemory(DeviceInfor.isLowMemory(getActivity()));
        if (DeviceConfig.f && Util.isVivoPhone() && isPortrait && !hasBottomNavBar) {
            // On vivo phones in portrait without a navigation bar, the second height adds the 6dp
            // bottom margin.
            layoutCore.setConfigInfobarH(rc.getInfoBarHeight(), rc.getInfoBarHeight() + bottomMarginPx);
        } else {
            layoutCore.setConfigInfobarH(rc.getInfoBarHeight());
        }
        // A book that reports e0() uses its own vertical setting instead of the reader config.
        if (mBook != null && mBook.e0()) {
            drawing2 = mBook.b0();
        } else {
            drawing2 = cr.mIsVLayout;
        }
        // Vertical layout is always off in free-ad mode, but the highlighter still receives
        // drawing2.
        layoutCore.setConfigIsVerticalLayout(!isFreeModeAndShowingAd() && drawing2);
        if (highLighter != null) {
            highLighter.setIsVertical(drawing2);
            highLighter.setCurrentWidth(currentChapterIndex, lastChapterIndex4);
        }
        configChanger = new ConfigChanger(layoutCore);
        if (configChanger != null) {
            if (adView != null) {
                AdUtil.onThemeChangeAd(adView, 0, false);
            }
        }
        if (adPosManagerPatch != null) {
            AdUtil.onThemeChangeAd(adPosManagerPatch, 0, false);
        }
        // Set after the ad views have been re-themed; later theme changes refresh the recommend
        // holder and proxy.
        configChanger.setOnThemeChangeListener(new ConfigChanger.ThemeChangeListener() {

            @Override
            public void onThemeChange() {
                if (getBookRecommendHolder(BookBrowserFragment.this) != null) {
                    getBookRecommendHolder(BookBrowserFragment.this).r();
                }
                BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
                if (proxy != null) {
                    proxy.onThemeChange();
                }
            }
        });

        // currentChapterIndex and lastChapterIndex4 are used here as pixel width and height; 0 or
        // less (the default is -1) falls back to the display size. E.g. width 1080 and a 200px
        // dimen give left 440 and right 640.
        float left = (currentChapterIndex <= 0 ? DeviceInfor.DisplayWidth(getActivity()) : (currentChapterIndex - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width))) / 2;
        float right = left + APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width);
        float top = 0.0f;
        float bottom = 0.0f;
        if (lastChapterIndex4 <= 0) {
            bottom = DeviceInfor.DisplayHeight(getActivity()) - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? Util.getStatusBarHeight() : 0);
        } else {
            bottom = lastChapterIndex4;
        }
        // The idea rect sits on the bottom edge and is one info bar tall.
        top = bottom - rc.getInfoBarHeight();
        layoutCore.setInformationIdeaRectParam(new RectF(left, top, right, bottom));
        // Full serial progress is enabled only for progress mode 0.
        layoutCore.setEnableSerialFullProgress(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == 0);
        LOG.D("mBook", (mBook == null || mBook.B() == null ? "null" : mBook.B().mBookID) + "|" + getDisplayTitle());
        // Preloading stays on in free mode only when the display title is "0".
        if (FreeControl.getInstance().isCurrentFreeMode() && !"0".equals(getDisplayTitle())) {
            enablePreload(false);
        } else {
            enablePreload(true);
        }
        if ((isFreeModeAndShowingAd() && !"0".equals(getDisplayTitle()))
                || IMenu.isSetReadProgPercent()) {
            layoutCore.setEnableBgDivide(false);
            layoutCore.setEnableAdMode(true);
        }
        if (isFreeModeAndShowingAd() && !isVersionZero()) {
            // This writes into the shared read config, so the change outlives this call.
            ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage = false;
        }
    }

    /**
     * 绑定有声区域是否显示
     */
    public void bindAudioLayout(AudioInfo audioInfo, boolean isInit) {
        // audioInfo.a must parse as an integer or Integer.valueOf throws. A count of 0 or less, or
        // an empty name, leaves the layout's visibility untouched.
        if (audioInfo != null && !TextUtils.isEmpty(audioInfo.a)) {
            if (Integer.valueOf(audioInfo.a) > 0 && !StringUtils.p(audioInfo.b)) {
                if (audioLayout != null) {
                    audioLayout.setData(audioInfo);
                    audioLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String url = "plugin://pluginwebdiff_bookstore/ClubDetailFragment?id="
                                    + audioInfo.a + "&name=" + audioInfo.b + "&reqType=26&tryPlay=" + audioInfo.a();
                            ActivityRouter.o(getActivity(), url, null, -1, true);
                            ((BookPresenter) getPresenterForAudioDetail(BookBrowserFragment.this)).a0(getDisplayTitle(), getBookName(), audioInfo.a, audioInfo.b, "bk");
                        }
                    });
                    audioLayout.setOnPlayBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (audioInfo.e()) {
                                getAudioLayout(BookBrowserFragment.this).p();
                                ((BookPresenter) getPresenterForAudioPause(BookBrowserFragment.this)).a0(getDisplayTitle(),
                                        getBookName(), audioInfo.a, audioInfo.b, "pause");
                            } else {
                                ((BookPresenter) getPresenterForAudioPlay(BookBrowserFragment.this)).a0(getDisplayTitle(),
                                        getBookName(), audioInfo.a, audioInfo.b, "play");
                                // Only the play path checks the network; pausing works offline.
                                if (Device.d() == -1) {
                                    APP.showToast(R.string.tip_net_error);
                                    return;
                                }
                                // The presenter loads the audio only when the layout's m() check
                                // returns false.
                                if (!getAudioLayout(BookBrowserFragment.this).m((BookPresenter) getPresenterForAudioCheck(BookBrowserFragment.this))) {
                                    ((BookPresenter) getPresenterForAudioLoad(BookBrowserFragment.this)).P0(audioInfo, true);
                                }
                            }
                        }
                    });
                    audioLayout.setVisibility(View.VISIBLE);
                    mPresenter.Z0(getDisplayTitle(), getBookName(), audioInfo.a);
                }
            }
        }
    }

    public void buyChapter(int buyType) {
        openFeePage(buyType, false);
    }

    @Override
    public List<String> loadChapterGraphKeyword(int chapterIndex) {
        // Returns null when the keyword feature is off, the book id is not positive, or the
        // chapter index is negative.
        if (!ChapterKeywordManager.m().p()) {
            return null;
        }
        if (mBook != null
                && mBook.B() != null
                && mBook.B().mBookID > 0
                && chapterIndex >= 0) {
            return ChapterKeywordManager.m().k("" + mBook.B().mBookID, chapterIndex, mBook.F());
        }
        return null;
    }

    @Override
    public byte[] loadToken(int chapterIndex, int pos) {
        StringBuilder sb = new StringBuilder();
        byte[] data = TokenCodec.N(chapterIndex, pos, sb);
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                storeBookId(BookBrowserFragment.this, sb.toString());
            }
        });
        return data;
    }

    public boolean isFreeOrAdVisible() {
        return isFreeModeAndShowingAd() || isFreeAdVisible();
    }

    /**
     * 跳转到付费界面
     *
     * @param download 下载
     */
    public void openFeePage(int type, boolean download) {
        // Without a network, nothing is opened and no event is sent.
        if (Device.d() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        Intent intent = new Intent(getActivity(), ActivityFee.class);
        intent.putExtra("start_from", 1);

        String feeUrl = "";
        int bookID = layoutCore.getBookProperty().getBookId();

        if (!isSpecialBook()) {
            int curChapterID = core.getPositionChapIndex(layoutCore.getPosition());
            curChapterID = curChapterID + 1;
            String sChapDir = PATH.getChapDir();
            // Bail out when the chapter directory does not exist, before any URL is built.
            if (!new File(sChapDir).exists()) {
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                return;
            }

            //获取未下载的chapter
            for (; mBook.F() > curChapterID; curChapterID++) {
                String filepath = PATH.getChapPathName(bookID, curChapterID);
                LOG.I("LOG", "bookID:" + bookID + " chapID:" + curChapterID);
                if (layoutCore.isMissingChap(curChapterID) && !new File(filepath).exists()) {
                    break;
                }
            }
            // cid is one past the stop point, e.g. current index 4 with chapter 5 missing gives
            // cid=6; with no missing chapter it is F()+1.
            feeUrl = URL.URL_PACKORDER + "&bid=" + bookID + "&cid=" + (curChapterID + 1)
                    + "&pk=client_bkOrder&pca=ReadMenu&vBuy=" + type;
        } else {
            adLoading = true;
            // Special books order from the chapter after L(); download switches the order key.
            int chapterID = mBook.L() + 1;
            String key = "client_bkOrder";
            if (download) {
                key = "client_downchapter";
            }
            feeUrl = URL.URL_PACKORDER + "&bid=" + bookID + "&cid=" + chapterID
                    + "&pk=" + key + "&pca=ReadMenu&vBuy=" + type;
        }
        // The font listener is registered before the fee page opens; request code 4096 must match
        // the result handling.
        EpubFontManager.g().k(epubFontListener);
        intent.putExtra("feeUrl", feeUrl);
        startActivityForResult(intent, 4096);
        Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
        Map<String, String> params = new ArrayMap<>();
        params.put("page_type", "reading");
        params.put("page_key", bookId2);
        params.put("cli_res_type", "buy");
        BEvent.clickEvent(params, true, null);
    }

    /**
     * 0 when no book is loaded.
     */
    public int getBookId() {
        int bookId = 0;
        if (mBook != null && mBook.B() != null) {
            bookId = mBook.B().mBookID;
        }
        return bookId;
    }

    /**
     * "0" when no book is loaded, matching getBookId.
     */
    public String getBookIdString() {
        String bid = "0";
        if (mBook != null && mBook.B() != null) {
            bid = String.valueOf(mBook.B().mBookID);
        }
        return bid;
    }
}
