/*
 * Builds the page-effect and reading-function panel of the reader's settings window and mirrors
 * the read config onto it. The constructor lays out one row of three effect buttons and two rows
 * of function buttons, then marks the effect, eye-protect, full-screen and volume items from
 * Config_Read. Click listeners are attached afterwards in bulk, to effects and to functions
 * separately, so a caller tells them apart by which listener fires and by the view's tag. Later
 * state changes come back through the setters, which only restyle the views.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

import java.util.ArrayList;

/**
 * The read-type part of the font window: the page effects (tags 1 slide, 2 cover, 3 scroll) and
 * the reading functions, tagged "TTS", "AUTO", "SCREEN", "PROTECT_EYES", "FULL_SCREEN_FLIP",
 * "VOLUME_FLIP" and "SETTING". A tap on an effect goes to the read-type listener, a tap or long
 * tap on a function to the listeners set on this view.
 */
public class WindowReadType extends AbsWindow {

    /**
     * Effect buttons in the order slide, cover, scroll, each tagged with its Integer code 1, 2 or
     * 3; setPageItemSelector(int) relies on these tags being Integers.
     */
    private final ArrayList<TextView> mEffects = new ArrayList<>();
    /**
     * Every function button, each with a String tag; the bulk listener setters walk this list, so
     * an item added without addFunction gets no listener.
     */
    private final ArrayList<TextView> mFunctions = new ArrayList<>();
    private final TextView mScreen;
    private final TextView mEyes;
    private final TextView mFullScreen;
    private final TextView mVolume;

    public WindowReadType(Context context) {
        super(context);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        LinearLayout effects = ReaderWindowViews.row(context);
        int[] names = {R.string.window_read_type_slide, R.string.window_read_type_cover, R.string.window_read_type_scroll};
        for (int i = 0; i < names.length; i++) {
            // Tag i + 1 turns the loop index 0..2 into the effect code; no listener yet,
            // setOnReadTypeClickListener later attaches one to all three.
            TextView effect = ReaderWindowViews.button(context, names[i], i + 1, null);
            mEffects.add(effect);
            effects.addView(effect);
        }
        body.addView(effects);
        LinearLayout functions = ReaderWindowViews.row(context);
        addFunction(functions, R.string.window_read_type_tts, "TTS");
        addFunction(functions, R.string.window_read_type_auto, "AUTO");
        mScreen = addFunction(functions, R.string.window_read_type_screen, "SCREEN");
        mEyes = addFunction(functions, R.string.window_eye_protect, "PROTECT_EYES");
        body.addView(functions);
        functions = ReaderWindowViews.row(context);
        mFullScreen = addFunction(functions, R.string.window_read_type_full_screen, "FULL_SCREEN_FLIP");
        mVolume = addFunction(functions, R.string.window_read_type_volume, "VOLUME_FLIP");
        addFunction(functions, R.string.window_read_type_setting, "SETTING");
        body.addView(functions);
        addView(body);
        // Selection states are set only after every view exists; the TTS, AUTO, SCREEN and SETTING
        // items get no initial state here.
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        setVolumeFlip(mVolume, config.mEnableVolumeKey);
        ReaderWindowViews.select(mFullScreen, config.mEnableFullScreenNextPage);
        ReaderWindowViews.select(mEyes, config.mProtectEyes);
        // Example: mBookEffectMode 2 selects the cover button and clears slide and scroll; a mode
        // outside 1 to 3 leaves none selected.
        setPageItemSelector(config.mBookEffectMode);
    }

    /**
     * Creates one function button in the given row and registers it in mFunctions so the bulk
     * listener setters reach it; the return lets the constructor keep the items it restyles later.
     */
    private TextView addFunction(LinearLayout row, int textRes, String tag) {
        TextView function = ReaderWindowViews.button(getContext(), textRes, tag, null);
        mFunctions.add(function);
        row.addView(function);
        return function;
    }

    public void setOnReadTypeClickListener(OnClickListener listener) {
        for (TextView effect : mEffects) {
            effect.setOnClickListener(listener);
        }
    }

    /**
     * Overridden so the listener goes to the function items and never to the window itself; the
     * effect items keep theirs.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        for (TextView function : mFunctions) {
            function.setOnClickListener(listener);
        }
    }

    public void setOnViewLongClickListener(OnLongClickListener listener) {
        for (TextView function : mFunctions) {
            function.setOnLongClickListener(listener);
        }
    }

    /** Marks the effect view as the one in use. */
    public void setPageItemSelector(View selected) {
        // Compares by identity, so a view that is not one of the effects clears all three.
        for (TextView effect : mEffects) {
            ReaderWindowViews.select(effect, effect == selected);
        }
    }

    /** Marks the effect with this code as the one in use. */
    public void setPageItemSelector(int effect) {
        // Unboxes each effect's Integer tag and compares it with the code.
        for (TextView view : mEffects) {
            ReaderWindowViews.select(view, ((Integer) view.getTag()) == effect);
        }
    }

    /** The screen-rotation item: whether it can be used, its icon and its text. */
    public void setAdjustScreenStatus(boolean enable, int iconRes, String text) {
        // A disabled item still takes the new icon and text.
        mScreen.setEnabled(enable);
        // Icon above the text; 0 means no drawable on the other sides.
        mScreen.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        mScreen.setText(text);
    }

    /**
     * Sets the eye-protect icon, then takes the selected state afresh from the read config rather
     * than from a parameter, so the config should be updated before this is called.
     */
    public void setEyeProctectBg(int iconRes) {
        mEyes.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        ReaderWindowViews.select(mEyes, ConfigMgr.getInstance().getReadConfig().mProtectEyes);
    }

    /**
     * Puts the given icon above the full-screen flip item's text and restyles its selection from
     * the read config.
     */
    public void setFullScreenNextPage(int iconRes) {
        mFullScreen.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        ReaderWindowViews.select(mFullScreen, !ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage);
    }

    /**
     * Takes the view to restyle as a parameter; the constructor passes the volume-flip item.
     */
    public void setVolumeFlip(View view, boolean enabled) {
        ReaderWindowViews.select(view, enabled);
    }
}
