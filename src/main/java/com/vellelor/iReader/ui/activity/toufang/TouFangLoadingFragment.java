/*
 * Builds a full-screen loading screen: a light background holding a centered bouncing-ball
 * progress bar whose animation starts as soon as the view is built. Each onCreateView call makes a
 * new layout and bar and stops the earlier bar first, and onDestroy stops the latest one.
 */
package com.vellelor.iReader.ui.activity.toufang;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.ui.extension.view.BallProgressBar;

public class TouFangLoadingFragment extends Fragment {

    /**
     * Holds only the bar from the latest onCreateView and stays null before it, so the start and
     * stop methods must run after a view exists.
     */
    public BallProgressBar ballProgressBar;
    public FrameLayout rootLayout;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A view made again replaces the bar, so the earlier bar's animation is stopped first.
        if (ballProgressBar != null) {
            stopLoadingAnimation();
        }
        rootLayout = new FrameLayout(getContext());
        rootLayout.setBackgroundColor(getResources().getColor(R.color.color_fffcfcfc));
        ballProgressBar = new BallProgressBar(getContext());
        ballProgressBar.setMaxRadius(7.0f);
        ballProgressBar.setMinRadius(3.0f);
        ballProgressBar.setmDistance(10);
        FrameLayout.LayoutParams layoutParams =  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        ballProgressBar.setLayoutParams(layoutParams);
        rootLayout.addView(ballProgressBar);
        // Starts the animation before the layout is returned to be attached.
        startLoadingAnimation();
        return rootLayout;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops only the latest bar; earlier ones were already stopped when onCreateView replaced
        // them.
        stopLoadingAnimation();
    }
    

    public void startLoadingAnimation() {
         ballProgressBar.startBallAnimation();
    }
    
    public void stopLoadingAnimation() {
        ballProgressBar.stopBallAnimation();
   }
}
