package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torbedor.iReader.Platform.SharePageView;

/** Row of the four card templates, each tab a swatch of its template's colour. */
public class ShareTabView extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private static final int TABS = 4;

    private OnTabClickListener mListener;

    public ShareTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < TABS; i++) {
            final int position = i;
            View tab = new View(context);
            tab.setBackgroundColor(SharePageView.templateColor(context, i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onTabClick(position);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 4;
            addView(tab, lp);
        }
        selectTab(0);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mListener = listener;
    }

    /** The selected tab is drawn full, the others faded. */
    public void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.35f);
        }
    }
}
