/*
 * Lays out plain annotation text once, in the constructor, with a StaticLayout. onMeasure reports
 * that fixed size and ignores the parent's specs, and onDraw only draws the layout.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.torbedor.iReader.tools.Util;

/** The text of an annotation, wrapped at maxWidth; its size is known (mWidth, mHeight) once made. */
public class TaggingView extends View {
    public int mWidth;
    public int mHeight;
    private final StaticLayout mLayout;

    public TaggingView(Context context, String text, int maxWidth) {
        super(context);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Util.dipToPixel2(context, 15));
        String value = text == null ? "" : text;
        // Uses the text's natural one-line width, capped at maxWidth and kept at least 1. A 500px
        // line with maxWidth 300 wraps at 300.
        int width = Math.max(1, Math.min(maxWidth, (int) Math.ceil(Layout.getDesiredWidth(value, paint))));
        // Line spacing is 1.2 times, with no extra spacing and no font padding.
        mLayout = new StaticLayout(value, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0f, false);
        mWidth = width;
        mHeight = mLayout.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mLayout.draw(canvas);
    }
}
