/*
 * Builds the brightness bar, then a row holding two check boxes and the eye-protect button, all in
 * the bottom bar. The bar and the switches report through ListenerBright. The button reports
 * through the window's own click listeners. mUpdating marks changes made by code, so init,
 * setEnableSysBright and onChangeSysSwitch can set the switches without reporting. Only a user's
 * tap on a switch reaches ListenerBright. Moving the bar unchecks the system switch silently
 * before it reports the new value.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The brightness panel: a brightness bar, "follow the system" and night switches, and the
 * eye-protect button (its click and long click go to the listeners set on this window).
 */
public class WindowReadBright extends WindowBase {

    protected final Line_SeekBar mBrightBar;
    protected final CheckBox mSysSwitch;
    protected final CheckBox mNightSwitch;
    protected final TextView mEyeButton;
    protected ListenerBright mListenerBright;
    /**
     * True only while code is setting a switch. Both switch listeners check it and stay silent
     * while it is true.
     */
    private boolean mUpdating;

    public WindowReadBright(Context context) {
        super(context);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        mBrightBar = new Line_SeekBar(context);
        mBrightBar.setListenerSeek(new ListenerSeek() {
            @Override
            public void onSeek(View view, int value, int progress) {
                // a brightness of one's own no longer follows the system
                setEnableSysBright(false);
                if (mListenerBright != null) {
                    // The unchecking above is silent, so for a drag ListenerBright hears only
                    // onChangeBright, never onSwitchSys(false).
                    mListenerBright.onChangeBright(value);
                }
            }

            @Override
            public void adjust(View view, int value, int progress) {
                // A step made through adjust is handled exactly like a drag.
                onSeek(view, value, progress);
            }
        });
        body.addView(mBrightBar);
        LinearLayout row = ReaderWindowViews.row(context);
        mSysSwitch = newSwitch(context, R.string.window_bright_sys, row);
        mNightSwitch = newSwitch(context, R.string.window_bright_night, row);
        // The null listener leaves the button without a click handler until this window's
        // setOnClickListener gives it one.
        mEyeButton = ReaderWindowViews.button(context, R.string.window_eye_protect, "PROTECT_EYES", null);
        row.addView(mEyeButton);
        body.addView(row);
        addButtom(body);
        mSysSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (!mUpdating && mListenerBright != null) {
                    mListenerBright.onSwitchSys(checked);
                }
            }
        });
        mNightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (!mUpdating && mListenerBright != null) {
                    mListenerBright.onSwitchNight(checked);
                }
            }
        });
    }

    private static CheckBox newSwitch(Context context, int textRes, LinearLayout row) {
        CheckBox box = new CheckBox(context);
        box.setText(textRes);
        box.setTextColor(context.getResources().getColor(R.color.window_text));
        // Width 0 with weight 1 gives each switch an equal share of the row's free width.
        box.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(box);
        return box;
    }

    /** The bar from min to max at cur, stepping by step; auto: the screen follows the system. */
    public void init(int max, int min, int cur, int step, boolean auto) {
        ReaderWindowViews.stepBar(mBrightBar, max, min, cur, step, Color.WHITE);
        // mUpdating is raised around both setChecked calls, so loading the current state is not
        // reported back as a user change.
        mUpdating = true;
        mSysSwitch.setChecked(auto);
        // The night state is read from the read config, not passed in like auto.
        mNightSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().isNightMode());
        mUpdating = false;
    }

    public void setListenerBright(ListenerBright listener) {
        mListenerBright = listener;
    }

    /** Shows the follow-the-system switch as given, without reporting it. */
    public void onChangeSysSwitch(boolean auto) {
        setEnableSysBright(auto);
    }

    /**
     * Used by the bar's own listener and by callers. This change is never reported to
     * ListenerBright.
     */
    public void setEnableSysBright(boolean enable) {
        mUpdating = true;
        mSysSwitch.setChecked(enable);
        mUpdating = false;
    }

    /** The eye-protect button's icon and text colour ("#AARRGGBB"). */
    public void setEyeProctectBg(int iconRes, String textColor) {
        mEyeButton.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
        // textColor must be a valid colour string.
        mEyeButton.setTextColor(Color.parseColor(textColor));
    }

    /**
     * Overridden so that a click listener set on the window goes to the eye-protect button. The
     * window itself gets no click listener from this call.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mEyeButton.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        mEyeButton.setOnLongClickListener(listener);
    }
}
