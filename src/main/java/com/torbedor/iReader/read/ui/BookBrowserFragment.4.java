package com.torbedor.iReader.read.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.reader.chapter.BookContext;
import bookbrowser.BookPresenter;
import chapfee.ProgressDialogHelper;
import chapfee.TokenCodec;
import chapfee.TokenManager;
import chapter.ChapterHelper;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingViewExtended;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.ui.window.WindowSite;
import com.torbedor.report.report.ReportField;

import feature.ReadStateHelper;

import model.ReadBookInfo;

import monitor.BookErrorChecker;
import monitor.ReadErrorReporter;

import reader.AnnotationPopup;
import reader.ChapterStateListener;
import reader.ReaderEventListener;

import report.ReportHelper;

import tts.TtsController;

import util.StringUtils;

public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback
        , JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {
    public boolean mSerialNotifyEnabled;
    public SystemBarTintManager mSystemBarTintManager;
    public LayoutCore mLayoutCore;
    public HighLighter mHighLighter;
    public int mReadMode;
    public Searcher mSearcher;
    public boolean mNeedRelayout;
    public TtsController mTtsController;
    public TWSManager mTWSManager;
    public boolean isAdShowing;
    public String mFilePath;
    public boolean mIsRestored;
    public JNIDividePageCallback divCallback;
    public JNINavigationCallback mNavigationCallback;
    public VIPBookToastView vipBookToastView;
    public ReadStateHelper mReadStateHelper;
    public BookView mLayoutView;
    public AnnotationPopup annotationPopup;
    public FrameLayout rootLayout;
    public boolean isBookLoaded;
    public int mFailedChapterId;
    public boolean mIsFirstShow;
    public boolean mIsResumed;
    public boolean mIsPaused;
    public float mTouchDownX;
    public boolean mIsScrolling;
    public boolean mIsBackground;
    public boolean mRecommendShown;
    public float mTouchDownY;
    public Activity_BookBrowser_TXT activity;
    public String mBookId;
    public boolean isChapterLoaded;
    public BookContext bc;
    public boolean mIsInitialized;
    public GuideUI mGuide;
    public boolean mOpenCanceled;
    public String lastAction;
    public ChapterHelper mChapterHelper;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public ReadBookInfo mOpenErrorInfo = new ReadBookInfo();
    public boolean mFirstLayout = true;
    public boolean mLayoutFinished = false;
    public boolean mMenuShown = false;
    public boolean mCanTurnPage = true;
    public int mLastChapterIndex = -1;

    /**
     * Starts the token request for one chapter. When a chapter is already shown, a cancelable
     * progress dialog opens first, and cancelling it only sets mOpenCanceled. Every failure path
     * hides that dialog and sends message 405 with the chapter id in arg1.
     */
    private final void requestChapter(int bookId, int chapId, boolean isPreload) {
        TWSManager manager = mTWSManager;
        if (manager != null) {
            manager.onChapterRequest(chapId, true);
        }
        if (isChapterLoaded) {
            mOpenCanceled = false;
            showProgressDialog(getResources().getString(R.string.opening_tip), new ProgressDialogHelper.CancelListener() {
                @Override
                public void onCancel(Object obj) {
                    // showOpenError reads this flag, so a cancelled open is not reported as an
                    // error.
                    BookBrowserFragment.setOpenCanceled(BookBrowserFragment.this, true);
                    super.onCancel(obj);
                }
            }, null);
        }

        // The book id is written into the book item before the network check, so it is set even
        // when the request fails.
        bc.getBookItem().mBookID = bookId;

        // A net type of -1 means no connection. The presenter is told the network is unavailable
        // and no token is requested.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            hideProgressDialog();
            showTip(6);// 在线书没有网络
            // 通知 Handler 章节请求失败
            {
                Message errMsg = new Message();
                errMsg.what = 405;
                errMsg.arg1 = chapId;
                getHandler().sendMessage(errMsg);
            }
            if (mPresenter != null) {
                mPresenter.setNetworkAvailable(false);
            }
        } else {
            // For special books, the request stops only when this chapter id equals
            // mFailedChapterId. For other books it stops whenever isBookLoaded is set.
            boolean openFailed = isSpecialBook() ? mFailedChapterId == chapId : isBookLoaded;
            if (openFailed) {
                hideProgressDialog();
                showTip(8);
                // 通知 Handler 章节请求失败
                {
                    Message errMsg = new Message();
                    errMsg.what = 405;
                    errMsg.arg1 = chapId;
                    getHandler().sendMessage(errMsg);
                }
                // Reporting is gated by BookErrorChecker, but the tip and the 405 message go out
                // either way.
                if (BookErrorChecker.shouldReport(mFilePath)) {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("book_id", String.valueOf(bookId));
                    map.put("bookPath", mFilePath);
                    ZLError error;
                    // Special books report the engine's last error plus the chapter id. The
                    // message joins both the last error and the open error, followed by
                    // lastAction.
                    if (isSpecialBook()) {
                        error = mLayoutCore.getLastError();
                        map.put("serialized_epub_mark", String.valueOf(1));
                        map.put("chapter_id", String.valueOf(chapId));
                    } else {
                        error = mLayoutCore.getOpenError();
                    }
                    if (error != null) {
                        map.put("scene_reason_code", String.valueOf(error.code));
                        String errorMsg = error.toString();
                        if (isSpecialBook()) {
                            errorMsg = (new StringBuilder()).append("getLastError=").append(errorMsg)
                                    .append(" ; getOpenError=")
                                    .append(mLayoutCore.getOpenError() == null ? "" : mLayoutCore.getOpenError().toString())
                                    .append(" ; ").append(lastAction).toString();
                        }
                        map.put("error_msg", errorMsg);
                    }
                    map.put("scene_reason", String.valueOf(3));
                    // "0" means a chapter was already loaded, and the map goes to the chapter
                    // error reporter. "1" means the book itself was opening, and it goes to the
                    // OPEN_BOOK report.
                    map.put("isOpenBook", isChapterLoaded ? "0" : "1");
                    if (isChapterLoaded)
                        ReadErrorReporter.getInstance().reportChapterError(map);
                    else
                        ReportHelper.report(ReportField.OPEN_BOOK, map);
                }
                return;
            }
            ReadErrorReporter.getInstance().log((new StringBuilder()).append("chapFee").append(",onJNIEventDRMTokenInner,bookId=")
                    .append(bookId).append(",chapter=").append(chapId).toString());
            // Only this path reaches TokenManager. ChapterTokenCallback gets both ids to handle
            // the result.
            final TokenCodec item = new TokenCodec(bookId, chapId, isPreload);
            TokenManager.getInstance().requestToken(item, new ChapterTokenCallback(this, chapId, bookId));
        }
    }

    private void refreshEyeProtectImage() {
        AbsWindow menuWindows = mControl.getMenuWindows();
        if (menuWindows != null && menuWindows instanceof WindowMenu_Bar) {
            ((WindowMenu_Bar) menuWindows).refreshEyeProtectImage();
        }
    }

    // 在标注区域附近弹出可滚动的标注内容窗口
    private final void showTaggingPopup(String content, final Rect rect) {
        final int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);
        final int verticalPadding = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        // The width limit leaves four horizontal paddings of screen margin. For example, 1080 px
        // wide with 45 px padding gives 1080 - 180 = 900 px.
        final int maxWidth = DeviceInfor.DisplayWidth(getActivity()) - (horizontalPadding << 2);
        final TaggingViewExtended taggingView = new TaggingViewExtended(getActivity(), content, maxWidth, horizontalPadding,
                verticalPadding);
        taggingView.setOnClickLinkListener(new TaggingViewExtended.OnClickLinkListener() {
            @Override
            public void onClickLink(String url) {
                // Uses the same window id as the show call below, so the popup closes before the
                // link opens.
                BookBrowserFragment.this.mControl.dissmiss(900000002);
                BookBrowserFragment.getChapterStateListener(BookBrowserFragment.this)
                        .openLink(BookBrowserFragment.this.getActivity(), BookBrowserFragment.this.bc, url);
            }
        });
        taggingView.setOnLoadListener(new TaggingViewExtended.OnLoadListener() {
            @Override
            public void onLoad(int width, int height) {
                ((ViewGroup) taggingView.getParent()).removeView(taggingView);
                // The view has to leave its temporary parent above before it can go into the
                // ScrollView, because a view can have only one parent. 0 is VISIBLE, which undoes
                // the INVISIBLE set before load().
                taggingView.setVisibility(0);
                if (width > maxWidth) {
                    width = maxWidth;
                }
                int measuredWidth = BookBrowserFragment.this.mLayoutView.getMeasuredWidth();
                int measuredHeight = BookBrowserFragment.this.mLayoutView.getMeasuredHeight();
                TaggingLayout layout = new TaggingLayout(BookBrowserFragment.this.getActivity());
                // The window is the content plus padding on both sides. Its height also includes
                // the pointer triangle.
                int windowWidth = horizontalPadding * 2 + width;
                int windowHeight = height + verticalPadding * 2 + layout.getTriangleHeight();
                // The popup is centred over the tagged rect and sits 5 px above it. For example,
                // rect 100..300 with windowWidth 400 gives windowX = 200 - 200 = 0.
                int windowX = rect.left + (rect.right - rect.left) / 2 - windowWidth / 2;
                int windowY = rect.top - windowHeight - 5;
                int triangleWidth = layout.getTriangleWidth();
                // A window off either edge is pulled back inside mLayoutView with one padding of
                // margin.
                if (windowX < 0) {
                    windowX = horizontalPadding;
                } else if (windowX + windowWidth > measuredWidth) {
                    windowX = measuredWidth - windowWidth - horizontalPadding;
                }
                // The triangle x is relative to the window, so it still points at the rect's
                // centre after clamping.
                int triangleX = rect.left + (rect.right - rect.left) / 2 - (triangleWidth / 2 + windowX);
                layout.setTriangle(triangleX, true);
                float pivotY;
                // If the popup does not fit above, it goes to whichever side has more room. Its
                // height is then cut to that space, and the ScrollView handles the overflow.
                if (windowY < 0) {
                    // 上方空间不足时，比较上下可用空间决定弹出方向
                    int spaceAbove = rect.top - 5;
                    windowY = rect.bottom;
                    int spaceBelow = measuredHeight - windowY - 5;
                    if (spaceAbove < spaceBelow) {
                        layout.setTriangle(triangleX, false);
                        windowHeight = spaceBelow <= windowHeight ? spaceBelow : windowHeight;
                        // A pivot of 0 grows the window down from the rect. A pivot of 1 grows it
                        // up towards the rect.
                        pivotY = 0.0F;
                    } else {
                        if (spaceAbove <= windowHeight) {
                            windowHeight = spaceAbove;
                        }
                        windowY = rect.top - windowHeight;
                        pivotY = 1.0F;
                    }
                } else {
                    pivotY = 1.0F;
                }
                ScrollView scrollView = new ScrollView(BookBrowserFragment.this.getActivity());
                // -2 is WRAP_CONTENT. The content keeps its natural height and scrolls inside the
                // clamped window.
                scrollView.setLayoutParams(new WindowManager.LayoutParams(width, -2));
                scrollView.addView(taggingView);
                scrollView.setVerticalScrollBarEnabled(false);
                layout.addView(scrollView);
                layout.setBackgroundColor(0);
                layout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                WindowSite site = new WindowSite(BookBrowserFragment.this.getActivity().getApplicationContext(), windowX,
                        windowY, windowWidth, windowHeight);
                // The horizontal pivot is the rect's centre as a fraction of the window width.
                site.setWindowPivotY(pivotY, (rect.left + (rect.right - rect.left) / 2 - windowX) * 1.0F / windowWidth);
                site.setBodyView(layout);
                BookBrowserFragment.this.mControl.show(900000002, site);
            }
        });
        if (getActivity().getWindow() != null) {
            // The view is first added hidden to the activity content so it can lay itself out and
            // report its size through onLoad.
            getActivity().addContentView(taggingView, new LinearLayout.LayoutParams(maxWidth, -2));
        }
        taggingView.setVisibility(4);
        taggingView.load();
    }

    public static boolean isRecommendShown(BookBrowserFragment fragment) {
        return fragment.mRecommendShown;
    }

    public static VIPBookToastView getVipBookToastView(BookBrowserFragment fragment) {
        return fragment.vipBookToastView;
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void accessShowLocalBookRecommend(BookBrowserFragment fragment, ChapterRec.LocalBookRecommendBean bean) {
        fragment.showLocalBookRecommend(bean);
    }

    public static GuideUI getGuide(BookBrowserFragment fragment) {
        return fragment.mGuide;
    }

    /**
     * Covers mLayoutView with snapshots of the engine's background and text bitmaps. After 100 ms
     * it runs animationRunnable underneath them, then fades the snapshots out over 250 ms. If
     * either bitmap is missing, the runnable runs at once with no overlay.
     */
    private void showBitmapsWithAnimation(final Runnable animationRunnable) {
        final Bitmap bitmap = mLayoutCore.getBgBitmap();
        final Bitmap fontBitmap = mLayoutCore.getFontBitmap();
        if (bitmap != null && fontBitmap != null) {
            final ImageView bitmapImageView = new ImageView(getActivity());
            final ImageView fontImageView = new ImageView(getActivity());
            bitmapImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            fontImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            bitmapImageView.setImageBitmap(bitmap);
            fontImageView.setImageBitmap(fontBitmap);
            int index = rootLayout.indexOfChild(mLayoutView);
            // The overlays are inserted directly above mLayoutView, background first, so they hide
            // whatever the runnable changes.
            rootLayout.addView(bitmapImageView, index + 1, new FrameLayout.LayoutParams(-1, -1));
            rootLayout.addView(fontImageView, index + 2, new FrameLayout.LayoutParams(-1, fontBitmap.getHeight()));
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (animationRunnable != null) {
                        animationRunnable.run();
                    }
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            bitmapImageView.setAlpha(1.0F - (Float) (animation.getAnimatedValue()));
                            fontImageView.setAlpha(1.0F - (Float) (animation.getAnimatedValue()));
                        }
                    });
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Removal is posted so the views are not detached from inside the
                            // animator's end callback.
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    BookSHUtil.removeFromParent(bitmapImageView);
                                    BookSHUtil.removeFromParent(fontImageView);
                                }
                            });
                        }
                    });
                    valueAnimator.setDuration(250L);
                    valueAnimator.start();
                }
            }, 100L);
        } else if (animationRunnable != null) {
            animationRunnable.run();
        }
    }

    /**
     * Returns null when no book is open or the activity is gone or finishing. Callers must handle
     * that.
     */
    private Bundle buildReadPageAdBundle() {
        if (mLayoutCore == null || !mLayoutCore.isBookOpened() || getActivity() == null || getActivity().isFinishing()) {
            return null;
        }
        boolean bShowMode = isGuideShowing();
        String bookId = getBookIdString();
        String bookName = getBookName();
        int chapCurID = bc.getChapterId(mLayoutCore.getChapIndexCur());
        // The chapter rate is always sent as an empty string.
        String chapCurRate = "";
        float chapCurPageRate = mLayoutCore.getPageMinPercentInChapter();
        boolean hasPrevChap = mLayoutCore.hasPrevChap();
        boolean autoScroll = mLayoutCore.mIsAutoScrolling;
        boolean isChapLast = mLayoutCore.isChapTailPageCur();
        int bookShowMode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        int screenDirect = ConfigMgr.getInstance().getReadConfig().mScreenDirection;
        boolean isShowDouble = mPresenter.isShowDouble();
        boolean isFixedLayout = false;
        // Both default to false when the presenter has no book info. The local isFree is the
        // time-limited-free flag, passed next to the value of isFree().
        boolean isFree = false;
        if (mPresenter.mBookInfo != null) {
            isFixedLayout = mPresenter.mBookInfo.isAsset();
            isFree = mPresenter.mBookInfo.isTimeFree();
        }
        boolean volumeKey = ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
        boolean gesture = isBookControllerReady();
        boolean isTTSReading = mTtsController != null && mTtsController.isPlaying();
        return AdUtil.getReadPageAdBundle(bShowMode, bookId, bookName, chapCurID, chapCurRate
                , chapCurPageRate, hasPrevChap, autoScroll, volumeKey
                , isChapLast, bookShowMode, gesture, screenDirect, isTTSReading, isFree(), isFree, true
                , isShowDouble, isFixedLayout, isVerticalLayout(), isAdFreeMode(), isVersionZero());
    }

    private final void notifyPageDivided(int chapter) {
        if (divCallback != null) {
            divCallback.onChange(chapter);
        }
    }

    // 根据本地保存的连载提醒记录，判断当前用户是否订阅了本书的更新提醒
    private void loadSerialNotifyState() {
        String saved = SPHelperTemp.getInstance().getString("serialNotify", "");
        if (StringUtils.isEmpty(saved)) {
            mSerialNotifyEnabled = false;
            return;
        }
        String[] ids = saved.split(",");
        // A value made only of commas, such as ",,", splits to an empty array.
        if (ids.length == 0) {
            mSerialNotifyEnabled = false;
            return;
        }
        String userName = Account.getInstance().getUserName();
        // With no user name or book id, the flag keeps its previous value.
        if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(mBookId)) {
            int hashCode = (mBookId + userName).hashCode();
            for (String id : ids) {
                if (id.equals(String.valueOf(hashCode))) {
                    mSerialNotifyEnabled = true;
                    return;
                }
            }
            mSerialNotifyEnabled = false;
        }
    }

    /**
     * Does nothing when there is no error info or its code is 0. Otherwise it always logs an
     * open_error event, and it shows a toast only when the resulting message is non-empty.
     */
    private void showOpenError(String extraMsg) {
        ReadBookInfo errorInfo = mOpenErrorInfo;
        if (errorInfo != null) {
            int errorCode = errorInfo.errorCode;
            if (errorCode != 0) {
                String message = errorInfo.errorMessage;
                switch (errorCode) {
                    case 1:
                    case 9:
                        if (Device.getNetType() == -1) {
                            message = getString(R.string.refresh_tip_error);
                        } else {
                            message = getString(R.string.tip_openbook_fail);
                        }
                        // Codes 1 and 9 are reported only if the user did not cancel the open.
                        if (!mOpenCanceled && BookErrorChecker.shouldReport(mFilePath)) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("book_id", getBookIdString());
                            map.put("bookPath", mFilePath);
                            ZLError lastError;
                            if (isSpecialBook()) {
                                lastError = mLayoutCore.getLastError();
                                map.put("serialized_epub_mark", String.valueOf(1));
                                // The reported chapter id is the position's chapter index plus
                                // one.
                                map.put("chapter_id", String.valueOf(core.getPositionChapIndex(mLayoutCore.getPosition()) + 1));
                            } else {
                                lastError = mLayoutCore.getOpenError();
                            }
                            if (lastError != null) {
                                int reasonCode = lastError.code;
                                // Only positive reason codes are handled. 408 marks the book item
                                // for re-download instead of reporting.
                                if (reasonCode > 0) {
                                    if (reasonCode == 408) {
                                        APP.setReDownloadBookItem(bc.getBookItem());
                                    } else {
                                        map.put("scene_reason_code", String.valueOf(reasonCode));
                                        String errorMsg = lastError.toString();
                                        if (isSpecialBook()) {
                                            errorMsg = new StringBuilder().append("getLastError=").append(errorMsg)
                                                    .append(" ; getOpenError=")
                                                    .append(mLayoutCore.getOpenError() == null ? "" : mLayoutCore.getOpenError().toString())
                                                    .toString();
                                        }
                                        map.put("error_msg",
                                                new StringBuilder().append(extraMsg == null ? "" : extraMsg).append(errorMsg).toString());
                                        // Code 1 reports scene 6, and code 9 reports scene 7.
                                        // extraMsg, when given, is put before the engine text.
                                        map.put("scene_reason", errorCode == 1 ? "6" : "7");
                                        map.put("isOpenBook", isChapterLoaded ? "0" : "1");
                                        if (isChapterLoaded) {
                                            ReadErrorReporter.getInstance().reportChapterError(map);
                                        } else {
                                            ReportHelper.report(ReportField.OPEN_BOOK, map);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                    case 3:
                        message = getString(R.string.tip_openbook_fail);
                        break;
                    case 4:
                        message = getString(R.string.tip_openbook_fail_nosupport);
                        break;
                    case 6:
                        message = getString(R.string.tip_openbook_fail_drm_net_invalid);
                        break;
                    case 7:
                        message = getString(R.string.tip_openbook_fail_drm_no_timestamp);
                        break;
                    case 8:
                        message = getString(R.string.tip_openbook_fail_drm_invalid);
                        break;
                    case 10:
                        message = getString(R.string.tip_net_error);
                        break;
                    case 20704:
                        // Keeps the server's message and falls back to the expired text only when
                        // it is empty.
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.tip_openbook_fail_drm_expired);
                        }
                        break;
                    case 20706:
                        // Shows errorMessage unchanged, so there is no toast if it is empty.
                        break;
                    case 20707:
                        message = getString(R.string.tip_openbook_fail_drm_usr_invalid);
                        break;
                    default:
                        // Special books whose chapter fails after the first one get the chapter
                        // message rather than the open-book one.
                        if (isSpecialBook() && isChapterLoaded) {
                            message = getString(R.string.chapter_accept_fail);
                        } else {
                            message = getString(R.string.tip_openbook_fail);
                        }
                        break;
                }
                ArrayMap<String, String> eventMap = new ArrayMap<>();
                eventMap.put("reason", String.valueOf(errorCode));
                eventMap.put("bookid", mBookId);
                eventMap.put("bookname", mFilePath);
                BEvent.event("open_error", eventMap);
                if (!TextUtils.isEmpty(message)) {
                    APP.showToast(message);
                }
            }
        }
    }

    /**
     * These static accessors return the value they set, so they can be used inside expressions.
     */
    public static boolean setRecommendShown(BookBrowserFragment fragment, boolean shown) {
        fragment.mRecommendShown = shown;
        return shown;
    }

    public static int setLastChapterIndex(BookBrowserFragment fragment, int index) {
        fragment.mLastChapterIndex = index;
        return index;
    }

    public static FragmentPresenter accessPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static GuideUI setGuide(BookBrowserFragment fragment, GuideUI guide) {
        fragment.mGuide = guide;
        return guide;
    }

    /**
     * Stops a running TWS session with CHANGE_MODE before switching. Mode 3 is passed to
     * clearRelationFlags, switchReadMode and setCheckText alike.
     */
    private void enterTtsMode(WindowReadTTS windowReadTTS, Config_Read cfg) {
        if (!mTWSManager.isStopped()) {
            isAdShowing = true;
            mTWSManager.exit(null, true, TWSManager.ExitCode.CHANGE_MODE);
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setSystemBarEnabled(mSystemBarTintManager, false);
            activity.hideSystemStatusBar();
        }
        clearRelationFlags(3);
        // Cleared before the mode switch and before speech starts.
        mTWSManager.mShouldResume = false;
        mPresenter.switchReadMode(3, mTtsController.getSpeakState());
        mTtsController.setActive(true);
        startTts();
        // The TTS window is set up only when both it and the config are given. Speech starts
        // regardless.
        if (windowReadTTS != null && cfg != null) {
            windowReadTTS.setCheckText(cfg.mTTSMode, cfg.mTTSVoiceL, cfg.mTTSVoiceO, 3);
            windowReadTTS.setBackButtonVisible(false);
            windowReadTTS.setTitleBarVisible(false);
            windowReadTTS.setSpeed(cfg.mTTSSpeed);
        }
    }

    private boolean isDialogShowing() {
        // Only the annotation popup is checked.
        return annotationPopup != null && annotationPopup.isShowing();
    }
}
