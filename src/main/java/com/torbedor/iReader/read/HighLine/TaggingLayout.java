/*
 * Draws a dark rounded bubble behind its children with a triangular pointer on one side, and sizes
 * itself to the widest and tallest child. onMeasure adds the padding plus the triangle height,
 * onLayout pushes the children down by the triangle height when the pointer is on top, and onDraw
 * fills the box in the remaining area. setTriangle moves the pointer or switches its side, then
 * re-runs layout and drawing; callers use getTriangleWidth and getTriangleHeight to aim it.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.tools.Util;

/**
 * The bubble of an annotation: a rounded box around its child with a triangle pointing at the
 * annotated text, below the box (pointing down) or above it. The triangle's height is room taken
 * besides the padding.
 */
public class TaggingLayout extends ViewGroup {
    private static final int BUBBLE_COLOR = 0xF0333333;

    private final int mTriangleWidth;
    private final int mTriangleHeight;
    private final float mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mBox = new RectF();
    private int mTriangleX;
    private boolean mPointDown = true;

    public TaggingLayout(Context context) {
        super(context);
        mTriangleWidth = Util.dipToPixel2(context, 16);
        mTriangleHeight = Util.dipToPixel2(context, 8);
        mRadius = Util.dipToPixel2(context, 6);
        mPaint.setColor(BUBBLE_COLOR);
        // A ViewGroup skips onDraw by default; clearing this flag lets the bubble paint itself.
        setWillNotDraw(false);
    }

    public int getTriangleHeight() {
        return mTriangleHeight;
    }

    public int getTriangleWidth() {
        return mTriangleWidth;
    }

    /** x: the triangle's left edge from the bubble's left; pointDown: the triangle is below the box. */
    public void setTriangle(int x, boolean pointDown) {
        mTriangleX = x;
        mPointDown = pointDown;
        // Layout is requested because the side decides where the children sit; invalidate repaints
        // the pointer.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padW = getPaddingLeft() + getPaddingRight();
        // The triangle height counts as vertical padding, so children never overlap the pointer.
        int padH = getPaddingTop() + getPaddingBottom() + mTriangleHeight;
        // Keeps the child limit from going negative when the padding exceeds the offered size.
        int maxW = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - padW);
        int maxH = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - padH);
        int w = 0;
        int h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children get at most the space left after padding; when the height is UNSPECIFIED
            // they get no height limit.
            child.measure(MeasureSpec.makeMeasureSpec(maxW, MeasureSpec.AT_MOST),
                    MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                            ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                            : MeasureSpec.makeMeasureSpec(maxH, MeasureSpec.AT_MOST));
            w = Math.max(w, child.getMeasuredWidth());
            h = Math.max(h, child.getMeasuredHeight());
        }
        // resolveSize fits the wanted size to the parent's spec: wanting 300 under AT_MOST 200
        // gives 200.
        setMeasuredDimension(resolveSize(w + padW, widthMeasureSpec), resolveSize(h + padH, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With the pointer on top, children start below the triangle, which matches the box drawn
        // in onDraw.
        int top = getPaddingTop() + (mPointDown ? 0 : mTriangleHeight);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        mBox.set(0, mPointDown ? 0 : mTriangleHeight, w, mPointDown ? h - mTriangleHeight : h);
        canvas.drawRoundRect(mBox, mRadius, mRadius, mPaint);
        // Keeps the pointer on the straight edge between the corners: with width 200, radius 12
        // and triangle width 32, x stays within 12..156.
        float x = Math.max(mRadius, Math.min(mTriangleX, w - mRadius - mTriangleWidth));
        mPath.reset();
        // The path runs from the box edge to the tip at the view's outer edge and back. It uses
        // the same paint, so the triangle merges with the box.
        if (mPointDown) {
            mPath.moveTo(x, mBox.bottom);
            mPath.lineTo(x + mTriangleWidth / 2f, h);
            mPath.lineTo(x + mTriangleWidth, mBox.bottom);
        } else {
            mPath.moveTo(x, mBox.top);
            mPath.lineTo(x + mTriangleWidth / 2f, 0);
            mPath.lineTo(x + mTriangleWidth, mBox.top);
        }
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
