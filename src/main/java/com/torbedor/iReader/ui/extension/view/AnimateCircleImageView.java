package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A round avatar: the image is clipped to the largest circle of the view. No frame (an avatar decoration named by URL) is fetched. */
public class AnimateCircleImageView extends ImageView {
    private final Path mClip = new Path();

    public AnimateCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrame(String url) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
