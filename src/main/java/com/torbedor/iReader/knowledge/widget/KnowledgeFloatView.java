/*
 * Builds a rounded pill in code holding two text buttons side by side, and leaves click handling
 * to whoever holds the public fields.
 */
package com.torbedor.iReader.knowledge.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.tools.Util;

/**
 * The button that floats over the reader after a jump from a knowledge page: a tap goes back to
 * the knowledge page (the reader listens on the view), the close button hides it.
 */
public class KnowledgeFloatView extends LinearLayout {
    public TextView floatButton;
    public TextView closeButton;

    public KnowledgeFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getResources().getColor(R.color.knowledge_float_bg));
        bg.setCornerRadius(Util.dipToPixel(context, 18));
        // setBackgroundDrawable is the older setter, accepted on every API level.
        setBackgroundDrawable(bg);
        // Both labels get the same 10dp padding, which widens their tap areas.
        int pad = Util.dipToPixel(context, 10);
        floatButton = new TextView(context);
        floatButton.setText(R.string.knowledge_float_back);
        floatButton.setTextColor(0xFFFFFFFF);
        floatButton.setPadding(pad, pad, pad, pad);
        // The back label takes its drawable state from the panel, so a press on the panel shows on
        // the label too.
        floatButton.setDuplicateParentStateEnabled(true);
        addView(floatButton);
        closeButton = new TextView(context);
        closeButton.setText(R.string.knowledge_float_close);
        closeButton.setTextColor(0xFFDDE6F2);
        closeButton.setPadding(pad, pad, pad, pad);
        addView(closeButton);
    }
}
