package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;

import adcontrol.AdHelper;
import audio.RelationManager;
import app.reader.chapter.BookContext;
import app.cloud.CloudBookUtils;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowIdea;
import com.torbedor.iReader.voice.entity.Relation;

import idea.IdeaNoteManager;
import java.util.Map;
import presenter.BookPresenter;
import readad.AdViewHolder;
import readevent.ReaderEventListener;
import readinfo.ReadBookInfo;
import tts.TtsController;
import util.ListUtil;
import util.StringUtils;

/**
 * 阅读器页面
 */
public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

    /**
     * 阅读引擎
     */
    public LayoutCore layoutCore;

    public ConfigChanger configChanger;

    /**
     * 上一次记录的章节和章节内页码
     */
    public int lastChapterIndex;
    /**
     * Page index inside lastChapterIndex, taken from getChapSubPageIndexCur.
     */
    public int lastChapterIndex2;

    public BookBrowserAudioLayout audioLayout;

    /**
     * 阅读页广告
     */
    public AdViewHolder adHelper;

    public TtsController ttsController;

    public IAdView adView;

    public JNIDividePageCallback dividePageCallback;

    public JNINavigationCallback navigationCallback;

    /**
     * 笔记管理
     */
    public IdeaNoteManager ideaManager;

    public BroadcastReceiver receiver;

    /**
     * 阅读页面视图
     */
    public BookView bookView;

    public boolean isPaused;

    public boolean isBookOpenOk;

    public boolean chapterEnd;

    public float density;

    public BookHighLight highLight;
    public long highLightId;

    public boolean adShown;

    public boolean isCurrentPage;

    public BookContext bookProvider;

    public GuideUI guideUI;

    public String adReadStartKey = "ad_read_start";

    /**
     * 上一个事件
     */
    public MotionEvent lastMotionEvent = null;

    /**
     * 打开失败的错误信息
     */
    public ReadBookInfo chapterStatsHolder = new ReadBookInfo();

    public boolean isChapterLoading = false;

    /**
     * 书的类型
     */
    public String bookType = "";

    public boolean isBookOpened = false;

    public boolean auxiliaryFlag = false;

    /**
     * 音频关联回调
     */
    public RelationManager.RelationListener relationListener = new RelationManager.RelationListener() {
        @Override
        public void onRelation(Relation relation) {
            // hasRelation is set only after applyRelation has run.
            applyRelation(BookBrowserFragment.this, relation);
            hasRelation = true;
        }
    };

    private void registerTimeReceiver() {

        // The receiver is created and registered only on the first call; later calls return early.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_TIME_TICK.equals(action)) {
                        getTime(BookBrowserFragment.this).setToNow();
                        // Without an engine instance the static setter on core is used instead of
                        // the per-engine one.
                        if (layoutCore == null) {
                            core.setInformationTimeStatic(getTime(BookBrowserFragment.this).format("%H:%M"));
                        } else {
                            layoutCore.setInformationTimeParam(getTime(BookBrowserFragment.this).format("%H:%M"));
                        }
                        if (getInsertAdView(BookBrowserFragment.this) != null) {
                            getInsertAdView(BookBrowserFragment.this).onTimeTick();
                        }
                    } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

                        // The power ratio is level / scale, e.g. level 45 with scale 100 gives
                        // 0.45; missing extras default to 0 and 100, giving 0.
                        int level = intent.getIntExtra("level", 0);
                        int scale = intent.getIntExtra("scale", 100);
                        if (layoutCore == null) {
                            core.setInformationPowerStatic(((float) level) / scale);
                        } else {
                            layoutCore.setInformationPowerParam(((float) level) / scale);
                        }
                    }
                }
            };
        } else {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        try {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // battery state right away. ACTION_TIME_TICK is sent once a minute and is only
            // delivered to receivers registered in code.
            getActivity().registerReceiver(receiver, filter);
        } catch (Throwable e) {
            // A registration failure is logged and swallowed; since receiver is already assigned,
            // a later call returns early and does not retry.
            LOG.e(e);
        }

    }

    /**
     * 判断是否跳转页面
     */
    private boolean updateChapterPosition(Bundle bundle) {
        int chapterIndex = bookProvider.toChapterIndex(layoutCore.getChapIndexCur());
        int chapSubPageIndexCur = layoutCore.getChapSubPageIndexCur();

        //如果章节有变化、或者章节内页面有变化
        if (lastChapterIndex != chapterIndex || lastChapterIndex2 != chapSubPageIndexCur) {
            //是否往前翻页。如果章节有变化、就看章节是否越来越大，如果只是页面前后变化，就看页面是不是越来越大
            boolean hasMore = false;
            // Within one chapter the direction comes from the page index; across chapters only the
            // chapter index counts, e.g. (3, 5) to (3, 6) is forward and (3, 5) to (2, 9) is
            // backward.
            if (lastChapterIndex == chapterIndex) {
                hasMore = chapSubPageIndexCur > lastChapterIndex2;
            } else {
                hasMore = chapterIndex > lastChapterIndex;
            }
            // checkNextPage receives the previous position, so lastChapterIndex and
            // lastChapterIndex2 must be updated only after this call.
            checkNextPage(hasMore, chapterIndex, chapSubPageIndexCur, lastChapterIndex, lastChapterIndex2, bundle);
            //更新数值
            lastChapterIndex = chapterIndex;
            lastChapterIndex2 = chapSubPageIndexCur;
            return true;
        }

        return false;
    }


    private void checkAdUser() {
        if (adHelper == null) {
            return;
        }

        // When the signed-in user changes, the ad holder is released, hidden and dropped before
        // initPageInfo runs, so page info is rebuilt with adHelper null.
        if (!adHelper.isSameUser(PluginRely.getUserName())) {
            adHelper.release();
            adHelper.hide(true, false);
            adHelper = null;
            initPageInfo();
        }
    }


    private void onOpenFail(int err, String fileName, String err2) {
        // The result code is 0 when the fragment is paused and 4 otherwise.
        int resultCode = isPaused ? 0 : 4;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("OpenFailCode", err);
        // The message extra and errorMessage take fileName; err2 is only passed to the error
        // display.
        resultIntent.putExtra("OpenFailMessage", fileName);
        setResult(resultCode, resultIntent);
        chapterStatsHolder.errorCode = err;
        chapterStatsHolder.errorMessage = fileName;
        isCurrentPage = true;
        showOpenError(err2);
    }


    private void saveIdea(String content, boolean isFCC, String mInputContent, boolean mIsFromCode, boolean mIsFCC) {
        // 只写入文字没想法不需要保存
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(mInputContent)) {
            // This early return also skips clearHighLight and the window dismissal below; those
            // run only when at least one of the two texts is non-empty.
            return;
        }
        // 内容和状态未改变不需要保存
        if (TextUtils.isEmpty(content) || !content.equals(mInputContent) || mIsFromCode != isFCC) {
            boolean isDeleteMode = TextUtils.isEmpty(content);
            if (!TextUtils.isEmpty(content)) {
                BEvent.event("ps_note01");
            }
            if (highLight == null) {
                highLight = DBAdapter.getInstance().queryHighLightByKeyID(highLightId);
            }
            if (highLight != null && highLight.mIdea != null) {
                highLight.mIdea.noteType = isFCC ? 1 : 2;
                highLight.unique = CloudBookUtils.buildKey3(CloudBookUtils.getBookMd5OrId(bookProvider.getBookItem()),
                        highLight.positionS, highLight.positionE);
                // A chapterId of 0 marks a note whose position was never recorded; the engine
                // chapter index is stored 1-based, e.g. engine index 4 is stored as 5.
                if (highLight.mIdea.chapterId == 0) {
                    highLight.mIdea.chapterId = layoutCore.getHighlightParagraphChapterIndex() + 1;
                    highLight.mIdea.paragraphId = layoutCore.getHighlightParagraphID();
                    highLight.mIdea.paragraphOffset = layoutCore.getHighlightParagraphSrcOff();
                    highLight.mIdea.notesId = highLight.id;
                    // With no chapter name from the engine, the title falls back to the formatted
                    // string with the 1-based current chapter index.
                    highLight.mIdea.chapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur())
                            ? String.format(APP.getString(R.string.idea_from_chapter),
                            (bookProvider.getCurrentChapterIndex() + 1))
                                    : layoutCore.getChapterNameCur();
                    //新增笔记。
                    ideaManager.add(highLight);
                }
            }
            bookProvider.updateHighLightNote(highLight, content);

            // The note is added again when the new state is FCC and the old one came from code,
            // was FCC, or the content was cleared.
            if ((mIsFromCode || TextUtils.isEmpty(content) || mIsFCC) && isFCC) {
                ideaManager.add(highLight);
            } else {
                //删除内容
                if (TextUtils.isEmpty(content)) {
                    // An emptied note is removed only if it was not FCC before; its public flag is
                    // cleared only when it did not come from code.
                    if (!mIsFCC) {
                        ideaManager.remove(highLight);
                        if (!mIsFromCode) {
                            ideaManager.setPublic(highLight, false);

                        }
                    }
                } else {//内容没被删除
                    // Here content is non-empty, so isDeleteMode is false and the flag passed is
                    // !(mIsFCC || mIsFromCode).
                    if (!isFCC) {
                        ideaManager.update(highLight,
                                !(mIsFCC && !isDeleteMode || mIsFromCode), null);
                    } else {
                        // Reached only when isFCC is set and neither mIsFromCode nor mIsFCC is,
                        // with content non-empty, so the flag passed here is always true and the
                        // note is then made non-public.
                        ideaManager.update(highLight, isDeleteMode == mIsFCC, null);
                        if (!isDeleteMode) {
                            ideaManager.setPublic(highLight, false);

                        }
                    }
                }
            }
        }
        //清除高亮
        clearHighLight();
        // Same window id as the one checked in adjustIdeaDialog.
        mControl.dissmiss(900000002);
    }


    public static void setChapterSubPage(BookBrowserFragment mBookBrowserFragment, int mCurrentSubPage) {
        mBookBrowserFragment.applyChapterSubPage(mCurrentSubPage);
    }

    public static boolean isNightModeOn(BookBrowserFragment mBookBrowserFragment) {
        return mBookBrowserFragment.isBookOpened;
    }

    public static void setTextSelection(BookBrowserFragment mBookBrowserFragment, String status) {
        mBookBrowserFragment.reportReadingClick(status);
    }

    public static boolean setNightModeSet(BookBrowserFragment mBookBrowserFragment, boolean isNight) {
        mBookBrowserFragment.isChapterLoading = isNight;
        return mBookBrowserFragment.isChapterLoading;
    }

    public static void updateMenuState(BookBrowserFragment mBookBrowserFragment) {
        mBookBrowserFragment.openSendGift();
    }

    private void refreshAd() {
        // Ads refresh only when isAdEligible holds and either free mode is on or an ad is
        // available.
        boolean isFreeMode = isAdEligible() && (FreeControl.getInstance().isCurrentFreeMode()
                || AdHelper.getInstance().isAdAvailable(ttsController, layoutCore, isAdEligible()));
        if (adView != null && mPresenter != null && isFreeMode) {
            final String chapName = getDisplayTitle();
            final String position = bookProvider.getBookPosition();
            // An empty saved position maps to chapter 0.
            int chapterIndex = StringUtils.isEmpty(position) ? 0 :
                    core.getPositionChapIndex(position);
            // A missing title or the literal "0" skips the ad notification and leaves adShown
            // unchanged.
            if (!TextUtils.isEmpty(chapName) && !"0".equals(chapName)) {
                adShown = true;
                notifyChapterIndexToAd(chapterIndex);
            }
        }
    }

    /**
     * 书已打开、引导未显示、未自动滚屏、非滚动翻页效果且为竖屏时返回 true
     */
    private boolean isNormalReadingState() {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            if ((guideUI == null || !guideUI.isShowing()) && !layoutCore.mIsAutoScrolling
                    && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                    && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0) {
                return true;
            }
        }
        return false;
    }

    public static FragmentPresenter getPresenter(BookBrowserFragment mBookBrowserFragment) {
        return mBookBrowserFragment.mPresenter;
    }

    public static boolean setNightModeOn(BookBrowserFragment mBookBrowserFragment, boolean isOpened) {
        mBookBrowserFragment.isBookOpened = isOpened;
        return mBookBrowserFragment.isBookOpened;
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment mBookBrowserFragment) {
        return mBookBrowserFragment.mPresenter;
    }

    public static MotionEvent getLastMotionEvent(BookBrowserFragment mBookBrowserFragment) {
        return mBookBrowserFragment.lastMotionEvent;
    }

    public static void setTextSize(BookBrowserFragment mBookBrowserFragment, int actiodId) {
        mBookBrowserFragment.dismissWindowAndNotify(actiodId);
    }


    private void toggleNightMode(){
        showBitmapsWithAnimation(new Runnable() {

            @Override
            public void run() {
                // 切换夜间模式
                setDrmChecked(BookBrowserFragment.this, !isDrmCheckedStatic(BookBrowserFragment.this));
                // 高亮view处理
                if (getHighLighter(BookBrowserFragment.this) != null) {
                    getHighLighter(BookBrowserFragment.this)
                            .setNightMode(isDrmCheckedStatic(BookBrowserFragment.this));
                }
                configChanger.enableNightMode(isDrmCheckedStatic(BookBrowserFragment.this), bookProvider.isVerticalMode());
                if (getReadMenu(BookBrowserFragment.this) != null) {
                    getReadMenu(BookBrowserFragment.this).refreshWhenNightChanged();
                }
                // 设置屏亮度为读物页保存的亮度
                getTextActivity(BookBrowserFragment.this).setBrightnessToConfig();
                // 打点
                ArrayMap<String, String> paraMap = new ArrayMap<>();
                // "1" is sent when the state after the flip is on.
                paraMap.put("tg", isDrmCheckedStatic(BookBrowserFragment.this) ? "1" : "0");
                BEvent.event("bkmu0701", paraMap);

                Map<String, String> evenSwitchNight = new ArrayMap<>();
                evenSwitchNight.put("bar", "mutil");
                //阅读页
                evenSwitchNight.put("page_type", "reading");
                //日夜间切换
                evenSwitchNight.put("cli_res_type", "switch_day_and_night");
                // The mode is read from the read config after enableNightMode has run.
                evenSwitchNight.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                evenSwitchNight.put("book_type", bookType);

                BEvent.clickEvent(evenSwitchNight, true, null);

                // After the mode change, chapter fee and patch items are reloaded and only then is
                // the display refreshed.
                reloadChapterFee(-2);
                layoutCore.reloadChapterPatchItem(false);
                refreshDisplayState(BookBrowserFragment.this);
            }
        });
    }


    /**
     * Synchronized on the fragment, so concurrent calls resize the dialog one at a time.
     */
    private synchronized void adjustIdeaDialog(ListView view, boolean isUp) {
        int isTopBottomDuration = 300;
        int textMaxLine = 3;
        int padding_10 = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        int marginSide = getResources().getDimensionPixelSize(
                R.dimen.dialog_idea_lr_margin);
        IdeaAdapter adapter = null;
        // A list with header or footer views wraps its adapter in HeaderViewListAdapter, so the
        // wrapped one is unwrapped here.
        if (view.getAdapter() instanceof IdeaAdapter)
            adapter = (IdeaAdapter) view.getAdapter();
        else if (view.getAdapter() instanceof HeaderViewListAdapter)
            adapter = (IdeaAdapter) ((HeaderViewListAdapter) view.getAdapter())
                    .getWrappedAdapter();
        // With no adapter or no items, one 54dp row is the assumed height and disnum stays 0.
        int oneItemHeight = Util.dipToPixel(getActivity(), 54);
        int num = oneItemHeight;
        if (adapter != null && adapter.getCount() != 0) {
            num = ListUtil.measure(view, adapter, textMaxLine, bookView.getMeasuredWidth() - marginSide << 1);
        }
        // 动画执行
        if (mControl.isShowing(900000002)) {
            AbsWindow window = mControl
                    .getWindow(900000002);
            if (window != null && window instanceof WindowIdea) {
                WindowIdea idea = (WindowIdea) window;
                View rootView = idea.getChildAt(0);
                View contextLayout = rootView
                        .findViewById(R.id.idea_dialog_bg_context_view);
                View clickLayoutDown = contextLayout
                        .findViewById(R.id.idea_dialog_out_list_control);
                // Extra top offset applied to the content layout in the downward animation.
                int clickLayoyBottom = padding_10;
                // disnum is the extra height the measured list needs beyond one 54dp row; it can
                // be negative when the measured list is shorter.
                int disnum = num - oneItemHeight;
                if (isUp) {
                    int h = bookView.getMeasuredHeight();
                    // Upward growth keeps topMargin and clamps disnum so the dialog's bottom stays
                    // inside the book view, e.g. height 1920, topMargin 1500, dialog height 300
                    // and disnum 200 reach 2000, so disnum becomes 120.
                    if (((LayoutParams) rootView.getLayoutParams()).topMargin
                            + ((LayoutParams) rootView.getLayoutParams()).height
                            + disnum >= h) {
                        disnum = h
                                - (((LayoutParams) rootView.getLayoutParams()).topMargin + ((LayoutParams) rootView
                                .getLayoutParams()).height);
                    }
                } else {
                    // Downward growth moves the top up by disnum, clamped to topMargin so the new
                    // top never goes above 0, e.g. topMargin 80 with disnum 200 gives disnum 80
                    // and a new top of 0.
                    if (disnum > ((LayoutParams) rootView.getLayoutParams()).topMargin) {
                        disnum = ((LayoutParams) rootView.getLayoutParams()).topMargin;
                    }
                }
                int topMargin = isUp ? ((LayoutParams) rootView
                        .getLayoutParams()).topMargin
                        : ((LayoutParams) rootView.getLayoutParams()).topMargin
                        - disnum;

                //向屏幕上方改变高度
                LayoutParams lp = new LayoutParams(
                        rootView.getWidth(),
                        rootView.getHeight() + disnum);
                lp.leftMargin = ((LayoutParams) rootView
                        .getLayoutParams()).leftMargin;
                lp.topMargin = topMargin;
                rootView.setLayoutParams(lp);

                //改变背景内容区高度
                lp = new LayoutParams(
                        contextLayout.getWidth(),
                        contextLayout.getHeight()
                                + disnum);
                contextLayout.setLayoutParams(lp);

                //向屏幕下方改变高度
                if (!isUp) {
                    if (clickLayoutDown != null) {
                        lp = new LayoutParams(
                                clickLayoutDown.getWidth(),
                                clickLayoutDown.getHeight()
                                        + disnum);
                        clickLayoutDown.setLayoutParams(lp);
                    }
                }

                ViewGroup.LayoutParams listLayoutParams = view.getLayoutParams();
                listLayoutParams.height = view.getHeight()
                        + disnum;
                view.setLayoutParams(listLayoutParams);
                if (isUp) {
                    View clickView = contextLayout
                            .findViewById(R.id.idea_dialog_bottom_click_layout_up);
                    if (contextLayout != null && clickView != null)
                        animateViewFrames(
                                new View[]{contextLayout, clickView},
                                new int[]{contextLayout.getHeight(),
                                        0},
                                new int[]{
                                        contextLayout.getHeight()
                                                + disnum, 0},
                                new int[]{
                                        0,
                                        ((LayoutParams) clickView
                                                .getLayoutParams()).topMargin},
                                new int[]{
                                        0,
                                        ((LayoutParams) clickView
                                                .getLayoutParams()).topMargin
                                                + disnum},
                                isTopBottomDuration);
                } else {
                    View clickView = contextLayout
                            .findViewById(R.id.idea_dialog_bottom_click_layout_down);
                    if (contextLayout != null && clickView != null
                            && clickLayoutDown != null)
                        animateViewFrames(
                                new View[]{contextLayout, clickView,
                                        clickLayoutDown},
                                new int[]{contextLayout.getHeight(),
                                        0,
                                        clickLayoutDown.getHeight()},
                                new int[]{
                                        contextLayout.getHeight()
                                                + disnum,
                                        0,
                                        clickLayoutDown.getHeight()
                                                + disnum},
                                new int[]{
                                        ((LayoutParams) contextLayout
                                                .getLayoutParams()).topMargin
                                                + disnum
                                                + clickLayoyBottom,
                                        ((LayoutParams) clickView
                                                .getLayoutParams()).topMargin,
                                        0},
                                new int[]{
                                        ((LayoutParams) contextLayout
                                                .getLayoutParams()).topMargin
                                                + clickLayoyBottom,
                                        ((LayoutParams) clickView
                                                .getLayoutParams()).topMargin
                                                + disnum, 0},
                                isTopBottomDuration);
                }

            }
        }

    }

    private View getAudioLayout() {
        if (audioLayout == null) {
            initAudioLayout();
        }
        // A view that already has a parent cannot be added to another one, so it is detached here;
        // null is returned if initAudioLayout left it unset.
        if (audioLayout != null) {
            ViewParent parent = audioLayout.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(audioLayout);
            }
        }
        return audioLayout;
    }

}
