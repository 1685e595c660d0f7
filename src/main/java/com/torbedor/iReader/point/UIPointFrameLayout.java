/*
 * A FrameLayout that creates its badge TextView on the first setPoint call and adds it pinned to
 * the top-right corner. Later calls only change the badge's text and visibility.
 */
package com.torbedor.iReader.point;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;

/** A frame with a red count badge in its top right corner; no badge for a count of 0 or less. */
public class UIPointFrameLayout extends FrameLayout {

    private TextView mBadge;

    public UIPointFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPoint(int count) {
        if (mBadge == null) {
            mBadge = new TextView(getContext());
            mBadge.setBackgroundResource(R.drawable.point_badge_bg);
            mBadge.setTextColor(0xFFFFFFFF);
            mBadge.setTextSize(10);
            mBadge.setGravity(Gravity.CENTER);
            addView(mBadge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        mBadge.setText(String.valueOf(count));
        // GONE rather than INVISIBLE, so a hidden badge takes no layout space; the text is still
        // updated, for example to 0 or -3, while the badge is hidden.
        mBadge.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
