// Stand-in for the native layout/render engine: the view a page's extra content (ads, video) sits in.
package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

public class PageView extends FrameLayout {

    public interface AdPageVideoBitmapCallback {
        boolean drawVideoBitmap(Canvas canvas, int type);

        boolean isNeedDrawVideoBitmap(int type);
    }

    private AdPageVideoBitmapCallback mVideoBitmapCallback;

    public PageView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setAdPageVideoBitmapCallback(AdPageVideoBitmapCallback callback) {
        mVideoBitmapCallback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mVideoBitmapCallback != null && mVideoBitmapCallback.isNeedDrawVideoBitmap(0)) {
            mVideoBitmapCallback.drawVideoBitmap(canvas, 0);
        }
    }
}
