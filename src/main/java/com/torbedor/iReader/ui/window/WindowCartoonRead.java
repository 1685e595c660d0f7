/*
 * Builds and drives the slide-in menu overlay of a cartoon reader: a top title bar with back,
 * more, download, gift and audio-entry controls, a bottom panel with a chapter seek bar and a grid
 * of menu items, a floating progress-remind card and an optional add-to-bookshelf button. Setters
 * store listeners, menu items, progress values and flags, and build() reads them, so they must be
 * called before build(). Clicks go out through three paths: integer-tagged title buttons to
 * menuBarListener, MenuItem-tagged grid cells to windowMenu, and string-tagged chapter and reset
 * views to clickListener. Enter and close animations share the animating flag, and the end of the
 * enter animation may shake the gift button once per book per calendar day, using a file-backed
 * record.
 */
package com.torbedor.iReader.ui.window;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.point.UIPointFrameLayout;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.ImageView_TH;
import com.torbedor.iReader.ui.view.widget.CustomGridLayout;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import util.StringUtils;
import od.DeviceConfig;

import playentry.PlayEntryUtil;

import helper.MenuHelper;

/**
 * A window whose views are created in build() rather than inflated from XML, so most view fields
 * stay null until build() has run.
 */
@SuppressLint("ViewConstructor")
public class WindowCartoonRead extends WindowBase {
    public IWindowMenu windowMenu;
    public ArrayList<MenuItem> menus;
    public SeekBar disableSeekBar;
    public Line_SeekBar jumpSeekBar;

    public ListenerMenuBar menuBarListener;

    public ImageView_TH nightIcon;
    /**
     * Night state read when building the night menu item; setNightCheck updates both this flag and
     * the views.
     */
    public boolean nightMode;
    public ImageView danmuButton;
    public TextView danmuText;
    public TextView nightText;

    /**
     * Grid column count; must be positive before build(), because build() divides the item count
     * by it.
     */
    public int columnCount;

    public Activity activity;
    public ListenerBright brightListener;
    public WindowMenu_Bar.IRedPointListener redPointListener;
    public PlayTrendsView audioPlayView;
    public ImageView backButton;
    public ImageView moreButton;
    public View moreRedPoint;
    public ImageView downloadButton;
    public UIPointFrameLayout downloadPointView;
    /**
     * Shared by the enter and close animations so a second open or close is ignored while one is
     * in progress; the enter animation's end listener clears it.
     */
    public boolean animating = false;
    public Runnable taskRunnable;
    public GuideUI guideView;
    public PopupWindow menuPopup;
    public PopupWindow downloadGuidePopup;
    public NightShadowLinearLayout remindLayout;
    public TextView nextChapterView;
    public TextView preChapterView;
    public TextView chapterNameView;
    public TextView pagePercentView;
    public ListenerSeek seekListener;
    public ListenerSeekBtnClick seekBtnListener;
    /**
     * Created in onEnterAnimation and used by setRemindVisible to fade the remind card in.
     */
    public AlphaAnimation remindFadeIn;
    public ImageView resetButton;
    /**
     * Read only in build(), so it must be set before build() to create the add-to-bookshelf
     * button.
     */
    public boolean addBkVisible;
    public ImageView addBkButton;

    /**
     * Scale factor between whole progress units and seek bar values, so a value of 5 becomes 500
     * on the bar.
     */
    public final int MAX_PROGRESS_PERCENT = 100;
    /**
     * Seek bar bounds and current position, already multiplied by MAX_PROGRESS_PERCENT; build()
     * passes them to initSeek.
     */
    public int mMinValue;
    public int mMaxValue;
    /**
     * Step size for the seek bar's minus and plus buttons, stored unscaled.
     */
    public int mMuilt = 1;
    /**
     * Stays -1 until initWindowReadProgress or setProgressParam sets it.
     */
    public int mCurProgress = -1;
    public MenuHelper helper;
    /**
     * When above zero, the grid item with mId 1 uses the red-point layout and shows this count.
     */
    public int cataPointCount = 0;
    /**
     * Chooses the smaller add-to-bookshelf top margin and adds extra right padding to the bottom
     * view.
     */
    public boolean needAdjustPadding = false;

