package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/** Text with a dashed line under each line. */
public class DashTextView extends TextView {

    private final Paint mDash = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDash.setStyle(Paint.Style.STROKE);
        mDash.setPathEffect(new DashPathEffect(new float[]{6, 4}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        if (layout == null) return;
        mDash.setColor(getCurrentTextColor());
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            float y = getPaddingTop() + layout.getLineBottom(i) - 1;
            canvas.drawLine(left, y, right, y, mDash);
        }
    }
}
