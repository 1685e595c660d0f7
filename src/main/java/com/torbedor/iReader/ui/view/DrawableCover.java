package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A cover or avatar picture (of the book or user named title) drawn to the drawable's bounds; without a bitmap (or with a recycled
 * one) the default picture, else a plain placeholder colour.
 */
public class DrawableCover extends Drawable {
    private static final int PLACEHOLDER_COLOR = 0xFFC8CDD3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Bitmap cover;
    private final Bitmap defaultCover;
    /** the placeholder colour, or -1 for the default one */
    private final int color;

    public DrawableCover(Context context, String title, Bitmap cover, Bitmap defaultCover, int color) {
        this.cover = cover;
        this.defaultCover = defaultCover;
        this.color = color == -1 ? PLACEHOLDER_COLOR : color;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Bitmap bitmap = usable(cover) ? cover : usable(defaultCover) ? defaultCover : null;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, bounds, paint);
        } else {
            paint.setColor(color);
            canvas.drawRect(bounds, paint);
        }
    }

    private static boolean usable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    @Override
    public int getIntrinsicWidth() {
        return usable(cover) ? cover.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return usable(cover) ? cover.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
