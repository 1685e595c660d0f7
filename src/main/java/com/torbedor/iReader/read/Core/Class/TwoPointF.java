/*
 * Plain holder pairing two points, set and read directly by callers.
 */
package com.torbedor.iReader.read.Core.Class;

import android.graphics.PointF;

/** The two ends of a selection on the page: its start and its end. */
public class TwoPointF {
    public PointF mPoint1;
    public PointF mPoint2;
}
