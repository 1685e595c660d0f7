/*
 * A full-screen overlay that asks CameraManager for the framing rectangle on every draw. It dims
 * four bands around that rectangle, draws L-shaped corner marks, and advances a scan line one step
 * per frame. The scanner calls drawViewfinder repeatedly, and each call sets the preview flag and
 * schedules the next onDraw.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import hd.CameraManager;

/**
 * Drawn over the camera preview: darkens all but the framing rectangle, marks its corners and,
 * while previewing, sweeps a scan line through it.
 */
public final class ViewfinderView extends View {
    private static final int MASK_COLOR = 0x99000000;
    private static final int FRAME_COLOR = 0xFF22AA55;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean previewing;
    /**
     * The scan line's distance below the frame's top, kept between draws so the line moves on each
     * frame.
     */
    private int lineOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** called every 30 ms by the scanner */
    public void drawViewfinder(boolean surfaceCreated, boolean previewing) {
        // The line only sweeps when the surface exists and the preview runs; otherwise the mask
        // and corners still draw.
        this.previewing = surfaceCreated && previewing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = CameraManager.getInstance().getFramingRect();
        // Nothing is drawn until the camera reports a framing rectangle, not even the mask.
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        // Four bands around the frame: the full-width top, left and right strips at the frame's
        // height, then the full-width bottom, so the frame stays clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        // Corner arm length and thickness follow the frame's width: a 600-px frame gives 60-px
        // arms that are max(2, 12) = 12 px thick.
        int corner = frame.width() / 10;
        int thick = Math.max(2, corner / 5);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        if (previewing) {
            // Moves 5 px per draw and wraps at the frame's height: in a 400-px frame the offset
            // goes 5, 10, ... 395, then 0.
            lineOffset = (lineOffset + 5) % frame.height();
            int y = frame.top + lineOffset;
            // Inset by the corner thickness so the 2-px line runs between the corner marks, drawn
            // in the frame colour.
            canvas.drawRect(frame.left + thick, y, frame.right - thick, y + 2, paint);
        }
    }
}
