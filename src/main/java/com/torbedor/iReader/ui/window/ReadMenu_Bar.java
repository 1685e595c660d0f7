/*
 * Builds and animates the reader's top menu bar: a title bar of buttons, a jump-progress reminder
 * strip near the bottom, and an optional floating add-to-bookshelf button. Callers set it up
 * through the setters and the four-argument constructor before build, because build reads
 * redPointListener, audioEventListener, mIsAddBookShelfVisible, isAdFreeMode and the gift switch
 * once. Clicks on the title-bar buttons and the bookshelf button go through menuClickListener,
 * which forwards each view's integer tag to ListenerMenuBar as the action. onEnterAnimation and
 * onCloseAnimation run the slide animations, report the bottom layout height to
 * MenuOpenCloseListener, and start or cancel a gift shake that plays once per book per day,
 * tracked in a small comma-separated history file.
 */
package com.torbedor.iReader.ui.window;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import util.StringUtils;

import feature.FeatureAuthorizer;

import playentry.PlayEntryUtil;

/**
 *  阅读器顶部菜单栏
 */
@SuppressLint("ViewConstructor")
public class ReadMenu_Bar extends WindowReadMenu {

    public ImageView    backButton;
    public ImageView    moreButton;
    public ImageView    ttsButton;
    public Button       freeAdButton;
    public Button       packageOrderButton;
    public Button       magazineHistoryButton;
    public ImageView    giftButton;

    public NightShadowLinearLayout jumpRemindLayout;
    public ImageView           jumpResetButton;
    public PlayTrendsView      audioPlayEntry;       // 听书入口
    public ImageView     downloadButton;       // 下载，线下书没有

    public boolean     isNightChecked;
    public boolean     isListenRead;
    public ImageView   addBookShelfButton;
    public boolean     mIsAddBookShelfVisible;
    public boolean     isAdFreeMode;
    public boolean     isAIRead;
    //跳转 红点
    public View moreRedPoint;
    //TTS 红点
    public View           ttsRedPoint;
    public WindowMenu_Bar.IRedPointListener redPointListener;
    public ObjectAnimator giftShakeAnimator;
    public             PlayTrendsView.IEventListener audioEventListener;
    public             MenuOpenCloseListener         menuOpenCloseListener;
    public             ListenerMenuBar               menuBarListener;    // 菜单栏监听器
    public             ListenerBright                brightListener;     // 亮度监听器
    /**
     * Path of the gift-guide history file, resolved once when the class loads. Its content is
     * comma-separated bookId=millis entries, newest first, maintained by shouldShowGiftGuide.
     */
    public static final String  EXTRA_GUIDE_SEND_GIFT = PATH.getCacheDirInternal() + ".key_send_gift_history";

    // 点击事件
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags are the Integer action codes set in build. A view with a non-Integer tag fails
            // this cast, and a view with no tag fails the unboxing with a NullPointerException.
            int behavior = (int) v.getTag(); // 根据View的不同tag标记，触发不同动作

