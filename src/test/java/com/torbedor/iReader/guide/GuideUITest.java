/*
 * Checks GuideUtil's show-once rule with GuideUI. A guide key is due before it is shown and no
 * longer due, with or without the extra number, once postShow has shown it. GuideUI and the static
 * GuideHelper flag both report showing until a touch on the guide view ends it.
 */
package com.torbedor.iReader.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A guide is due until it has been shown once; a tap on it closes it. */
@RunWith(RobolectricTestRunner.class)
public class GuideUITest {

    @Test
    public void guide_showsOnce_andATapClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        assertTrue(GuideUtil.needShowGuide("guideOld19", 1001));

        GuideUI ui = new GuideUI();
        // postShow only posts; idling the main looper is what actually shows the guide.
        ui.postShow(activity, root, "guideOld19");
        ShadowLooper.idleMainLooper();
        assertTrue(ui.isShowing());
        assertTrue(guide.GuideHelper.isShowing());
        // The serial number is expected to be 19, the digits at the end of the key.
        assertEquals(19, ui.getGuideSN());
        assertFalse(GuideUtil.needShowGuide("guideOld19", 1001));
        assertFalse(GuideUtil.needShowGuide("guideOld19"));

        long now = android.os.SystemClock.uptimeMillis();
        // The guide is the root's first child, and one ACTION_UP at 1,1 on it is enough to close
        // it.
        root.getChildAt(0).dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(ui.isShowing());
        assertFalse(guide.GuideHelper.isShowing());
    }
}
