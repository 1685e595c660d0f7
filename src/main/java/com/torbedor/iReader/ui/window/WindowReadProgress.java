/*
 * Builds the reading-progress window: a position line, a page-division line, a step seek bar and
 * the Pre/Reset/Next buttons. init reads the chapter's page range or the book's percent from a
 * LayoutCore and sets the bar's range and step. Every seek or drag redraws the position line, and
 * a finished seek also goes to the SeekChangeListener. The buttons carry tags and get one shared
 * click listener, so the receiver tells them apart by tag.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;

import java.util.Locale;

import seekbar.SeekChangeListener;

/**
 * The reading-progress panel: a bar over the pages of the chapter (by page) or over the book as a
 * percent times 10000, its step buttons, and the buttons tagged "Pre", "Reset" and "Next". While
 * the engine divides the chapter into pages, a line shows how far it is.
 */
public class WindowReadProgress extends WindowBase {

    private final Line_SeekBar mSeekBar;
    private final TextView mPositionText;
    private final TextView mDivideText;
    private final LinearLayout mButtons;
    private SeekChangeListener mSeekListener;
    private boolean mByPage;
    /**
     * The bar's maximum, kept for the "n/total" text in showPosition.
     */
    private int mMax;

    public WindowReadProgress(Context context) {
        super(context);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        mPositionText = ReaderWindowViews.label(context, "");
        body.addView(mPositionText);
        mDivideText = ReaderWindowViews.label(context, "");
        mDivideText.setVisibility(GONE);
        body.addView(mDivideText);
        mSeekBar = new Line_SeekBar(context);
        mSeekBar.setListenerSeek(new ListenerSeek() {
            @Override
            public void onSeek(View view, int value, int progress) {
                showPosition(value);
                if (mSeekListener != null) {
                    mSeekListener.onSeekChange(view, value);
                }
            }

            @Override
            public void adjust(View view, int value, int progress) {
                // Drag updates only the text; the listener hears only the finished seek.
                showPosition(value);
            }
        });
        body.addView(mSeekBar);
        mButtons = ReaderWindowViews.row(context);
        mButtons.addView(ReaderWindowViews.button(context, R.string.window_progress_pre, "Pre", null));
        mButtons.addView(ReaderWindowViews.button(context, R.string.window_progress_reset, "Reset", null));
        mButtons.addView(ReaderWindowViews.button(context, R.string.window_progress_next, "Next", null));
        body.addView(mButtons);
        addButtom(body);
    }

    /** The bar from min over the chapter's pages (byPage) or over the book in 1/10000, stepping by step. */
    public void init(LayoutCore core, boolean byPage, int min, int step) {
        mByPage = byPage;
        int cur;
        if (byPage) {
            // A chapter of 20 pages with min 0 gives mMax 19; max(min, …) keeps mMax from falling
            // below min on a one-page or empty chapter.
            mMax = Math.max(min, core.getChapPageCount(core.getChapIndexCur()) - 1);
            cur = core.getPageIndexCur();
        } else {
            mMax = 10000;
            // A position of 0.25 becomes 2500 of 10000.
            cur = (int) (core.getPositionPercent() * 10000);
        }
        ReaderWindowViews.stepBar(mSeekBar, mMax, min, cur, step, 0xFFE6E8EB);
        // The position line is written at once; otherwise it stays empty until the first seek.
        showPosition(cur);
    }

    private void showPosition(int value) {
        // By page, value 4 with mMax 19 reads "5/20"; by percent, 2500 reads "25.00%".
        mPositionText.setText(mByPage ? (value + 1) + "/" + (mMax + 1)
                : String.format(Locale.US, "%.2f%%", value / 100f));
    }

    public void setListenerChangeSeek(SeekChangeListener listener) {
        mSeekListener = listener;
    }

    public void setListenerSeekBtnClick(ListenerSeekBtnClick listener) {
        // Goes straight to the bar, unlike the seek listener, which is held here and called from
        // onSeek.
        mSeekBar.setListenerBtnSeek(listener);
    }

    /** The "Pre", "Reset" and "Next" buttons. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Overridden so that a click listener set on the window reaches the three buttons instead
        // of the window view.
        for (int i = 0; i < mButtons.getChildCount(); i++) {
            mButtons.getChildAt(i).setOnClickListener(listener);
        }
    }

    /** How far the page division is (percent); 99 is done and gives the bar back. */
    public void onChangeDivideStatus(int percent) {
        boolean done = percent >= 99;
        mDivideText.setText(getContext().getString(R.string.window_progress_dividing, percent));
        mDivideText.setVisibility(done ? GONE : VISIBLE);
        // The bar takes no input while pages are being divided, and it is enabled again from 99
        // on.
        mSeekBar.setEnabled(done);
    }
}
