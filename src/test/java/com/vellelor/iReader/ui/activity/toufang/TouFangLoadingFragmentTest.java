/*
 * Checks that TouFangLoadingFragment, added to a plain FragmentActivity, paints its root in the
 * loading colour 0xfffcfcfc and runs the ball progress animation while shown, and that removing
 * the fragment clears the animator.
 */
package com.vellelor.iReader.ui.activity.toufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouFangLoadingFragmentTest {

    @Test
    public void ballsAnimateOnTheLoadingColourUntilDestroyed() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TouFangLoadingFragment fragment = new TouFangLoadingFragment();
        // commitNow runs the transaction at once, so the views exist without idling the looper.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals(0xfffcfcfc, ((ColorDrawable) fragment.rootLayout.getBackground()).getColor());
        assertTrue(fragment.ballProgressBar.isShown());
        assertTrue(fragment.ballProgressBar.mAnimator.isRunning());

        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertNull(fragment.ballProgressBar.mAnimator);
    }
}
