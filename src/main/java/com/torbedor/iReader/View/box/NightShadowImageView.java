/*
 * Draws the image, then covers it with half-transparent black while the global night setting is
 * on. The flag is read on every draw, so a switch shows only after the view is invalidated.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.torbedor.iReader.read.Config.ConfigMgr;

/** An image darkened while night mode is on. */
public class NightShadowImageView extends ImageView {

    public NightShadowImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            // Alpha 0x80 is about half opacity, which dims the image without hiding it.
            canvas.drawColor(0x80000000);
        }
    }
}
