/*
 * Lays out a full-screen window with two vertical bars, one pinned to the top and one to the
 * bottom. Subclasses fill the bars through addTitleBar and addButtom. build tints the whole window
 * and, in immersive mode, pads the bottom bar by the navigation bar height. Only the bottom bar
 * animates by default: onEnterAnimation slides it in and holds animing true until it ends, and
 * onCloseAnimation slides it out and removes the window when it finishes, through
 * mAnimationListener. The title bar moves only when a subclass passes animations to the title
 * methods.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.DeviceInfor;

/**
 * A window with a title bar on top and a panel at the bottom. The bottom panel slides in and
 * out; mAnimationListener, set on the last close animation, removes the window when it ends.
 */
public class WindowBase extends AbsWindow {

    public LayoutInflater mInflater;
    public LinearLayout mTitleBarLayout;
    public LinearLayout mButtomLayout;
    /**
     * Set this before build to keep the bottom bar free of the navigation bar padding in immersive
     * mode.
     */
    public boolean noPaddingBottom;

    /**
     * Public, so a subclass can attach it to its own last close animation and get the same removal
     * when that animation ends.
     */
    public Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Removed on a later message, not inside the draw pass that ends the animation.
            post(new Runnable() {
                @Override
                public void run() {
                    closeWithoutAnimation();
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public WindowBase(Context context) {
        super(context);
        init();
    }

    public WindowBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WindowBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // The bars exist from the start: callers pad and colour them before the window is shown.
    private void init() {
        mInflater = LayoutInflater.from(getContext());
        mTitleBarLayout = newBar(ALIGN_PARENT_TOP);
        mButtomLayout = newBar(ALIGN_PARENT_BOTTOM);
    }

    private LinearLayout newBar(int rule) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundResource(R.color.window_bar_bg);
        // Touches on a bar stay in it; the rest of the window lets them through to the page.
        bar.setClickable(true);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The rule pins the bar to the top or the bottom edge. WindowGravity later swaps this rule
        // on the bottom bar.
        params.addRule(rule);
        addView(bar, params);
        return bar;
    }

    /**
     * A subclass returns false here to keep the area around the bars uncoloured.
     */
    public boolean isNeedShadow() {
        return true;
    }

    @Override
    public void build(int status) {
        super.build(status);
        // The background goes on the whole window behind the bars, so the page beneath is covered
        // by it outside the bars.
        if (isNeedShadow()) {
            setBackgroundResource(R.color.window_shadow);
        }
        // Only an Activity can give the navigation bar height. With another Context, or with
        // noPaddingBottom set, the bar keeps its padding. Left, top and right padding are kept and
        // only the bottom is replaced, so building twice does not add the height twice.
        if (isImmersive && !noPaddingBottom && getContext() instanceof Activity) {
            mButtomLayout.setPadding(mButtomLayout.getPaddingLeft(), mButtomLayout.getPaddingTop(), mButtomLayout.getPaddingRight(),
                    DeviceInfor.getNavigationBarHeight((Activity) getContext()));
        }
    }

    public void addTitleBar(View view, LinearLayout.LayoutParams params) {
        mTitleBarLayout.addView(view, params);
    }

    public void addButtom(View view) {
        mButtomLayout.addView(view);
    }

    public void addButtom(View view, int index) {
        mButtomLayout.addView(view, index);
    }

    public void setButtomBackground(int resId) {
        mButtomLayout.setBackgroundResource(resId);
    }

    @Override
    public View getBottomView() {
        return mButtomLayout;
    }

    public View getTopView() {
        return mTitleBarLayout;
    }

    @Override
    public void onEnterAnimation() {
        // animing is raised before the slide starts and dropped in onAnimationEnd. Because of
        // this, WindowControl.canCloseMenu refuses to close a menu that is still sliding in.
        animing = true;
        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mButtomLayout.startAnimation(in);
    }

    @Override
    public void onCloseAnimation() {
        // animing is not cleared here. The window leaves the screen when this animation ends.
        animing = true;
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        out.setAnimationListener(mAnimationListener);
        mButtomLayout.startAnimation(out);
    }

    /**
     * Helper for subclasses that starts a given animation on another view. A null view is skipped.
     */
    public void onCloseAnimation(View view, Animation animation) {
        if (view != null) {
            view.startAnimation(animation);
        }
    }

    public void onStartTitleAnimation(Animation animation) {
        mTitleBarLayout.startAnimation(animation);
    }

    public void onCloseTitleAnimation(Animation animation) {
        mTitleBarLayout.startAnimation(animation);
    }
}
