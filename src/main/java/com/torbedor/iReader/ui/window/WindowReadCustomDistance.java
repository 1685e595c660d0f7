/*
 * addBar builds each bar in its own row with a label. setBar stores the bar's range as an
 * int[]{max, min} tag, which the step buttons clamp against, so a bar's set method must run before
 * its step buttons are used. Callbacks reach mListenerSeek only once setInited(true) has been
 * called, so values loaded at setup are not reported. The reset button runs the Runnable from
 * setOnResetListener. mCustomSummary is only stored here for the caller.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;

import vb.ThemeEntry;

/**
 * The custom spacing panel: five bars (paragraph and line spacing, top, bottom and side margins)
 * and a reset button. A bar reports its new value through adjust, while dragging and on a step,
 * once the panel is set up (setInited).
 */
public class WindowReadCustomDistance extends WindowBase {

    public Line_SeekBar mDuanLine_SeekBar;
    public Line_SeekBar mLineLine_SeekBar;
    public Line_SeekBar mUpLine_SeekBar;
    public Line_SeekBar mBottomLine_SeekBar;
    public Line_SeekBar mLRLine_SeekBar;

    private ThemeEntry mCustomSummary;
    private ListenerSeek mListenerSeek;
    private Runnable mResetListener;
    /**
     * False until setInited(true). While it is false, every drag and step callback from the bars
     * is dropped.
     */
    private boolean mInited;

    public WindowReadCustomDistance(Context context) {
        super(context);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        mDuanLine_SeekBar = addBar(body, R.string.window_distance_sect);
        mLineLine_SeekBar = addBar(body, R.string.window_distance_line);
        mUpLine_SeekBar = addBar(body, R.string.window_distance_top);
        mBottomLine_SeekBar = addBar(body, R.string.window_distance_bottom);
        mLRLine_SeekBar = addBar(body, R.string.window_distance_lr);
        LinearLayout row = ReaderWindowViews.row(context);
        row.addView(ReaderWindowViews.button(context, R.string.window_distance_reset, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mResetListener != null) {
                    mResetListener.run();
                }
            }
        }));
        body.addView(row);
        addButtom(body);
    }

    private Line_SeekBar addBar(LinearLayout body, int labelRes) {
        LinearLayout row = ReaderWindowViews.row(getContext());
        row.addView(ReaderWindowViews.label(getContext(), labelRes));
        final Line_SeekBar bar = new Line_SeekBar(getContext());
        row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        body.addView(row);
        bar.setListenerSeek(new ListenerSeek() {
            @Override
            public void onSeek(View view, int value, int progress) {
                if (mInited && mListenerSeek != null) {
                    mListenerSeek.onSeek(view, value, progress);
                }
            }

            @Override
            public void adjust(View view, int value, int progress) {
                if (mInited && mListenerSeek != null) {
                    mListenerSeek.adjust(view, value, progress);
                }
            }
        });
        bar.setListenerBtnSeek(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int current, int step, boolean toNext, boolean toPrev) {
                int[] range = (int[]) bar.getTag();
                // Clamps current + step into [min, max]. For example, with range {20, 0}, current
                // 18 and step 5, the sum 23 clamps to 20.
                int value = Math.max(range[1], Math.min(range[0], current + step));
                // value != current drops a press at the end of the range, where clamping leaves
                // the value unchanged.
                if (mInited && mListenerSeek != null && value != current) {
                    // Progress is counted from min as value - range[1]. In the example above that
                    // is 20 - 0 = 20.
                    mListenerSeek.adjust(bar, value, value - range[1]);
                }
            }
        });
        return bar;
    }

    private static void setBar(Line_SeekBar bar, int max, int min, int step, int progress) {
        // The order {max, min} is what the step handler reads as range[0] and range[1].
        bar.setTag(new int[]{max, min});
        ReaderWindowViews.stepBar(bar, max, min, progress, step, Color.WHITE);
    }

    public void setCustomSummary(ThemeEntry entry) {
        mCustomSummary = entry;
    }

    public ThemeEntry getCustomSummary() {
        return mCustomSummary;
    }

    public void setListenerSeek(ListenerSeek listener) {
        mListenerSeek = listener;
    }

    public void setOnResetListener(Runnable listener) {
        mResetListener = listener;
    }

    public void setLRDistance(int max, int min, int step, int progress) {
        setBar(mLRLine_SeekBar, max, min, step, progress);
    }

    public void setUpDistance(int max, int min, int step, int progress) {
        setBar(mUpLine_SeekBar, max, min, step, progress);
    }

    public void setBottomDistance(int max, int min, int step, int progress) {
        setBar(mBottomLine_SeekBar, max, min, step, progress);
    }

    public void setLineDistance(int max, int min, int step, int progress) {
        setBar(mLineLine_SeekBar, max, min, step, progress);
    }

    public void setDuanDistance(int max, int min, int step, int progress) {
        setBar(mDuanLine_SeekBar, max, min, step, progress);
    }

    public void setInited(boolean inited) {
        mInited = inited;
    }
}
