/*
 * Builds the text book's read menu on top of WindowMenu_Bar. It adds a progress row whose seek
 * bar, step buttons and chapter buttons forward to listeners set by the caller, a grid of
 * MenuItems and an idea entrance. Setters store values and listeners in fields, and build reads
 * them, so progress, step and menus must be set before build. Listeners are reached through fields
 * at tap time and may be set later. initWindowReadProgress loads the range from a LayoutCore and
 * fills the jump panel, and onChangeDivideStatus swaps the seek bar for a page-division bar while
 * pages are counted.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.CustomGridLayout;

import java.util.ArrayList;
import java.util.Locale;

import xd.SeekListener;

/**
 * The text book's read menu: a progress bar with step buttons and previous/next chapter (views
 * tagged "Pre", "Next"; the jump panel's reset is tagged "Reset"), a grid of MenuItems and the
 * idea entrance. The progress runs from mMinValue to mMaxValue: pages, or a percent times 10000.
 */
public class WindowReadMenu extends WindowMenu_Bar {

    /**
     * Column count given to the CustomGridLayout in buildGrid.
     */
    public static final int MENU_COLUMNS = 6;

    public int mBookId;
    public boolean mIsOnlineBook;
    /** The page may take an idea: the idea entrance shows. */
    public boolean mIsNotCover;
    public boolean mIsGiftSwitchOn;
    public ImageView mIdeaEntranceView;

    public int mMaxValue;
    public int mMinValue;
    public int mCurProgress;
    /** Value of one step button press (2 in a two-page layout). */
    public int mStep = 1;

    public Line_SeekBar mSeekBar;
    public SeekBar mDivideBar;
    public View mJumpRemindLayout;
    public ImageView mJumpResetView;
    public TextView mJumpChapName;
    public TextView mJumpChapProgress;

    private ArrayList<MenuItem> mMenus;
    private IWindowMenu mWindowMenu;
    private SeekListener mSeekListener;
    private ListenerSeekBtnClick mSeekBtnListener;
    private View.OnClickListener mPreNextListener;
    private View.OnClickListener mIdeaListener;
    /**
     * -1 means setIdeaEntranceVisibility has not been called, so build falls back to mIsNotCover.
     */
    private int mIdeaVisibility = -1;

