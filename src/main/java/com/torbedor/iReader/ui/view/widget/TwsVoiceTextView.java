package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;

/** A voice option of the listen panel; the chosen one is framed. */
public class TwsVoiceTextView extends TextView {

    public TwsVoiceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** machineEntry: the machine-voice entry, which also opens the voice list. */
    public void setTwsStyle(boolean machineEntry, boolean selected) {
        setSelected(selected);
        setBackgroundResource(selected ? R.drawable.tws_voice_selected_bg : R.drawable.tws_voice_bg);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, machineEntry ? R.drawable.tws_voice_more : 0, 0);
    }
}
