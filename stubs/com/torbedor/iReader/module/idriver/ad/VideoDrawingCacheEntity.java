// Stand-in for the ad SDK's snapshot of a video ad: the frame and play button to draw in its place.
package com.torbedor.iReader.module.idriver.ad;

import android.graphics.Bitmap;

/**
 * Nothing here sets the fields, so each getter returns 0, null or false.
 */
public class VideoDrawingCacheEntity {
    private float leftX, leftY, rightX, rightY;
    private float leftTopCorner, rightTopCorner, leftBottomCorner, rightBottomCorner;
    private Bitmap videoBitmap;
    private Bitmap playBtnBitmap;
    private boolean drawDefaultRect;

    public float getLeftX() {
        return leftX;
    }

    public float getLeftY() {
        return leftY;
    }

    public float getRightX() {
        return rightX;
    }

    public float getRightY() {
        return rightY;
    }

    public float getLeftTopCorner() {
        return leftTopCorner;
    }

    public float getRightTopCorner() {
        return rightTopCorner;
    }

    public float getLeftBottomCorner() {
        return leftBottomCorner;
    }

    public float getRightBottomCorner() {
        return rightBottomCorner;
    }

    public Bitmap getVideoBitmap() {
        return videoBitmap;
    }

    public Bitmap getPlayBtnBitmap() {
        return playBtnBitmap;
    }

    public boolean isDrawDefaultRect() {
        return drawDefaultRect;
    }
}