            // The y passed on is the title bar's top edge plus its top padding, which is where its
            // content begins. For example, a bar at top 0 with 24px top padding gives 24.
            int y = mTitleBarLayout.getTop() + mTitleBarLayout.getPaddingTop();
            // Clicks inside the quick-click window reach no listener, but the bookshelf slide-out
            // below still runs for them.
            if (menuBarListener != null && !Util.inQuickClick()) {
                menuBarListener.onMenuBar(getId(), behavior, 0, y);
            }
            // 添加到书架
            if (behavior == 18 && addBookShelfButton != null) {
                Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                out.setFillAfter(true);
                out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removal is posted to the application handler so the view is not detached
                        // from inside its own animation callback. Nulling the field makes the
                        // enter, close and night-refresh paths skip the button from then on.
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                BookSHUtil.removeFromParent(addBookShelfButton);
                                addBookShelfButton = null;
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                addBookShelfButton.startAnimation(out);
            }
        }
    };

    @Override
    public void build(int bookType) {
        // build is expected to run once per menu. It reads flags set by the constructor and
        // setters, so those calls must come first.
        super.build(bookType);

        // 头部菜单栏
        ViewGroup titlebar = (ViewGroup) mInflater.inflate(R.layout.read_menu_head, null);
        backButton = (ImageView) titlebar.findViewById(R.id.read_back);
        moreButton = (ImageView) titlebar.findViewById(R.id.read_more);
        freeAdButton = (Button) titlebar.findViewById(R.id.menu_head_item_free_ad);
        packageOrderButton = (Button) titlebar.findViewById(R.id.menu_head_item_packageOrder);
        magazineHistoryButton = (Button) titlebar.findViewById(R.id.menu_head_magazine_history);
        ttsButton = (ImageView) titlebar.findViewById(R.id.menu_head_item_tts);
        // isAdFreeMode is fixed in the four-argument constructor; the other constructors leave it
        // false.
        if (isAdFreeMode) {
            ttsButton.setImageResource(R.drawable.img_tts_disable);
        } else {
            ttsButton.setImageResource(R.drawable.img_tts);
        }

        giftButton = (ImageView) titlebar.findViewById(R.id.menu_head_item_gift);
        downloadButton = (ImageView) titlebar.findViewById(R.id.menu_head_item_download);


        // 下载
        if (mBookId != 0) {// 本地书无下载按钮
            if(isAdFreeMode){
                downloadButton.setImageResource(R.drawable.icon_item_download);
            }else{
                downloadButton.setImageResource(R.drawable.icon_item_download_vip);
            }
            downloadButton.setVisibility(VISIBLE);
        } else {
            downloadButton.setVisibility(GONE);
        }
        // 红点
        moreRedPoint = titlebar.findViewById(R.id.redpoint_more);
        ttsRedPoint = titlebar.findViewById(R.id.redpoint_tts);
        ttsRedPoint = titlebar.findViewById(R.id.redpoint_tts);
        // The listener must be registered before build, because the red-point views are handed
        // over only here. They are passed with the same codes the tts and more buttons use as tags
        // (9 and 4).
        if (redPointListener != null) {
            redPointListener.onViewShow(9, ttsRedPoint);
            redPointListener.onViewShow(4, moreRedPoint);
        }
        audioPlayEntry = (PlayTrendsView) titlebar.findViewById(R.id.audio_playentry_read_txt);
        // initPlayEntry reads audioEventListener at this point, so setAudioShowClickListener must
        // be called before build to take effect.
        initPlayEntry();

        // 绑定事件
        backButton.setOnClickListener(menuClickListener);
        moreButton.setOnClickListener(menuClickListener);
        freeAdButton.setOnClickListener(menuClickListener);
        packageOrderButton.setOnClickListener(menuClickListener);
        magazineHistoryButton.setOnClickListener(menuClickListener);
        ttsButton.setOnClickListener(menuClickListener);
        giftButton.setOnClickListener(menuClickListener);
        downloadButton.setOnClickListener(menuClickListener);

        // These tags are the behavior codes that menuClickListener passes to
        // ListenerMenuBar.onMenuBar. Changing a tag changes the action the listener receives for
        // that button.
        backButton.setTag(1);
        moreButton.setTag(4);
        freeAdButton.setTag(39);
        packageOrderButton.setTag(6);
        magazineHistoryButton.setTag(10);
        ttsButton.setTag(9);
        giftButton.setTag(38);
        downloadButton.setTag(47);

        addTitleBar(titlebar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Any failure while building the reminder strip is swallowed. jumpRemindLayout may then be
        // null or never added, and the rest of build still runs.
        try {
            jumpRemindLayout = (NightShadowLinearLayout) RelativeLayout.inflate(getContext(), R.layout.read_jump_remind, null);
            jumpRemindLayout.setRxRy(Util.dipToPixel(getResources(), 6), Util.dipToPixel(getResources(), 6));
            jumpRemindLayout.setVisibility(GONE);
            jumpResetButton = (ImageView) jumpRemindLayout.findViewById(R.id.read_jump_reset);
            TextView chapProgress = (TextView) jumpRemindLayout.findViewById(R.id.read_chap_currJump);
            TextView chapName = (TextView) jumpRemindLayout.findViewById(R.id.read_chap_Name);
            setReadJumpRemind(jumpRemindLayout, jumpResetButton, chapName, chapProgress);

            RelativeLayout.LayoutParams jumpParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel(getResources(), 58));
            jumpParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            jumpParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            jumpParams.leftMargin = Util.dipToPixel2(20);
            jumpParams.rightMargin = Util.dipToPixel2(20);
            // 计算底边距
            int bottomMargin = Util.dipToPixel(getContext(), 149);
            if (DeviceInfor.isCanImmersive(APP.getAppContext())) {
                if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive) {
                    bottomMargin = bottomMargin + DeviceInfor.getNavigationBarHeight(APP.getCurrActivity());
                }
            }
            jumpParams.bottomMargin = bottomMargin;
            addView(jumpRemindLayout, jumpParams);
        } catch (Throwable r) {
        }


        // 书籍添加到书架悬浮按钮
        if (mIsAddBookShelfVisible) {
            addBookShelfButton = new ImageView(getContext());
            Drawable d = getAddBookShelfDrawable();
            addBookShelfButton.setImageDrawable(d);
            int action = 18; //加入书架
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.topMargin = Util.dipToPixel2(getContext(), 60) + getResources().getDimensionPixelSize(R.dimen.window_menu_head_height);
            addBookShelfButton.setLayoutParams(layoutParams);
            addBookShelfButton.setOnClickListener(menuClickListener);
            addBookShelfButton.setTag(action);
            addView(addBookShelfButton, layoutParams);
        }

        Util.setContentDesc(titlebar, "window_title_bar");
        Util.setContentDesc(backButton, "back_button");
        Util.setContentDesc(moreButton, "more_button");
        Util.setContentDesc(ttsButton, "TTS");
        Util.setContentDesc(freeAdButton, "free_ad");
        Util.setContentDesc(packageOrderButton, "order");
        Util.setContentDesc(jumpResetButton, "progress_restore_button");


        // With the gift switch off, the button is hidden and also removed from the bar layout so
        // it takes no slot. The field still points to the detached view, so isGiftShown returns
        // false and playGiftShakeAnimation returns early.
        if (!mIsGiftSwitchOn) {
            giftButton.setVisibility(GONE);
            LinearLayout ll_menu_bar = (LinearLayout) findViewById(R.id.ll_menu_bar);
            ll_menu_bar.removeView(giftButton);
        } else {
            giftButton.setVisibility(VISIBLE);
        }
    }

    /**
     * 初始化【听书片段播放入口】条
     */
    private void initPlayEntry() {
        // Puts a non-null tag on the entry under playentryview_jump_activity before binding. The
        // bindPlayEntry call here is paired with the unbindPlayEntry in onCloseAnimation.
        audioPlayEntry.setTag(R.id.playentryview_jump_activity, new Object());
        audioPlayEntry.setDefaultPadding();
        audioPlayEntry.setApplyTheme(false); // 不用施加主题
        audioPlayEntry.setViewBig();
        audioPlayEntry.setEventListener(audioEventListener);
        PlayEntryUtil.bindPlayEntry(audioPlayEntry);
    }

    public void setListenerBright(ListenerBright listener) {
        brightListener = listener;
    }

    public void setListenerMenuBar(ListenerMenuBar listener) {
        menuBarListener = listener;
    }

    public void setAddBkVisible(boolean visible) {
        mIsAddBookShelfVisible = visible;
    }

    /**
     * Only the top padding is set; left, right and bottom become 0, replacing any padding the
     * layout had.
     */
    public void setBarPadding(int paddingTop) {
        mTitleBarLayout.setPadding(0, paddingTop, 0, 0);
    }

    @Override
    public void onEnterAnimation() {
        // While a menu animation is running this returns at once, so repeated open requests do not
        // restart it.
        if (animing) {
            return;
        }

        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        super.onEnterAnimation();
        onStartTitleAnimation(in);
        if (jumpRemindLayout != null) jumpRemindLayout.setVisibility(GONE);
        // Posted so it runs after layout, when the bottom layout's measured height is valid.
        // menuOpenCloseListener is called without a null check, so it must be set before the menu
        // opens. The gift shake starts in the same callback.
        mButtomLayout.post(new Runnable() {
            @Override
            public void run() {
                int buttomH = ReadMenu_Bar.this.mButtomLayout.getMeasuredHeight();
                ReadMenu_Bar.this.menuOpenCloseListener.menuOpen(buttomH);
                playGiftShakeAnimation();
            }
        });
        if (addBookShelfButton != null) {
            // Slides in from the right on each open, matching the slide-out on close. After action
            // 18 the field is null and this step is skipped.
            Animation topInAni = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
            addBookShelfButton.startAnimation(topInAni);
        }
    }

    @Override
    public void onCloseAnimation() {
        if (animing) {
            return;
        }
        // Unbinds the play entry bound in initPlayEntry. The listener receives the bottom height
        // as measured now, before the close animation starts, and is again called without a null
        // check.
        PlayEntryUtil.unbindPlayEntry(audioPlayEntry);
        int buttomH = mButtomLayout.getMeasuredHeight();
        ReadMenu_Bar.this.menuOpenCloseListener.menuClose(buttomH);
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        super.onCloseAnimation();
        out.setAnimationListener(mAnimationListener);
        onCloseTitleAnimation(out);



        // Fades the reminder strip to alpha 0 over 200 ms rather than changing its visibility;
        // onEnterAnimation sets it GONE on the next open.
        ObjectAnimator
                .ofFloat(jumpRemindLayout, "alpha", 1f, 0f)
                .setDuration(200)
                .start();
        if (mIdeaEntranceView!=null) {
            mIdeaEntranceView.setAlpha(255);
        }

        if (addBookShelfButton != null) {
            Animation bottomOutAni = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
            addBookShelfButton.startAnimation(bottomOutAni);
        }
        // Stops a shake that may still be running if the menu closes within the animation's 200 ms
        // delay plus 300 ms run.
        if (giftShakeAnimator != null) {
            giftShakeAnimator.cancel();
        }
    }

    public void isMagazine(boolean show) {
        if (magazineHistoryButton == null) return;
        if (show) {
            magazineHistoryButton.setVisibility(View.VISIBLE);
        } else {
            magazineHistoryButton.setVisibility(View.GONE);
        }
    }

    public interface MenuOpenCloseListener {
        public void menuOpen(int buttomHeight);

        public void menuClose(int buttomHeight);
    }

    public void setMenuOpenCloseListener(MenuOpenCloseListener listener) {
        menuOpenCloseListener = listener;
    }

    public void setAudioShowClickListener(PlayTrendsView.IEventListener l) {
        audioEventListener = l;
    }

    @Override
    public void setNightCheck(boolean isNightChecked) {
        super.setNightCheck(isNightChecked);
        this.isNightChecked = isNightChecked;
    }

    public void goneTTS() {
        if (ttsButton == null) return;
        ttsButton.setVisibility(View.GONE);
    }

    public void setListenRead(boolean listenRead) {
        isListenRead = listenRead;
    }

    public void setIsAIRead(boolean isAIRead) {
        this.isAIRead = isAIRead;
    }

    public void setIRedPointListener(WindowMenu_Bar.IRedPointListener listener) {
        redPointListener = listener;
    }

    public void setResetButtonStatus(boolean canBack) {
        // isShown is false unless the button and all its ancestors are visible and attached, so a
        // hidden strip keeps its old background.
        if (jumpResetButton != null && jumpResetButton.isShown()) {
            if (canBack) {
                jumpResetButton.setBackgroundResource(R.drawable.menu_read_seek_back);
            } else {
                jumpResetButton.setBackgroundResource(R.drawable.menu_read_seek_back2);
            }
        }
    }

    public void GoneMore() {
        if (moreButton != null) {
            moreButton.setVisibility(GONE);
        }
    }

    public void GonePackOrder() {
        if (packageOrderButton != null) {
            packageOrderButton.setVisibility(GONE);
        }
    }

    public void VISIBLEPackOrder() {
        if (packageOrderButton != null) {
            packageOrderButton.setVisibility(VISIBLE);
        }
    }

    public boolean isShowAdFreeMode() {
        // Returns true when the feature authorizer does not grant "type_all". The four-argument
        // constructor copies this into isAdFreeMode, which picks the tts and download icons in
        // build.
        return !FeatureAuthorizer.getInstance().isAuthorized("type_all");
    }

    public void hideFreeAdButton() {
        if (freeAdButton != null) {
            freeAdButton.setVisibility(GONE);
        }
    }

    public void showFreeAdButton() {
        if (freeAdButton != null) {
            freeAdButton.setVisibility(VISIBLE);
        }
    }

    private Drawable getAddBookShelfDrawable() {
        Drawable d;
        // The night flag is read from the general config on every call, so refreshWhenNightChanged
        // picks up the theme that was just switched.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            d = getResources().getDrawable(R.drawable.menu_add_to_bookshelf_night);
        } else {
            d = getResources().getDrawable(R.drawable.menu_add_to_bookshelf);
        }

        return d;
    }

    /**
     * 切换主题
     */
    public void refreshWhenNightChanged() {
        // Each branch skips views that are not visible. Children of both bars are invalidated so
        // they redraw under the new theme, and the two image views get their drawables picked
        // again from the current night flag.
        if (jumpRemindLayout != null && jumpRemindLayout.getVisibility() == VISIBLE) {
            jumpRemindLayout.invalidate();
        }
        if (addBookShelfButton != null && addBookShelfButton.getVisibility() == VISIBLE) {
            addBookShelfButton.setImageDrawable(getAddBookShelfDrawable());
        }

        if (mIdeaEntranceView != null && mIdeaEntranceView.getVisibility() == VISIBLE) {
            mIdeaEntranceView.setImageDrawable(getIdeaEntranceDrawable());
        }

        if (mTitleBarLayout != null && mTitleBarLayout.getVisibility() == VISIBLE) {
            int count = mTitleBarLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                mTitleBarLayout.getChildAt(i).invalidate();
            }
        }

        if (mButtomLayout != null && mButtomLayout.getVisibility() == VISIBLE) {
            int count = mButtomLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                mButtomLayout.getChildAt(i).invalidate();
            }
        }
    }

    public ReadMenu_Bar(Activity activity) {
        super(activity);
    }

    public ReadMenu_Bar(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
    }

    public ReadMenu_Bar(Activity activity, AttributeSet attrs, int defStyle) {
        super(activity, attrs, defStyle);
    }

    /**
     * mIsOnlineBook is true only for a positive bookId. The authorization check runs once here, so
     * later changes to authorization do not reach this bar.
     */
    public ReadMenu_Bar(Activity acitivity, int bookId, boolean isNotCover, boolean isGiftSwitchOn) {
        super(acitivity);
        mBookId = bookId;
        mIsOnlineBook = mBookId > 0;
        mIsNotCover = isNotCover; //设置是否是封面
        mIsGiftSwitchOn = isGiftSwitchOn;
        isAdFreeMode = isShowAdFreeMode();
    }

    public boolean isGiftShown() {
        return giftButton != null && giftButton.getVisibility() == VISIBLE;
    }

    /**
     * 控制赠送礼物按钮旁边的新手指导摇摇动画<br>
     * 每日一次<br>
     * 每本书一次<br>
     * */
    private void playGiftShakeAnimation() {
        // Returns early for offline books and for a hidden or removed gift button. The history
        // check comes before the animator is built because shouldShowGiftGuide also records
        // today's visit.
        if (!mIsOnlineBook || giftButton.getVisibility() == View.GONE) return;
        int bookId = mBookId;
        boolean shouldShowGuide = shouldShowGiftGuide(bookId);
        // 每日一次,每本书一次
        if (!shouldShowGuide) return;
        // cancel and play again
        if (giftShakeAnimator != null) {
            giftShakeAnimator.cancel();
            giftShakeAnimator = null;
        }
        // The button shakes left, right, left and back by one dimension offset. With a 4px offset
        // the translationX keyframes are 0, -4, 4, -4, 0, run over 300 ms after a 200 ms delay.
        int shakeWidth = getResources().getDimensionPixelOffset(R.dimen.item_book_shadow_top);
        float shakeDis = -shakeWidth;
        giftShakeAnimator = ObjectAnimator.ofFloat(giftButton, "translationX", 0, shakeDis, shakeWidth, shakeDis, 0);
        giftShakeAnimator.setDuration(300);
        giftShakeAnimator.setStartDelay(200);
        giftShakeAnimator.start();
    }

    /**
     * Returns true the first time a book is seen on a given day and records that visit. Every call
     * rewrites the history file with the newest entry first.
     */
    private boolean shouldShowGiftGuide(int newBookId) {
        String history = FILE.read(EXTRA_GUIDE_SEND_GIFT);
        List<String> bookIds = new ArrayList<>();
        // A null, empty or blank file means there is no history; otherwise each comma-separated
        // piece becomes one entry.
        if (!StringUtils.isEmpty(history) && !StringUtils.isEmpty(history.trim())) {
            bookIds.addAll(Arrays.asList(history.split(",")));
        }
        String todayEntry = "";
        String time;
        // Only the first entry with a matching id is examined. An entry from today means the guide
        // was already shown, so todayEntry stays set; an older entry is dropped so a fresh one
        // goes to the front. The loop breaks right after the removal, so the iterator never
        // advances over the changed list. Entries not of the form id=time are kept unchanged, and
        // a non-numeric time makes Long.parseLong throw out of this method.
        for (String value : bookIds) {
            String[] split = value.split("=");//bookId = time
            if (split.length == 2 && split[0].equals(String.valueOf(newBookId)) && !StringUtils.isEmpty(split[1])) {
                todayEntry = value;
                time = split[1];
                if (!isToday(Long.parseLong(time))) {
                    bookIds.remove(todayEntry);
                    todayEntry = "";
                }
                break;
            }
        }
        // 控制保留历史记录条数
        if (StringUtils.isEmpty(todayEntry)) {// 新的一天
            if (bookIds.size() >= 100) {
                bookIds.remove(99);
            }
            bookIds.add(0, newBookId + "=" + System.currentTimeMillis());
        }

        // 写入文件
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < bookIds.size(); i++) {
            if (i != 0) result.append(",");
            result.append(bookIds.get(i));
        }
        FILE.writeFile(result.toString().getBytes(), EXTRA_GUIDE_SEND_GIFT);

        return StringUtils.isEmpty(todayEntry);
    }

    /**
     * Both times are formatted as year-month-day in the default time zone and compared as strings,
     * so a time one minute before the last midnight already counts as not today.
     */
    public boolean isToday(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String day = sdf.format(date);
        String today = sdf.format(new Date());
        return day.equals(today);
    }

    /** Shows the chapter progress kept by the menu again (after a chapter that could not be fetched). */
    public void refreshChapUI() {
        setProgress(mMaxValue, mMinValue, mCurProgress);
    }
}
