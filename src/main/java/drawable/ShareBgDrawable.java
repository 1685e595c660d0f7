/*
 * Paints a solid colour, then, when a live blur bitmap is set, that bitmap scaled to the bounds
 * under a translucent black layer.
 */
package drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** Card background: a plain colour, or a blurred cover stretched over the card and dimmed. */
public class ShareBgDrawable extends Drawable {

    /**
     * Bitmap filtering smooths the blur when it is stretched to the card size.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int mColor;
    private Bitmap mBlur;

    public ShareBgDrawable(int color) {
        mColor = color;
    }

    public void setBlurBitmap(Bitmap blur) {
        mBlur = blur;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(mColor);
        // A recycled bitmap is skipped because drawing it would throw; the plain colour then shows
        // alone.
        if (mBlur != null && !mBlur.isRecycled()) {
            canvas.drawBitmap(mBlur, null, getBounds(), mPaint);
            canvas.drawColor(0x66000000);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha reaches only the bitmap; the colour fills ignore it.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Opaque because drawColor fills the whole canvas first.
        return PixelFormat.OPAQUE;
    }
}
