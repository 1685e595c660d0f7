/*
 * A horizontal row holding a start step button, a SeekBar that fills the space between, and an end
 * step button. The SeekBar's progress always runs from 0 to max-min, and every value going in or
 * out is shifted by mMin. Dragging reports adjust when initSeek asked for it, and onSeek on
 * release. The step buttons clamp the value to [min, max] and report through whichever listener is
 * set. initSeek, or at least setSeekParam, must run before any value is set, because setProgress
 * depends on mMin.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;

/**
 * A seek bar between two step buttons. Values run from min to max. A step button reports to the
 * step listener when there is one; without one the step is applied as a seek (onSeek), unless
 * it leaves the value where it was.
 */
public class Line_SeekBar extends LinearLayout {

    private final SeekBar mSeekBar;
    private TextView mStartButton;
    private TextView mEndButton;
    /**
     * Bounds kept as values, not progress. Example: with min 5 and max 20 the SeekBar max is 15,
     * and value 12 is progress 7.
     */
    private int mMax;
    private int mMin;
    /**
     * Set only by initSeek. While it is false, dragging reports nothing until the touch ends.
     */
    private boolean mReportAdjust;
    private ListenerSeek mListenerSeek;
    private ListenerSeekBtnClick mListenerBtnSeek;

    public Line_SeekBar(Context context) {
        this(context, null);
    }

    public Line_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mSeekBar = new SeekBar(context);
        // A width of 0 with weight 1 gives the bar all the width the two buttons leave over.
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made by setProgress arrive with fromUser false, so code-driven moves
                // never echo back as adjust calls.
                if (fromUser && mReportAdjust && mListenerSeek != null) {
                    mListenerSeek.adjust(Line_SeekBar.this, progress + mMin, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Fires on every release, even when the value ended where it started.
                if (mListenerSeek != null) {
                    mListenerSeek.onSeek(Line_SeekBar.this, seekBar.getProgress() + mMin, seekBar.getProgress());
                }
            }
        });
    }

    /** Sets the range, the value and the step buttons; reportAdjust reports values while dragging. */
    public void initSeek(int max, int min, int cur, Aliquot start, Aliquot end, boolean reportAdjust) {
        mReportAdjust = reportAdjust;
        // Dropping the previous buttons lets initSeek run again without stacking extra buttons in
        // the row.
        removeView(mStartButton);
        removeView(mEndButton);
        mStartButton = newStepButton(start);
        mEndButton = newStepButton(end);
        // Index 0 places the start button before the bar. The end button is appended after it.
        addView(mStartButton, 0);
        addView(mEndButton);
        // Runs last so the new range is in place before cur is turned into progress.
        setSeekParam(max, min, cur);
    }

    private TextView newStepButton(final Aliquot aliquot) {
        TextView button = new TextView(getContext());
        if (aliquot.mText != null) {
            button.setText(aliquot.mText);
            // TextView.setTextSize(float) takes scaled pixels (sp), which matches the field's
            // unit.
            button.setTextSize(aliquot.mTextSizeSp);
            button.setTextColor(aliquot.mTextColor);
        } else if (aliquot.mIconId != 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(aliquot.mIconId, 0, 0, 0);
        } else {
            button.setText(aliquot.mSide == 1 ? "-" : "+");
        }
        // Example: at density 2.0 the padding is 24 px on the left and right and 12 px on the top
        // and bottom.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(aliquot.mAliquotValue);
            }
        });
        return button;
    }

    private void step(int step) {
        // Example: min 0, max 10, value 9, step +2 gives a target of 10. The button listener then
        // gets (9, 2, true, false), or, without it, onSeek gets value 10 and progress 10.
        int current = mSeekBar.getProgress() + mMin;
        // Clamped so the bar never leaves [mMin, mMax]. The flags passed below still use the
        // unclamped sum, so they report the overshoot.
        int target = Math.max(mMin, Math.min(mMax, current + step));
        setProgress(target);
        if (mListenerBtnSeek != null) {
            mListenerBtnSeek.onClick(current, step, current + step > mMax, current + step < mMin);
        } else if (mListenerSeek != null && target != current) {
            mListenerSeek.onSeek(this, target, target - mMin);
        }
    }

    public void setSeekParam(int max, int min, int cur) {
        mMax = max;
        mMin = min;
        // The SeekBar has no minimum of its own here, so its span is max-min and setProgress adds
        // the offset.
        mSeekBar.setMax(max - min);
        setProgress(cur);
    }

    public void setProgress(int value) {
        // Turns a value into progress. Values outside [mMin, mMax] are left to SeekBar, which
        // clamps its own progress.
        mSeekBar.setProgress(value - mMin);
    }

    public void setListenerSeek(ListenerSeek listener) {
        mListenerSeek = listener;
    }

    public void setListenerBtnSeek(ListenerSeekBtnClick listener) {
        mListenerBtnSeek = listener;
    }

    public void setmBackgroundDrawable(Drawable drawable) {
        mSeekBar.setBackground(drawable);
    }

    public void setProgressDrawable(Drawable drawable) {
        mSeekBar.setProgressDrawable(drawable);
    }

    public void setThumb(Drawable drawable) {
        mSeekBar.setThumb(drawable);
    }
}
