/*
 * Ad-free splash: a centred app name over the welcome colour, with a black layer on top whose
 * opacity follows night mode. The ISplashView methods report that no ad was loaded, entered or
 * clicked, and the timeout and listener calls do nothing.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.module.idriver.ad.ISplashView;
import com.torbedor.iReader.read.Config.ConfigMgr;

/** The launch screen without an ad: the app's name on its colour, dimmed at night. */
public class WelcomeAdViewDummy extends FrameLayout implements ISplashView {

    /** Black cover over the splash, half opaque in night mode. */
    public View nightCover;

    public WelcomeAdViewDummy(Activity activity) {
        super(activity);
        setBackgroundResource(R.color.welcome_bg);
        TextView name = new TextView(activity);
        name.setText(R.string.app_name);
        name.setTextSize(32);
        name.setTextColor(getResources().getColor(R.color.welcome_text));
        addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added last so it covers the name; alpha 0 keeps it invisible until startNightAnim runs.
        nightCover = new View(activity);
        nightCover.setBackgroundColor(Color.BLACK);
        nightCover.setAlpha(0f);
        addView(nightCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean loadAd() {
        // No ad is ever loaded.
        return false;
    }

    @Override
    public void setAdTimeout(int timeoutMs) {
    }

    /** Fades the night cover in or out to follow the night setting. */
    @Override
    public void startNightAnim() {
        // Reads the setting on each call, so calling it again after night mode changes fades to
        // the new level over 300 ms.
        float alpha = ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? 0.5f : 0f;
        nightCover.animate().alpha(alpha).setDuration(300).start();
    }

    @Override
    public boolean isEnterAd() {
        return false;
    }

    @Override
    public boolean isClickedAdv() {
        return false;
    }

    @Override
    public void cancelAdlistener() {
    }

    @Override
    public Intent getIntent() {
        // Always null: there is no ad target to open.
        return null;
    }
}