    // 增加礼物动画效果
    public ImageView giftButton;
    public ObjectAnimator giftAnimator;
    /**
     * Set only by the three-argument constructor; when false, build() hides the gift button and
     * removes it from the menu bar.
     */
    public boolean mIsGiftSwitchOn;
    public String mBookId;

    /**
     * Receives clicks from the views tagged "Pre", "Next" and "Reset"; it is captured when those
     * views are wired, so it must be set before build().
     */
    public View.OnClickListener clickListener;

    /**
     * Handles the title-bar buttons and the add-to-bookshelf button; each carries an Integer tag
     * set in build(), which becomes the action id.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int actionId = (Integer) view.getTag();
            // The title bar's top edge plus its top padding is passed to the listener as the
            // vertical position of the menu bar.
            int top = mTitleBarLayout.getTop() + mTitleBarLayout.getPaddingTop();
            if (menuBarListener != null) {
                menuBarListener.onMenuBar(getId(), actionId, 0, top);
            }
            // The add-to-bookshelf button (tag 18) also slides itself out after the listener is
            // notified.
            if (actionId == 18 && addBkButton != null) {
                Animation slideOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                // Keeps the button in its slid-out position until it is removed from its parent.
                slideOutAnim.setFillAfter(true);
                slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The removal is posted to the application handler so it runs after the
                        // animation callback has returned, not inside it.
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                BookSHUtil.removeFromParent(addBkButton);
                                // After nulling, the close and enter animations,
                                // refreshWhenNightChanged and updateIvAddBookshelf all skip the
                                // button.
                                addBkButton = null;
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                addBkButton.startAnimation(slideOutAnim);
            }
        }
    };

    /**
     * Grid cells carry their MenuItem as the tag (set in createMenuItemView), which is handed to
     * windowMenu together with the clicked view.
     */
    public View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MenuItem item = (MenuItem) view.getTag();
            if (windowMenu != null) {
                windowMenu.onClickItem(item, view);
            }
        }
    };

    /**
     * Runs when the enter animation ends and needs build() to have run. The visibility check comes
     * before shouldShowGiftToday, so a hidden button leaves the daily record untouched; an empty
     * book id also returns early.
     */
    private void shakeGiftButton() {
        if (StringUtils.isEmpty(mBookId) || giftButton.getVisibility() == View.GONE) {
            return;
        }

        if (!shouldShowGiftToday(mBookId)) {
            return;
        }

        // Cancels any earlier shake so two animators never move the button at once.
        if (giftAnimator != null) {
            giftAnimator.cancel();
            giftAnimator = null;
        }

        int offset = getResources().getDimensionPixelOffset(R.dimen.item_book_shadow_top);

        // For an offset of 4 px the button moves 0, -4, 4, -4, 0 px across 300 ms, starting after
        // 200 ms.
        giftAnimator = ObjectAnimator.ofFloat(giftButton, "translationX", 0, -offset, offset, -offset, 0);
        giftAnimator.setDuration(300);
        giftAnimator.setStartDelay(200);
        giftAnimator.start();
    }

    /**
     * Reads a comma-separated list of "bookId=millis" entries from a file, newest first, and
     * returns true at most once per book per calendar day, writing the result back on every call.
     * Example: the file holds "b=T1,c=T2" and bookId is "b". If T1 is today, the method returns
     * false and writes the file back unchanged. If T1 is an earlier day, it removes "b=T1",
     * prepends "b=now" and returns true. An absent id is simply prepended.
     */
    private boolean shouldShowGiftToday(String bookId) {
        String content = FILE.read(ReadMenu_Bar.EXTRA_GUIDE_SEND_GIFT);
        List<String> bookList = new ArrayList<>();
        // Empty or whitespace-only content gives an empty list, so the book is shown and becomes
        // the only entry.
        if (!StringUtils.isEmpty(content) && !StringUtils.isEmpty(content.trim())) {
            String[] arr = content.split(",");
            bookList.addAll(Arrays.asList(arr));
        }

        boolean showGift = true;
        // 检查bookId是否存在
        for (String str : bookList) {
            // Entries that do not split into exactly two parts are not matched but are kept and
            // written back.
            String[] arr = str.split("=");
            if (arr.length == 2) {
                String id = arr[0];
                if (id.equals(bookId)) {
                    if (!StringUtils.isEmpty(arr[1])) {
                        // A timestamp that is not a number makes Long.parseLong throw a
                        // NumberFormatException out of this method.
                        boolean today = isToday(Long.parseLong(arr[1]));
                        if (!today) {
                            // Removing inside the for-each loop is followed at once by break, so
                            // the iterator is never advanced after the removal.
                            bookList.remove(str);
                        } else {
                            showGift = false;
                        }
                        break;
                    }
                }
            }
        }

        // 写入数据
        if (showGift) {
            // The list is capped at 100 entries: with 100 already present, index 99 is dropped
            // before the new entry goes in at index 0.
            if (bookList.size() >= 100) {
                bookList.remove(99);
            }
            bookList.add(0, bookId + "=" + System.currentTimeMillis());
        }

        StringBuilder newSb = new StringBuilder();
        for (int i = 0; i < bookList.size(); i++) {
            if (i != 0) {
                newSb.append(",");
            }
            newSb.append(bookList.get(i));
        }

        // The file is rewritten even when showGift is false and nothing changed.
        FILE.writeFile(newSb.toString().getBytes(), ReadMenu_Bar.EXTRA_GUIDE_SEND_GIFT);

        return showGift;
    }

    public interface MenuOpenCloseListener {
        void menuOpen();

        void menuClose();
    }

    /**
     * Leaves mBookId null and the gift switch off, so build() hides the gift button and
     * shakeGiftButton returns early.
     */
    public WindowCartoonRead(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
    }

    public WindowCartoonRead(Activity activity, AttributeSet attrs, int defStyle) {
        super(activity, attrs, defStyle);
        this.activity = activity;
    }

    /**
     * The only constructor that enables the gift button and supplies the book id used for the
     * daily shake record.
     */
    public WindowCartoonRead(Activity activity, String bookId, boolean isGiftSwitchOn) {
        super(activity);
        this.activity = activity;
        mIsGiftSwitchOn = isGiftSwitchOn;
        mBookId = bookId;
    }

    /**
     * Read by build() and updateIvAddBookshelf; call updateIvAddBookshelf after changing it once
     * the window is built.
     */
    public void setNeedAdjustPadding(boolean need) {
        needAdjustPadding = need;
    }

    /**
     * setupAudioView hands this listener to the audio view during build(), so it must be set
     * first.
     */
    public void setAudioShowClickListener(PlayTrendsView.IEventListener eventListener) {
        audioEventListener = eventListener;
    }

    public void setIRedPointListener(WindowMenu_Bar.IRedPointListener redPointListener) {
        this.redPointListener = redPointListener;
    }

    public void setIWindowMenu(IWindowMenu iMenu) {
        windowMenu = iMenu;
    }

    public void setListenerMenuBar(ListenerMenuBar listenerMenuBar) {
        menuBarListener = listenerMenuBar;
    }

    public void setListenerBright(ListenerBright listenerBright) {
        brightListener = listenerBright;
    }

    /**
     * Passed to the jump seek bar in build(); setting it later has no effect on that bar.
     */
    public void setListenerSeek(ListenerSeek listenerSeek) {
        seekListener = listenerSeek;
    }

    public void setCol(int col) {
        this.columnCount = col;

    }

    /**
     * Must be non-null before build(), which iterates it to fill the grid.
     */
    public void setMenus(ArrayList<MenuItem> menus) {
        this.menus = menus;
    }

    /**
     * Assembles the window in order: seek panel as bottom view 0, item grid as bottom view 1, then
     * the title bar, remind card, optional add-to-bookshelf button, padding adjustment and gift
     * visibility. It depends on the menus, columnCount, progress values, listeners and flags set
     * beforehand.
     */
    @Override
    @SuppressLint("InflateParams")
    public void build(int yPos) {
        enableAnimation();
        super.build(yPos);
        // 填充视图
        LinearLayout.LayoutParams lpViews = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpViews.weight = 1f;
        lpViews.height = (int) (getResources().getDimension(R.dimen.menu_setting_lineitem_height_75));

        int count = menus.size();
        // Rounds up: 7 items in 4 columns give 7 / 4 = 1 row plus one more for the remainder 3, so
        // 2 rows.
        int row = menus.size() / columnCount;
        if (menus.size() % columnCount != 0) {
            row++;
        }
        ViewGroup vg = (ViewGroup) mInflater.inflate(R.layout.cartoon_pop_adjust_view, null);
        jumpSeekBar = (Line_SeekBar) vg.findViewById(R.id.read_jump_group_id);
        Aliquot start = new Aliquot(0, 0, 1);
        Aliquot end = new Aliquot(0, 0, 0);
        // The seek bar's step buttons move by -mMuilt and +mMuilt.
        start.mAliquotValue = -mMuilt;
        end.mAliquotValue = mMuilt;

        // Shown with a transparent thumb and disabled, so this bar only displays and never takes
        // touches.
        disableSeekBar = (SeekBar) vg.findViewById(R.id.disable_skbProgress);
        // Uses the already scaled bounds; without an earlier initWindowReadProgress call the bar
        // starts with 0, 0 and -1.
        jumpSeekBar.initSeek(mMaxValue, mMinValue, mCurProgress, start, end, true);
        disableSeekBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
        disableSeekBar.setEnabled(false);
        jumpSeekBar.setListenerSeek(seekListener);
        jumpSeekBar.setListenerBtnSeek(seekBtnListener);

        nextChapterView = (TextView) vg.findViewById(R.id.read_next_Chap);
        preChapterView = (TextView) vg.findViewById(R.id.read_pre_Chap);
        nextChapterView.setOnClickListener(clickListener);
        preChapterView.setOnClickListener(clickListener);
        // The string tags let the one shared clickListener tell the previous and next chapter
        // views apart.
        preChapterView.setTag("Pre");
        nextChapterView.setTag("Next");

        Util.setContentDesc(preChapterView, "pre_chapter_button");
        Util.setContentDesc(nextChapterView, "next_chapter_button");

        addButtom(vg, 0);

        CustomGridLayout cgl = new CustomGridLayout(APP.getAppContext());
        cgl.setColumnNumber(columnCount);
        cgl.setPadding(0, 0, 0, Util.dipToPixel(APP.getAppContext(), 17));
        // The nested loops visit indexes 0 to count-1 in row order; each cell's id is its index in
        // menus, and a null entry is skipped while its index stays reserved.
        for (int i = 0; i < row; ++i) {
            for (int j = i * columnCount; j < (i + 1) * columnCount; ++j) {
                if (j >= count) break;
                MenuItem entry = menus.get(j);
                View item = createMenuItemView(entry);
                if (item == null) continue;
                item.setId(j);
                item.setOnClickListener(menuItemClickListener);
                cgl.addView(item);
            }
        }
        addButtom(cgl, 1);
        ViewGroup vgHead = (ViewGroup) mInflater.inflate(R.layout.cartoon_read_menu_head, null);
        backButton = (ImageView) vgHead.findViewById(R.id.read_back);
        moreButton = (ImageView) vgHead.findViewById(R.id.read_more);
        moreRedPoint = vgHead.findViewById(R.id.redpoint_more);
        if (redPointListener != null) {
            // Reports the more button's red point with 36, the same value used as the more
            // button's tag.
            redPointListener.onViewShow(36, moreRedPoint);
        }
        // 初始化离线相关
        downloadButton = (ImageView) vgHead.findViewById(R.id.menu_head_item_download);
        downloadPointView = (UIPointFrameLayout) vgHead.findViewById(R.id.point_down_num);
        audioPlayView = (PlayTrendsView) vgHead.findViewById(R.id.audio_playentry_read_cartoon);
        giftButton = (ImageView) vgHead.findViewById(R.id.menu_head_item_gift);
        setupAudioView();
        // 监听器
        backButton.setOnClickListener(menuClickListener);
        moreButton.setOnClickListener(menuClickListener);
        downloadButton.setOnClickListener(menuClickListener);
        giftButton.setOnClickListener(menuClickListener);

        // These tags become the action ids that menuClickListener passes to menuBarListener.
        backButton.setTag(33);
        moreButton.setTag(36);
        downloadButton.setTag(34);
        giftButton.setTag(38);

        addTitleBar(vgHead, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 阅读进度提醒

        remindLayout = (NightShadowLinearLayout) RelativeLayout.inflate(getContext(), R.layout.read_jump_remind, null);
        remindLayout.setRxRy(Util.dipToPixel(getResources(), 6), Util.dipToPixel(getResources(), 6));
        remindLayout.setVisibility(GONE);
        ImageView reset = (ImageView) remindLayout.findViewById(R.id.read_jump_reset);
        TextView chapProgress = (TextView) remindLayout.findViewById(R.id.read_chap_currJump);
        TextView chapName = (TextView) remindLayout.findViewById(R.id.read_chap_Name);
        setReadJumpRemind(remindLayout, reset, chapName, chapProgress);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel(getResources(), 58));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.leftMargin = params.rightMargin = Util.dipToPixel2(20);
        // The card sits 138 dp above the bottom; in immersive mode the navigation bar height is
        // added so the card stays above that bar.
        params.bottomMargin = Util.dipToPixel(getContext(), 138);
        if (DeviceInfor.isCanImmersive(APP.getAppContext()) && ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive) {
            params.bottomMargin = params.bottomMargin + DeviceInfor.getNavigationBarHeight(APP.getCurrActivity());
        }
        addView(remindLayout, params);

        if (addBkVisible) {
            addBkButton = new ImageView(getContext());
            Drawable iconDrawable = getAddBkDrawable();
            addBkButton.setImageDrawable(iconDrawable);
            RelativeLayout.LayoutParams addBkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            addBkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Top margin is 40 dp or 60 dp plus the menu head height, the same formula
            // updateIvAddBookshelf reapplies later.
            if (needAdjustPadding) {
                addBkParams.topMargin = Util.dipToPixel2(getContext(), 40) + getResources().getDimensionPixelSize(R.dimen.window_menu_head_height);
            } else {
                addBkParams.topMargin = Util.dipToPixel2(getContext(), 60) + getResources().getDimensionPixelSize(R.dimen.window_menu_head_height);
            }
            addBkButton.setLayoutParams(addBkParams);
            addBkButton.setOnClickListener(menuClickListener);
            addBkButton.setTag(18);
            addView(addBkButton, addBkParams);
        }

        // Adds DeviceConfig.extraPaddingRight to the bottom view's existing right padding and
        // keeps its other paddings.
        if (needAdjustPadding && getBottomView() != null) {
            getBottomView().setPadding(getBottomView().getPaddingLeft(), getBottomView().getPaddingTop(), getBottomView().getPaddingRight() + DeviceConfig.extraPaddingRight, getBottomView().getPaddingBottom());
        }

        // 是否开启赠送礼物功能
        if (!mIsGiftSwitchOn) {
            giftButton.setVisibility(GONE);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_menu_bar);
            linearLayout.removeView(giftButton);
        } else {
            giftButton.setVisibility(VISIBLE);

        }

    }

    /**
     * Scales the bounds and current value by 100 before build() uses them: max 20, min 1, cur 5
     * become 2000, 100 and 500, while muilt is stored as given.
     */
    public void initWindowReadProgress(int max, int min, int cur, int muilt) {
        mMaxValue = max * MAX_PROGRESS_PERCENT;
        mCurProgress = cur * MAX_PROGRESS_PERCENT;
        mMuilt = muilt;
        mMinValue = min * MAX_PROGRESS_PERCENT;
    }

    /**
     * Needs build() to have run, because the point view comes from the title bar layout.
     */
    public void changeDownloadNum(int num) {
        downloadPointView.setPoint(num);
    }

    /**
     * Converts whole units to bar units, so progress 3 sets the bar to 300.
     */
    public void setProgress(int progress) {
        jumpSeekBar.setProgress(progress * MAX_PROGRESS_PERCENT);
    }

    /**
     * Rescales all three values the same way as initWindowReadProgress and pushes them into the
     * built seek bar.
     */
    public void setProgressParam(int max, int base, int cur) {
        mMaxValue = max * MAX_PROGRESS_PERCENT;
        mMinValue = base * MAX_PROGRESS_PERCENT;
        mCurProgress = cur * MAX_PROGRESS_PERCENT;
        jumpSeekBar.setSeekParam(mMaxValue, mMinValue, mCurProgress);
    }

    /**
     * Returns null for a null entry, which build() skips. The item with mId 14 or 15 has its name
     * and image overwritten on the MenuItem itself from the current night or danmu state, and its
     * views are kept so setNightCheck and setCartoonDanmuCheck can update them later.
     */
    @SuppressLint("InflateParams")
    private View createMenuItemView(MenuItem entry) {
        if (entry == null) return null;
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.menu_item, null);
        // Only the mId 1 item with a positive cataPointCount swaps to the layout that contains a
        // point badge.
        if (entry.mId == 1 && cataPointCount > 0) {
            view = (LinearLayout) mInflater.inflate(R.layout.menu_item_red_point, null);
            UIPointFrameLayout redPoint = (UIPointFrameLayout) view.findViewById(R.id.menu_item_point);
            redPoint.setVisibility(View.VISIBLE);
            redPoint.setPoint(cataPointCount);
        }
        TextView title = (TextView) view.findViewById(R.id.menu_item_text);
        ImageView_TH image = (ImageView_TH) view.findViewById(R.id.menu_item_image);
        switch (entry.mId) {
            case 1:
                Util.setContentDesc(view, "catalogue_button");
                break;
            case 14:
                // The label offers the opposite mode: outside night mode it shows the night
                // option, in night mode the day option.
                if (!nightMode) {
                    entry.mName = APP.getString(R.string.menu_setting_read_mode_night);
                    entry.mImageId = R.drawable.menu_night_icon;
                    Util.setContentDesc(view, "night_mode_button");
                } else {
                    entry.mName = APP.getString(R.string.menu_setting_read_mode_day);
                    entry.mImageId = R.drawable.menu_day_icon;
                    Util.setContentDesc(view, "daylight_mode_button");
                }

                nightIcon = image;
                nightText = title;
                break;
            case 4:
                Util.setContentDesc(view, "settings_button");
                break;
            case 15:
                // When danmu is open the item offers closing it; otherwise it offers opening it.
                if (ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened()) {
                    entry.mName = APP.getString(R.string.close_danmu);
                    entry.mImageId = R.drawable.menu_danmu_close;
                } else {
                    entry.mName = APP.getString(R.string.open_danmu);
                    entry.mImageId = R.drawable.menu_danmu_open;
                }
                danmuButton = image;
                danmuText = title;
                break;
        }
        title.setText(entry.mName);
        image.setImageResource(entry.mImageId);
        view.setTag(entry);
        // The entry's own visibility value is applied, so a hidden item still takes a grid slot.
        view.setVisibility(entry.mVISIBLE);
        return view;
    }

    /**
     * Plays the fade only when the card goes from GONE to VISIBLE, not when it is already visible
     * or merely invisible.
     */
    public void setRemindVisible(int visible) {
        if (remindLayout != null && remindLayout.getVisibility() == GONE && visible == VISIBLE) {
            remindLayout.startAnimation(remindFadeIn);
        }
        if (remindLayout != null) {
            remindLayout.setVisibility(visible);
        }
    }

    public void setResetButtonStatus(boolean enable) {
        if (resetButton != null) {
            if (enable) {
                resetButton.setBackgroundResource(R.drawable.menu_read_seek_back);
            } else {
                resetButton.setBackgroundResource(R.drawable.menu_read_seek_back2);
            }
        }
    }

    public void setPagePercent(int curPage, int allPage) {
        if (pagePercentView != null) {
            // Shows the two values joined by a slash, such as "3/10".
            pagePercentView.setText(curPage + "/" + allPage);
        }
    }

    public void setChapName(String chapName) {
        if (chapterNameView != null) {
            chapterNameView.setText(chapName);
        }
    }

    /**
     * Keeps references to the reset, chapter name and progress views so the setters above can
     * update them, and routes the reset view to clickListener through its "Reset" tag.
     */
    public void setReadJumpRemind(View remindLayout, ImageView reset, TextView chapName, TextView percent) {
        resetButton = reset;
        chapterNameView = chapName;
        pagePercentView = percent;

        reset.setTag("Reset");
        resetButton.setOnClickListener(clickListener);
    }

    /**
     * Stores the listener for the chapter and reset views instead of registering it on the window;
     * super is not called.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Popups are dismissed on every call, even while an animation is running. After that, the
     * animating guard, the audio unbind, and the title, remind card and add-to-bookshelf exit
     * animations run once per close.
     */
    @Override
    public void onCloseAnimation() {
        if (menuPopup != null)
            menuPopup.dismiss();
        if (downloadGuidePopup != null) {
            downloadGuidePopup.dismiss();
        }
        if (animating) {
            return;
        }
        animating = true;

        PlayEntryUtil.unbindPlayEntry(audioPlayView);
        Animation slideOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        super.onCloseAnimation();
        // The base class listener receives the end of the title slide-out.
        slideOutAnim.setAnimationListener(mAnimationListener);
        onCloseTitleAnimation(slideOutAnim);

        // Fades the remind card out over 200 ms and holds it transparent afterwards.
        AlphaAnimation remindFadeOut = new AlphaAnimation(1.0f, 0.0f);
        remindFadeOut.setFillAfter(true);
        remindFadeOut.setDuration(200);
        onCloseAnimation(remindLayout, remindFadeOut);
        if (addBkButton != null) {
            Animation slideAddBkAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
            addBkButton.startAnimation(slideAddBkAnim);
        }
    }

    /**
     * Starts the title slide-in, rebuilds the remind fade-in, hides the remind card and slides the
     * add-to-bookshelf button back in. When the slide-in ends, animating is cleared and the gift
     * button may shake.
     */
    @Override
    public void onEnterAnimation() {
        if (animating) {
            return;
        }
        animating = true;
        Animation slideInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        slideInAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                Animation translateAnimation = new TranslateAnimation(0, 0, Util.dipToPixel(getContext(), 170), 0);
                OvershootInterpolator interpolator = new OvershootInterpolator(2);
                translateAnimation.setInterpolator(interpolator);
                translateAnimation.setDuration(500);

                shakeGiftButton();
            }
        });
        super.onEnterAnimation();
        onStartTitleAnimation(slideInAnim);

        // A fresh fade is created on each enter, and setRemindVisible uses it later.
        remindFadeIn = new AlphaAnimation(0.0f, 1.0f);
        remindFadeIn.setFillAfter(true);
        remindFadeIn.setDuration(200);
        remindLayout.setVisibility(GONE);
        if (addBkButton != null) {
            Animation slideAddBkAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
            addBkButton.startAnimation(slideAddBkAnim);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closed and removed (the close never clears the flag): the next open may run.
        animating = false;
    }

    /**
     * Makes visible parts redraw after a day or night switch: the remind card and the title and
     * bottom children are invalidated, and the add-to-bookshelf icon is chosen again from the
     * current config.
     */
    public void refreshWhenNightChanged() {
        if (remindLayout != null && remindLayout.getVisibility() == VISIBLE) {
            remindLayout.invalidate();
        }
        if (addBkButton != null && addBkButton.getVisibility() == VISIBLE) {
            Drawable iconDrawable = getAddBkDrawable();
            addBkButton.setImageDrawable(iconDrawable);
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

    /**
     * Recomputes the add-to-bookshelf top margin from needAdjustPadding and applies it only when
     * it differs, so an unchanged margin causes no new layout pass.
     */
    public void updateIvAddBookshelf() {
        if (addBkButton == null) {
            return;
        }
        RelativeLayout.LayoutParams addBkParams = (RelativeLayout.LayoutParams) addBkButton.getLayoutParams();
        if (addBkParams == null) {
            return;
        }
        int topMargin;
        if (needAdjustPadding) {
            topMargin = Util.dipToPixel2(getContext(), 40) + getResources().getDimensionPixelSize(R.dimen.window_menu_head_height);
        } else {
            topMargin = Util.dipToPixel2(getContext(), 60) + getResources().getDimensionPixelSize(R.dimen.window_menu_head_height);
        }
        if (addBkParams.topMargin == topMargin) {
            return;
        }
        addBkParams.topMargin = topMargin;
        addBkButton.setLayoutParams(addBkParams);
    }

    /**
     * Compares year-month-day strings in the default time zone, so 00:05 and 23:50 on one day
     * count as today, while 23:50 and 00:05 the next morning do not.
     */
    public boolean isToday(long lastShowTime) {
        Date lastShowDate = new Date(lastShowTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String lastShowDay = format.format(lastShowDate);
        String currentDay = format.format(new Date());
        return lastShowDay.equals(currentDay);
    }

    /**
     * Picks the icon from the general config's night flag, not from the nightMode field.
     */
    private Drawable getAddBkDrawable() {
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        if (night) {
            return getResources().getDrawable(R.drawable.menu_add_to_bookshelf_night);
        } else {
            return getResources().getDrawable(R.drawable.menu_add_to_bookshelf);
        }
    }

    /**
     * Handed to the audio view in setupAudioView, so it must be set before build().
     */
    public PlayTrendsView.IEventListener audioEventListener;

    /**
     * Configures the title bar's audio entry view and binds it; onCloseAnimation unbinds the same
     * view.
     */
    private void setupAudioView() {
        audioPlayView.setTag(R.id.playentryview_jump_activity, new Object());
        audioPlayView.setDefaultPadding();
        audioPlayView.setApplyTheme(false);
        audioPlayView.setViewBig();
        audioPlayView.setEventListener(audioEventListener);
        PlayEntryUtil.bindPlayEntry(audioPlayView);
    }

    @SuppressLint("RtlHardcoded")
    private void showDownloadGuide() {
        View contentView = RelativeLayout.inflate(
                getContext(), R.layout.cartoon_menu_download_guide_layout, null);

        // The guide popup is stored in a field so onCloseAnimation can dismiss it.
        downloadGuidePopup = new PopupWindow(
                contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background is set so the focusable popup can be dismissed by a touch outside it.
        downloadGuidePopup.setBackgroundDrawable(new BitmapDrawable());
        // Measuring with a zero spec means unspecified, which yields the popup's natural width
        // before it is shown.
        contentView.measure(0, 0);
        int width = contentView.getMeasuredWidth();
        contentView.getMeasuredHeight();
        int[] location = new int[2];
        downloadButton.measure(0, 0);
        downloadButton.getLocationInWindow(location);
        int buttonWidth = downloadButton.getWidth();

        downloadGuidePopup.setClippingEnabled(true);
        downloadGuidePopup.setFocusable(true);

        // Dismissing the guide also dismisses menuPopup, if one exists.
        downloadGuidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (menuPopup != null) {
                    menuPopup.dismiss();
                }

                if (downloadGuidePopup != null) {
                    downloadGuidePopup.dismiss();
                }
            }
        });

        downloadGuidePopup.showAtLocation(
                downloadButton,
                Gravity.LEFT | Gravity.TOP,
                location[0] + buttonWidth / 2 - width * 330 / 500,
                location[1] + downloadButton.getHeight() - Util.dipToPixel(APP.getAppContext(), 10));
    }

    /**
     * False before build() and whenever the gift switch was off at build time.
     */
    public boolean isGiftShown() {
        return giftButton != null && giftButton.getVisibility() == VISIBLE;
    }

    /**
     * Always stores the flag for later item builds and updates existing views only when the night
     * item was built; the content description goes on the icon's parent cell.
     */
    public void setNightCheck(boolean isNightMode) {
        nightMode = isNightMode;
        if (nightIcon != null && nightText != null) {
            View view = (View) nightIcon.getParent();
            if (nightMode) {
                nightIcon.setImageResource(R.drawable.menu_day_icon);
                nightText.setText(R.string.menu_setting_read_mode_day);
                Util.setContentDesc(view, "daylight_mode_button");

            } else {
                nightIcon.setImageResource(R.drawable.menu_night_icon);
                nightText.setText(R.string.menu_setting_read_mode_night);
                Util.setContentDesc(view, "night_mode_button");
            }
        }

    }

    /**
     * An open state shows the close label and icon, matching how createMenuItemView labels the
     * item.
     */
    public void setCartoonDanmuCheck(boolean isOpen) {
        if (danmuButton != null && danmuText != null) {
            if (isOpen) {
                danmuButton.setImageResource(R.drawable.menu_danmu_close);
                danmuText.setText(R.string.close_danmu);
            } else {
                danmuButton.setImageResource(R.drawable.menu_danmu_open);
                danmuText.setText(R.string.open_danmu);
            }
        }
    }

    /**
     * Replaces all title bar padding with this top value and zero on the other sides; needs
     * build() to have run.
     */
    public void setBarPadding(int padding) {
        mTitleBarLayout.setPadding(0, padding, 0, 0);
    }

    /**
     * Takes effect only if called before build().
     */
    public void setAddBkVisible(boolean addBkVisible) {
        this.addBkVisible = addBkVisible;
    }
}
