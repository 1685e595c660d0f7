package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.tools.Util;

/**
 * The "now playing" audiobook chip. It stays hidden until the player (PlayEntryUtil) shows it;
 * the first time it is made visible it reports onFirstVisible, and a tap reports onClick.
 */
public class PlayTrendsView extends FrameLayout {

    public interface IEventListener {
        void onClick();

        void onFirstVisible();
    }

    private IEventListener mEventListener;
    private boolean mReportedVisible;

    public PlayTrendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener != null) {
                    mEventListener.onClick();
                }
            }
        });
    }

    public void setEventListener(IEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE && !mReportedVisible && mEventListener != null) {
            mReportedVisible = true;
            mEventListener.onFirstVisible();
        }
    }

    public void setDefaultPadding() {
        int pad = Util.dipToPixel(getContext(), 4);
        setPadding(pad, pad, pad, pad);
    }

    public void setApplyTheme(boolean applyTheme) {
    }

    public void setViewBig() {
        setMinimumWidth(Util.dipToPixel(getContext(), 40));
        setMinimumHeight(Util.dipToPixel(getContext(), 40));
    }

    public void setmMaxCoverRadius(int radius) {
    }
}
