/*
 * Shows a one-time guide as a translucent overlay the size of its host with a tip text, and tracks
 * the guide on screen in a static field. postShow defers the work to the anchor's queue, removes
 * any guide this instance already shows, adds the overlay and marks the key shown through
 * GuideUtil; a tap or dismiss removes it and tells the listener the key.
 */
package com.torbedor.iReader.guide;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.SPHelperTemp;

public class GuideUI {
    /**
     * The instance whose overlay was added last; only its own dismiss clears it.
     */
    private static GuideUI sShowing;
    private View mGuideView;
    private String mKey;
    private IDismissListener mDismissListener;

    /** Told the key of a guide the user closed. */
    public interface IDismissListener {
        void onDismiss(String tag);
    }

    public void setmIDismissListener(IDismissListener listener) {
        mDismissListener = listener;
    }

    /** The reader's first-open guide over the whole screen; the reader shows it once (the key is kept). */
    public void showGuideReaderCenter(Activity activity, String key) {
        if (activity == null) {
            return;
        }
        // Also stores the key as true in SPHelperTemp before showing, separate from the mark that
        // GuideUtil keeps.
        SPHelperTemp.getInstance().setBoolean(key, true);
        postShow(activity, activity.findViewById(android.R.id.content), key);
    }

    /** The guide on the screen, or null. */
    public static GuideUI getShowing() {
        return sShowing != null && sShowing.isShowing() ? sShowing : null;
    }

    /**
     * Shows the guide of this key over the anchor (the anchor itself when it is a layout, else the
     * screen's content) once the anchor is laid out, and marks it shown. A tap closes it.
     */
    public void postShow(final Activity activity, final View anchor, final String key) {
        if (activity == null || anchor == null) {
            return;
        }
        // Posting waits until the anchor's queue runs, after layout; the activity may be finishing
        // by then, which the check below covers.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                // Removes this instance's earlier overlay first, so one instance never stacks two.
                dismiss();
                ViewGroup host = anchor instanceof ViewGroup ? (ViewGroup) anchor
                        : (ViewGroup) activity.findViewById(android.R.id.content);
                TextView tip = new TextView(activity);
                tip.setText(R.string.guide_tip);
                tip.setTextColor(0xFFFFFFFF);
                tip.setGravity(Gravity.CENTER);
                tip.setBackgroundColor(0x99000000);
                tip.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Every touch is consumed, so nothing under the overlay reacts; only the
                        // finger's lift closes it.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            dismiss();
                        }
                        return true;
                    }
                });
                host.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mGuideView = tip;
                mKey = key;
                sShowing = GuideUI.this;
                GuideUtil.setGuideShown(key);
            }
        });
    }

    public boolean isShowing() {
        return mGuideView != null && mGuideView.getParent() != null;
    }

    /** The number a guide's key ends with ("guideOld19" is 19), 0 for none. */
    public int getGuideSN() {
        if (mKey == null) {
            return 0;
        }
        int i = mKey.length();
        while (i > 0 && Character.isDigit(mKey.charAt(i - 1))) {
            i--;
        }
        // Only trailing digits count: "a1b23" gives 23, "guide" gives 0.
        return i == mKey.length() ? 0 : Integer.parseInt(mKey.substring(i));
    }

    public void dismiss() {
        // The listener is told only when an overlay was still attached, so a second dismiss stays
        // silent.
        if (mGuideView != null && mGuideView.getParent() != null) {
            ((ViewGroup) mGuideView.getParent()).removeView(mGuideView);
            if (mDismissListener != null) {
                mDismissListener.onDismiss(mKey);
            }
        }
        mGuideView = null;
        // A record pointing at another instance is left alone.
        if (sShowing == this) {
            sShowing = null;
        }
    }
}
