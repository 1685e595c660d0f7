/*
 * Paints a rounded rectangle the size of the layout behind its children. The fill colour comes
 * from a night or a day colour resource, chosen from the global night flag each time the layout
 * draws. setRxRy sets the corner radii and redraws. Until it is called the radii are 0, so the
 * card has square corners.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.read.Config.ConfigMgr;

/** A panel drawn as a rounded card, darker while night mode is on. */
public class NightShadowLinearLayout extends LinearLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Horizontal and vertical corner radii in pixels, passed straight to drawRoundRect.
     */
    private int mRx;
    private int mRy;

    public NightShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRxRy(int rx, int ry) {
        mRx = rx;
        mRy = ry;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        // The colour is looked up on every draw, so a night switch shows at the next redraw
        // without any listener.
        mPaint.setColor(getResources().getColor(night ? R.color.night_shadow_panel_night : R.color.night_shadow_panel));
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, mRx, mRy, mPaint);
        // The children are drawn after the card, so they sit on top of it.
        super.dispatchDraw(canvas);
    }
}