    // Pre, Next and Reset go to the listener set at the time of the tap.
    private final View.OnClickListener mPreNextForwarder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPreNextListener != null) {
                mPreNextListener.onClick(v);
            }
        }
    };

    public WindowReadMenu(Activity activity) {
        super(activity);
    }

    public WindowReadMenu(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
    }

    public WindowReadMenu(Activity activity, AttributeSet attrs, int defStyle) {
        super(activity, attrs, defStyle);
    }

    @Override
    public void build(int bookType) {
        super.build(bookType);
        ViewGroup progress = (ViewGroup) mInflater.inflate(R.layout.cartoon_pop_adjust_view, null);
        mSeekBar = (Line_SeekBar) progress.findViewById(R.id.read_jump_group_id);
        mDivideBar = (SeekBar) progress.findViewById(R.id.disable_skbProgress);
        // The divide bar only displays page-division progress; disabled, it ignores touches.
        mDivideBar.setEnabled(false);
        Aliquot start = new Aliquot(0, 0, 1);
        Aliquot end = new Aliquot(0, 0, 0);
        // The step buttons move by mStep, read here once, so initWindowReadProgress must set mStep
        // before build. With a step of 2, the start button moves by -2 and the end button by +2.
        start.mAliquotValue = -mStep;
        end.mAliquotValue = mStep;
        // Uses the range held at this moment; setProgress after build updates the bar through
        // setSeekParam instead.
        mSeekBar.initSeek(mMaxValue, mMinValue, mCurProgress, start, end, true);
        mSeekBar.setListenerBtnSeek(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int current, int step, boolean isNext, boolean isPrev) {
                // Any step press or seek makes the jump panel show fully, before the outer
                // listener runs.
                showJumpRemind();
                if (mSeekBtnListener != null) {
                    mSeekBtnListener.onClick(current, step, isNext, isPrev);
                }
            }
        });
        mSeekBar.setListenerSeek(new ListenerSeek() {
            @Override
            public void onSeek(View view, int value, int progress) {
                // Keeps mCurProgress in line with the bar, so later label text uses the value last
                // sought.
                mCurProgress = value;
                showJumpRemind();
                if (mSeekListener != null) {
                    mSeekListener.onSeek(view, value);
                }
            }

            @Override
            public void adjust(View view, int value, int progress) {
            }
        });
        View pre = progress.findViewById(R.id.read_pre_Chap);
        View next = progress.findViewById(R.id.read_next_Chap);
        pre.setTag("Pre");
        next.setTag("Next");
        // Both buttons share one forwarder, and the outer listener tells them apart by the tags
        // "Pre" and "Next".
        pre.setOnClickListener(mPreNextForwarder);
        next.setOnClickListener(mPreNextForwarder);

        mIdeaEntranceView = new ImageView(getContext());
        mIdeaEntranceView.setImageDrawable(getIdeaEntranceDrawable());
        // A visibility set explicitly wins; otherwise the entrance shows on pages that may take an
        // idea and is INVISIBLE, still holding its space, on the rest.
        mIdeaEntranceView.setVisibility(mIdeaVisibility != -1 ? mIdeaVisibility : mIsNotCover ? VISIBLE : INVISIBLE);
        mIdeaEntranceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIdeaListener != null) {
                    mIdeaListener.onClick(v);
                }
            }
        });
        // At the progress row's end: the bottom panel stays below the jump panel (149 dp up).
        progress.addView(mIdeaEntranceView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addButtom(progress);
        // The grid is built only if setMenus ran before build; menus set later are not shown by
        // this call.
        if (mMenus != null) {
            addButtom(buildGrid());
        }
    }

    private View buildGrid() {
        CustomGridLayout grid = new CustomGridLayout(getContext());
        grid.setColumnNumber(MENU_COLUMNS);
        for (final MenuItem item : mMenus) {
            // Null entries in the menu list are skipped rather than leaving an empty cell.
            if (item == null) {
                continue;
            }
            View view = mInflater.inflate(R.layout.menu_item, null);
            ((TextView) view.findViewById(R.id.menu_item_text)).setText(item.mName);
            ((ImageView) view.findViewById(R.id.menu_item_image)).setImageResource(item.mImageId);
            view.setTag(item);
            // Each item's own visibility value is applied, so a hidden item is inflated but does
            // not show.
            view.setVisibility(item.mVISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWindowMenu != null) {
                        mWindowMenu.onClickItem(item, v);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mWindowMenu != null) {
                        mWindowMenu.onLongClickItem(item, v);
                    }
                    // Returns true even with no IWindowMenu set, so a long press never also fires
                    // the click.
                    return true;
                }
            });
            grid.addView(view);
        }
        return grid;
    }

    private void showJumpRemind() {
        if (mJumpRemindLayout != null) {
            // Alpha is reset to 1 as well as visibility, so a panel left faded out shows fully
            // again.
            mJumpRemindLayout.setAlpha(1f);
            mJumpRemindLayout.setVisibility(VISIBLE);
        }
    }

    public void setReadJumpRemind(View layout, ImageView reset, TextView chapName, TextView chapProgress) {
        mJumpRemindLayout = layout;
        mJumpResetView = reset;
        mJumpChapName = chapName;
        mJumpChapProgress = chapProgress;
        // Reset shares the Pre/Next forwarder and is told apart by its "Reset" tag; reset must not
        // be null.
        reset.setTag("Reset");
        reset.setOnClickListener(mPreNextForwarder);
    }

    public void setProgress(int max, int min, int cur) {
        mMaxValue = max;
        mMinValue = min;
        mCurProgress = cur;
        if (mSeekBar != null) {
            mSeekBar.setSeekParam(max, min, cur);
        }
    }

    /**
     * The progress from the engine: byPage, the pages of the chapter shown (from min); else the
     * place in the book times 10000. step is what a step button moves (2 in a two-page layout).
     */
    public void initWindowReadProgress(core engine, boolean byPage, int min, int step) {
        // mStep is stored even when the engine is not a LayoutCore, in which case the range and
        // labels are left as they were.
        mStep = step;
        if (!(engine instanceof LayoutCore)) {
            return;
        }
        LayoutCore layout = (LayoutCore) engine;
        if (byPage) {
            // A chapter of 12 pages with min 0 gives max 11, the index of its last page; a
            // one-page chapter gives max(0, 0) = 0, so max never falls below min.
            setProgress(Math.max(min, layout.getChapPageCount(layout.getChapIndexCur()) - 1), min, layout.getPageIndexCur());
        } else {
            // Percent mode: position 0.4567 becomes 4567 out of 10000.
            setProgress(10000, min, (int) (layout.getPositionPercent() * 10000));
        }
        if (mJumpChapName != null) {
            mJumpChapName.setText(layout.getChapterNameCur());
            // mJumpChapProgress is set together with mJumpChapName in setReadJumpRemind. Page 3 of
            // 12 shows "4/12", since both sides are 0-based plus 1; percent 4567 shows "45.67%",
            // because 4567 / 100f = 45.67.
            mJumpChapProgress.setText(byPage ? (mCurProgress + 1) + "/" + (mMaxValue + 1)
                    : String.format(Locale.US, "%.2f%%", mCurProgress / 100f));
        }
    }

    /** Page division in progress (percent); 99 is done and gives the bar back. */
    public void onChangeDivideStatus(int status) {
        // Before build there are no bars, so the status is dropped.
        if (mSeekBar == null) {
            return;
        }
        // At 45, the divide bar shows 45 and the seek bar is hidden; at 99 or more, the divide bar
        // goes and the seek bar returns.
        boolean done = status >= 99;
        mDivideBar.setProgress(status);
        mDivideBar.setVisibility(done ? GONE : VISIBLE);
        mSeekBar.setVisibility(done ? VISIBLE : GONE);
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        mMenus = menus;
    }

    public void setIWindowMenu(IWindowMenu windowMenu) {
        mWindowMenu = windowMenu;
    }

    public void setListenerChangeSeek(SeekListener listener) {
        mSeekListener = listener;
    }

    public void setListenerSeekBtnClick(ListenerSeekBtnClick listener) {
        mSeekBtnListener = listener;
    }

    public void setPreNextClickListener(View.OnClickListener listener) {
        mPreNextListener = listener;
    }

    public void setIdeaOnClickListener(View.OnClickListener listener) {
        mIdeaListener = listener;
    }

    public void setIdeaEntranceVisibility(int visibility) {
        mIdeaVisibility = visibility;
        if (mIdeaEntranceView != null) {
            mIdeaEntranceView.setVisibility(visibility);
        }
    }

    public Drawable getIdeaEntranceDrawable() {
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        return getResources().getDrawable(night ? R.drawable.menu_idea_entrance_night : R.drawable.menu_idea_entrance);
    }

    /** The text menu's grid has no day/night entry (its 14 is AI reading); subclasses keep the state. */
    public void setNightCheck(boolean isNight) {
    }
}
