package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;

/** The auto-scroll panel: a speed bar with slower/faster steps, the scroll mode and stop. */
public class WindowAutoScroll extends WindowBase {

    private final Line_SeekBar mSpeedBar;
    private final TextView mModeButton;
    private ListenerAutoScroll mListener;
    private int mMax;
    private int mMin;

    public WindowAutoScroll(Context context) {
        super(context);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        mSpeedBar = new Line_SeekBar(context);
        mSpeedBar.setListenerSeek(new ListenerSeek() {
            @Override
            public void onSeek(View view, int value, int progress) {
                if (mListener != null) {
                    mListener.changeSpeed(value, 0);
                }
            }

            @Override
            public void adjust(View view, int value, int progress) {
            }
        });
        mSpeedBar.setListenerBtnSeek(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int current, int step, boolean toNext, boolean toPrev) {
                if (mListener != null) {
                    mListener.changeSpeed(Math.max(mMin, Math.min(mMax, current + step)), step > 0 ? 1 : -1);
                }
            }
        });
        body.addView(mSpeedBar);
        LinearLayout buttons = ReaderWindowViews.row(context);
        mModeButton = ReaderWindowViews.button(context, R.string.window_auto_scroll_mode_0, null, null);
        buttons.addView(mModeButton);
        buttons.addView(ReaderWindowViews.button(context, R.string.window_auto_scroll_stop, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.changeScrollStatus(true);
                }
            }
        }));
        body.addView(buttons);
        addButtom(body);
    }

    public void init(int max, int min, int cur) {
        mMax = max;
        mMin = min;
        Aliquot slower = new Aliquot(getContext().getString(R.string.window_auto_scroll_slower), 0, 1, 14, 0xFFE6E8EB);
        Aliquot faster = new Aliquot(getContext().getString(R.string.window_auto_scroll_faster), 0, 0, 14, 0xFFE6E8EB);
        slower.mAliquotValue = -1;
        faster.mAliquotValue = 1;
        mSpeedBar.initSeek(max, min, cur, slower, faster, false);
    }

    public void setListenerAutoScroll(ListenerAutoScroll listener) {
        mListener = listener;
    }

    /** The scroll-mode button. */
    public void setAutoScrollListener(OnClickListener listener) {
        mModeButton.setOnClickListener(listener);
    }

    /** Shows the scroll mode in use: 0 scrolls the text, 1 covers page by page. */
    public void setAotoScrollText(int mode) {
        mModeButton.setText(mode == 0 ? R.string.window_auto_scroll_mode_0 : R.string.window_auto_scroll_mode_1);
    }
}
