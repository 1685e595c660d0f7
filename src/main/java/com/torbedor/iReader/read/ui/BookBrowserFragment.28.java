package com.torbedor.iReader.read.ui;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.LifecycleAdItem;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;

import adcheck.AdChapterChecker;
import adclose.AdCloseHelper;
import app.reader.chapter.BookContext;
import app.reader.chapter.LocalBookController;
import dict.DictPlugin;
import epub.EpubFontManager;
import feature.FeatureAuthorizer;
import idea.DictDialog;
import idea.IdeaNoteManager;
import modecheck.ReadModeHelper;
import presenter.BookPresenter;
import readad.AdViewHolder;
import reader.BookMarkHelper;
import reader.BookmarkPresenter;
import reader.CatalogLoader;
import reader.ChapterStateListener;
import reader.PageStateHolder;
import reader.ReaderCache;
import reader.ReaderEventListener;
import readmode.ReaderModeHolder;
import record.ReadRecordManager;
import search.ChapterKeywordManager;
import tts.TtsController;

import java.util.List;

/**
 * Reader screen. It answers the layout core's callbacks for page ads, fee pages, idea counts and
 * page events, and routes keys to the open overlays.
 */
public class BookBrowserFragment extends BaseFragment<BookPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener,
        JNIChapterGraphKeywordCallback {

    //文字显示类
    public LayoutCore layoutCore;
    public GalleryManager galleryManager;
    //阅读时长统计
    public ReadDuration readDuration;
    public boolean backPressed;
    public ConfigChanger configChanger;
    public HighLighter highLighter;
    public BookBrowserAudioLayout audioLayout;
    public AdViewHolder adHelper;
    public TtsController ttsController;
    public IAdView adView;
    public TWSManager twsManager;
    public IAdPosManager adPosManager;
    public IAdPosManager pageAdPosManager;
    public CommonWindow commonWindow;
    public CatalogLoader pageListener;
    public IAdPosManager adPosManagerPatch;
    public WindowWebView webWindow;
    public ChapterStateListener bookOpener;
    public View.OnKeyListener keyListener;
    public IdeaNoteManager ideaManager;
    public boolean isMenuShowing;
    public AdCloseHelper adCloseHelper;
    public DictDialog bookTheme;
    public BookmarkPresenter bookmarkPresenter;
    public ConfigChangeListener configListener;
    public PageStateHolder annotationPopup;
    public BookMarkHelper bookMarkHelper;
    public boolean statusFlag;
    public int pageIndex;
    public DictPlugin dictPlugin;
    public IAdView adView2;
    public Rect visibleRect;
    public Activity_BookBrowser_TXT activity;
    public BookContext bookProvider;
    public IReadWidget readWidget;
    /**
     * -1 until a chapter is set. Passed to ideaManager.release on destroy.
     */
    public int currentChapter = -1;
    /**
     * When false, onLoadFeeHtml serves only the chapter being read.
     */
    public boolean feeEnabled = true;
    public boolean switchFlag = false;

    @Override
    public void onDestroy() {
        // super runs first, so everything below runs after the base fragment has torn down.
        super.onDestroy();
        ProxyFactory.removeProxy(BookBrowserProxy.class);

        ChapterKeywordManager.getInstance().release();

        EpubFontManager.getInstance().setCallback(null);
        ReaderCache.getInstance().clear();

        GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this);

        unregisterLocalBroadcast();

        if (highLighter != null) {
            highLighter.recycle();
        }

        // TTS and TWS are stopped early, but released and destroyed only after the layout core is
        // closed.
        if (ttsController != null) {
            ttsController.stop(BID.TTSStopBy.notRecord, true);
        }

        if (twsManager != null) {
            twsManager.stop(null, true, false);
        }
        // Unregistering can throw if the receiver was never registered. The error is logged and
        // the field is cleared either way.
        try {
            getActivity().unregisterReceiver(networkReceiver);
        } catch (Throwable e) {
            LOG.e(e);
        } finally {
            networkReceiver = null;
        }
        if (layoutCore != null) {
            layoutCore.close();
        }
        if (mControl != null) {
            mControl.clear();
        }

        releaseResources();
        // activity must be non-null here.
        activity.setBrightnessToSystem();
        if (ttsController != null) {
            ttsController.release();
            ttsController.destroy();
            ttsController.setListener(null);
        }
        if (null != twsManager) {
            twsManager.destroy();
        }
        if (ideaManager != null) {
            ideaManager.release(currentChapter);
        }
        // A null ideaManager makes later idea-count callbacks return "0".
        ideaManager = null;
        configListener = null;
        if (bookProvider != null) {
            bookProvider.setListener(null);
        }

        // A failure to unregister here is ignored.
        try {
            ActionManager.unregisterBroadcastReceiver(actionReceiver);
        } catch (Exception e) {
        }
        ReadRecordManager.getInstance().release();
        if (adView != null) {
            adView.onDestroy();
        }
        if (adCloseHelper != null) {
            adCloseHelper.destroy();
        }
        if (adPosManager != null) {
            adPosManager.onDestroy();
        }
        if (pageAdPosManager != null) {
            pageAdPosManager.onDestroy();
        }

        if (adView2 != null) {
            adView2.onDestroy();
        }
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            adProxy.updateShowRewardVideoInterval(2);
        }

        if (dictPlugin != null) {
            dictPlugin.release();
        }

        if (audioLayout != null) {
            audioLayout.destroy();
        }
    }

    @Override
    public void onDrawPageAdItem(PageView pageView, JNIAdItem jniAdItem) {
        // && binds tighter than ||, so this returns on null or on any type other than between-page
        // or page-end.
        if (jniAdItem == null || jniAdItem.adType != JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value && jniAdItem.adType != JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value) {
            return;
        }
        if (jniAdItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
            View adView = null;
            boolean isVideoAd = false;
            int adType = AdIdSpec.getAdType((jniAdItem.adId));
            // 按广告类型选择对应的广告位管理器
            if (adType == 50331648) {
                adView = AdUtil.getAdView(pageAdPosManager, getActivity(), jniAdItem.adId, null);
                isVideoAd = AdUtil.isVideoAd(pageAdPosManager, getActivity(), jniAdItem.adId);
            } else if (adType == 33554432) {
                // The ad gets the chapter after the provider's index. Provider index 4 sends
                // chapter_index 5 and the name of chapter 5.
                int chapterIndex = bookProvider.getChapterIndex() + 1;
                String chapterName = getChapterName(chapterIndex);
                LOG.E("JTY", "章节名称：" + chapterName);
                Bundle bundle = new Bundle();
                bundle.putInt("chapter_index", chapterIndex);
                bundle.putString("chapter_name", chapterName);
                adView = AdUtil.getAdView(adPosManager, getActivity(), jniAdItem.adId, bundle);
                isVideoAd = AdUtil.isVideoAd(adPosManager, getActivity(), jniAdItem.adId);
            } else if (adType == 67108864) {
                adView = AdUtil.getAdView(adPosManagerPatch, getActivity(), jniAdItem.adId, null);
                isVideoAd = AdUtil.isVideoAd(adPosManagerPatch, getActivity(), jniAdItem.adId);
            } else {
                adView = AdUtil.getAdView(adPosManager, getActivity(), jniAdItem.adId, null);
                isVideoAd = AdUtil.isVideoAd(adPosManager, getActivity(), jniAdItem.adId);
            }

            // With no view for this id, nothing is added and the video bitmap callback is not set.
            if (adView == null) {
                return;
            }

            // 真实书本模式下给广告留出书侧宽度
            if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook && null != configChanger) {
                if (null != adView.getLayoutParams()) {
                    FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(adView.getLayoutParams());
                    layoutParams1.rightMargin = configChanger.getBookSideWidth();
                    adView.setLayoutParams(layoutParams1);
                } else {
                    FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams1.rightMargin = configChanger.getBookSideWidth();
                    adView.setLayoutParams(layoutParams1);
                }
            } else if (adView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
                if (lp.rightMargin != 0) {
                    lp.rightMargin = 0;
                }
                adView.setLayoutParams(lp);
            }
            pageView.addView(adView);
            if (isVideoAd && ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 1) {
                pageView.setAdPageVideoBitmapCallback(videoBitmapCallback);
            }
        } else if (jniAdItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value) {
            View v = getAudioLayout();
            if (v == null) {
                return;
            }
            // The cast assumes the audio layout always carries FrameLayout.LayoutParams. A 20dp
            // inset is always added, plus the book-side width in real-book mode.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
            if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook && null != configChanger) {
                lp.rightMargin = configChanger.getBookSideWidth() + Util.dipToPixel2(20);
                v.setLayoutParams(lp);
                pageView.addView(v);
            } else {
                lp.rightMargin = Util.dipToPixel2(20);
                v.setLayoutParams(lp);
                pageView.addView(v);
            }
        }
    }

    @Override
    public void onEpubFontSwitchRefresh(boolean show) {
        if (layoutCore != null) {
            if (bookProvider instanceof LocalBookController && bookProvider.isPlugin()) {
                layoutCore.setIsMainTextUseSystemFont(show);
            } else {
                layoutCore.setIsMainTextUseSystemFont(show);
            }
        }
        EventMapData data = new EventMapData();
        data.page_type = "font";
        data.cli_res_type = "font_change";
        SimpleArrayMap<String, String> map = new ArrayMap<>();
        map.put("type", show ? "open" : "close");
        data.ext = map;
        Util.clickEvent(data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In reader mode 3 without permission, every key is refused and super is not reached.
        if (ReaderModeHolder.getInstance().getMode() == 3 && !ReadModeHelper.isAllowed()) {
            return false;
        }
        // Open overlays get the key first, in this order. The first one that consumes it ends
        // handling.
        if (galleryManager != null && galleryManager.onKeyDown(keyCode, event)) {
            return true;
        }
        if (annotationPopup != null && annotationPopup.onKeyDown(keyCode, event)) {
            return true;
        }
        if (bookmarkPresenter != null && bookmarkPresenter.onKeyDown(keyCode, event)) {
            return true;
        }
        if (null != bookMarkHelper && bookMarkHelper.isShowing()) {
            if (bookMarkHelper.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        // Any key, not only BACK, steps the web window back while it has history.
        if (webWindow != null && webWindow.canGoBack()) {
            webWindow.goBack();
            return true;
        }

        if (commonWindow != null && commonWindow.isShown()) {
            EpubFontManager.getInstance().handleWindowEvent(KeyEvent.KEYCODE_BACK, commonWindow);
            return true;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && pageListener != null && pageListener.isShowing()) {
            pageListener.close();
            return true;
        }

        // 音量键翻页需要先获得授权
        if (!isTtsBusy() && !mControl.hasShowWindow()) {
            if ((ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                if (!FeatureAuthorizer.getInstance().isAuthorized("type_flip")) {
                    FeatureAuthorizer.getInstance().request("type_flip", null);
                    return true;
                }
            }
        }

        if (keyListener != null) {
            // The listener is called with a null view, so it must not rely on that argument.
            boolean isConsume = keyListener.onKey(null, keyCode, event);
            if (isConsume) {
                postCheckShowAudio();
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    // onPause clears this flag again.
                    backPressed = true;
                }
                return isConsume;
            }
        }

        // 物理搜索键，且当前没有任何窗口显示
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && !mControl.hasShowWindow()) {
            showReadSearch();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (bookmarkPresenter != null && bookmarkPresenter.onKeyUp(keyCode, event)) {
            return true;
        }

        if (keyListener != null) {
            boolean isConsume = keyListener.onKey(null, keyCode, event);
            if (isConsume) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    // The ad-showing flag is cleared 500 ms after a consumed volume key is
                    // released.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setAdShowing(BookBrowserFragment.this, false);
                        }
                    }, 500L);
                }
                return isConsume;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public JNIHtmlItem onLoadFeeHtml(int chapIndex) {
        // With fee pages switched off, only the chapter being read can still get fee HTML. The
        // isPlugin check below must stay ahead of the cast, because every non-plugin provider is
        // treated as a LocalBookController.
        if (!feeEnabled && bookProvider.getReadChapterIndex() != chapIndex)
            return null;
        if (!isSpecialBook()) {
            return null;
        }
        if (isFeeBlocked()) {
            return null;
        }
        if (bookProvider.isPlugin()) {
            return null;
        }
        if (!((LocalBookController) bookProvider).isFeeChapter(chapIndex)) {
            return null;
        }
        if (ReadRecordManager.isFreeRead(bookProvider.getBook().mBookID)) {
            return null;
        }

        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            return null;
        }

        // Both the requested chapter and the chapter being read are passed, because pages for a
        // neighbouring chapter can be laid out before the reader reaches it.
        return mPresenter.loadFeeHtml(String.valueOf(bookProvider.getBook().mBookID), chapIndex, bookProvider.getReadChapterIndex());
    }

    @Override
    public String onLoadInformationIdeaCountEvent(int section, float startRatio, int chapIndex, float endRatio) {
        int outLine = 0;
        // If the range runs into another chapter, it is counted to the end of the section. The
        // section index goes in one-based, so section 4 is queried as 5.
        if (section != chapIndex) {
            endRatio = 1f;
        }
        // After onDestroy ideaManager is null. The exception is caught, so the count comes back as
        // "0" instead of failing the native call.
        try {
            outLine = ideaManager.getIdeaCount(section + 1, startRatio, endRatio);
        } catch (Exception e) {
            LOG.e(e);
        }
        return outLine + "";
    }

    @Override
    public JNIAdItem onLoadPageAdItem(int chapIndex, int nextChapIndex, int pageInChapter, int pageCount, RectF pageRect,
                                      RectF adRect, int adType, boolean isLastPage) {
        // 章末广告只在满足条件的章节最后位置生成
        if (JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value == adType && canShowPageEndAd()
                && nextChapIndex == -1 && pageInChapter == 0) {
            JNIAdItem item = new JNIAdItem();
            item.adType = adType;
            return item;
        }
        return null;
    }

    @Override
    public JNIAdItem[] onLoadPagePatchAdItem(final int chapter, final int chapterIndex, int pageInChapter, int pageCount,
                                             boolean isFirstPage, boolean isLastPage) {
        // adAllowed is worked out on the calling thread and captured, so the posted notification
        // uses the value from layout time. If there is no handler, the notification is dropped.
        recordPatchAdPage(chapterIndex, pageInChapter);
        final boolean adAllowed = AdChapterChecker.getInstance().shouldShow(ttsController, layoutCore, isFeeBlocked());
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AdUtil.notifyChapIndex2Ad(BookBrowserFragment.accessAdView(BookBrowserFragment.this), chapterIndex,
                            BookBrowserFragment.accessCheckChapter(BookBrowserFragment.this, chapter), adAllowed);
                }
            });
        }
        // 先取插页广告位的广告，没有时再取信息流广告位的广告
        if (adPosManagerPatch != null) {
            Bundle bundle = adPosManagerPatch.needShowAd(buildPatchAdParams(chapter, chapterIndex, pageInChapter, pageCount,
                    isFirstPage, isLastPage));
            List<Integer> adIds;
            if (bundle != null) {
                adIds = bundle.getIntegerArrayList("param_ad_id");
            } else {
                adIds = null;
            }
            if (adIds != null && adIds.size() > 0) {
                JNIAdItem[] items = new JNIAdItem[adIds.size()];
                for (int i = 0; i < adIds.size(); i++) {
                    LifecycleAdItem item = new LifecycleAdItem();
                    item.adId = adIds.get(i);
                    // Every item is typed between-page, so onDrawPageAdItem picks the manager
                    // again from AdIdSpec.getAdType of the id.
                    item.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                    items[i] = item;
                    item.setLifecycleListener(lifecycleListener);
                }
                return items;
            }
        }
        if (adPosManager != null) {
            String adTag = getAdPosTag();
            List<Integer> list = AdUtil.adPosNeedShowAd(adPosManager, chapterIndex, adTag, pageInChapter, pageCount,
                    isFirstPage, isLastPage, checkChapter(chapter), adAllowed);
            if (list != null && list.size() > 0) {
                JNIAdItem[] items = new JNIAdItem[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    LifecycleAdItem item = new LifecycleAdItem();
                    item.adId = list.get(i).intValue();
                    item.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                    items[i] = item;
                    item.setLifecycleListener(lifecycleListener);
                }
                return items;
            }
        }
        return null;
    }

    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindow) {
        super.onMultiWindowModeChanged(inMultiWindow);
        // Open popups are dismissed before the multi-window change is passed on.
        if (bookmarkPresenter != null && bookmarkPresenter.isShowing()) {
            bookmarkPresenter.dismiss();
        }
        if (annotationPopup != null && annotationPopup.isShowing()) {
            annotationPopup.dismiss();
        }
        onMultiWindowChanged();
        if (readWidget != null) {
            readWidget.onCustomMultiWindowChanged(inMultiWindow);
        }
        if (bookTheme != null && bookTheme.isShowing()) {
            bookTheme.onMultiWindowModeChanged(inMultiWindow);
        }
    }

    @Override
    public void onPageEventChange(int eventType, int startPage, int changeValue, int oldPageIndex, int effect) {
        // 页面显示时通知当前页的广告曝光
        if (eventType == JNIEventCallback.EventType.EventTypeShow.value && oldPageIndex == -1
                && layoutCore.getCurtPageAdList() != null && layoutCore.getCurtPageAdList().length > 0) {
            JNIAdItem[] lists = layoutCore.getCurtPageAdList();
            for (JNIAdItem item : lists) {
                item.onShow();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing marks the menu as showing and forgets a pending volume-key flag.
        isMenuShowing = true;
        backPressed = false;
        pauseReading();

        if (layoutCore != null) {
            layoutCore.onSuspendAutoScroll();
            layoutCore.exitHighlight();
        }
        if (mControl != null) {
            mControl.dissmiss(900000003);
        }
        if (bookProvider != null) {
            // Saves the position with both offsets at 0.
            bookProvider.savePosition(0.0F, 0.0F);
        }

        unregisterLocalReceiver();
        cancelPendingMessages();
        if (ttsController != null && ttsController.isStatus(TTSStatus.Play)) {
            BEvent.event("bkmu1304");
        }

        // The duration is paused before its event is sent with false. readDuration must already be
        // set here.
        readDuration.pause();

        if (bookTheme != null && bookTheme.isShowing()) {
            bookTheme.onHostPause();
        }

        ChapterKeywordManager.getInstance().pause();
        readDuration.event(false);

        // The ad helper pause and presenter state 3 are skipped while TTS is active. The three ad
        // position managers are paused in every case.
        if (ttsController == null || !ttsController.isActive()) {
            if (adHelper != null) {
                adHelper.pause();
            }
            if (mPresenter != null) {
                mPresenter.notifyState(3, null);
            }
        }
        AdUtil.notifyAdPause(pageAdPosManager);
        AdUtil.notifyAdPause(adPosManager);
        AdUtil.notifyAdPause(adPosManagerPatch);
    }

}
