/*
 * Draws a small white triangle over its children after they have drawn, aimed at the selection's
 * start or end point. The points arrive in window coordinates and are turned into local ones on
 * every draw, and both setters invalidate so the pointer follows each change.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Core.Class.TwoPointF;

/**
 * Panel of the highlight menu. It draws a pointer toward the selection: on its bottom edge under the
 * selection's start when the menu is above it (position 0), on its top edge over the selection's end
 * when below (1); none in the middle (2).
 */
public class DictHighlightLinearLayout extends LinearLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private TwoPointF mPoints;
    private int mPosition;

    public DictHighlightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mPaint.setColor(0xFFFFFFFF);
    }

    public void setTwoPointF(TwoPointF points) {
        mPoints = points;
        invalidate();
    }

    public void setPosition(int pos) {
        mPosition = pos;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With no points, or a position of 2 or more, no pointer is drawn.
        if (mPoints == null || mPosition > 1) {
            return;
        }
        int[] at = new int[2];
        getLocationInWindow(at);
        // Half the pointer's width is 6dp, e.g. 18 px at density 3.
        float half = 6 * getResources().getDisplayMetrics().density;
        float x = (mPosition == 0 ? mPoints.mPoint1.x : mPoints.mPoint2.x) - at[0];
        // Clamped so the whole triangle stays within the panel's width even when the point lies
        // outside it.
        x = Math.max(half, Math.min(getWidth() - half, x));
        // The flat side lies half a width inside the panel and the apex on the edge itself, so the
        // triangle points out of the panel toward the text.
        float edge = mPosition == 0 ? getHeight() : 0;
        float tip = mPosition == 0 ? edge - half : half;
        mPath.reset();
        mPath.moveTo(x - half, tip);
        mPath.lineTo(x + half, tip);
        mPath.lineTo(x, edge);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
