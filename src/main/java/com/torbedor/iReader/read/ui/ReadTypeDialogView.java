/*
 * Builds a white vertical list: a title, then one clickable text row for each way of listening. A
 * click reports the row's type number to the TypeListener, which decides what happens next.
 * chapterIndex is taken but not read here.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.tools.Util;

/** The choice of how to listen: 1 machine reading, 2 human narration, 3 AI reading (when offered). */
public class ReadTypeDialogView extends LinearLayout {

    public interface TypeListener {
        void onTypeSelected(int type);
    }

    public ReadTypeDialogView(Context context, final TypeListener listener, int chapterIndex, boolean showAiRead) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        // 16dp, used both for the dialog's edge padding and each row's top and bottom padding, so
        // rows have large touch targets.
        int pad = Util.dipToPixel2(context, 16);
        setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(R.string.read_type_title);
        title.setTextSize(18);
        title.setTextColor(0xFF222222);
        addView(title);
        int[] texts = {R.string.read_type_tts, R.string.read_type_narration, R.string.read_type_ai};
        // Two rows normally and three with AI reading, so the AI label at texts[2] is only used
        // when it is offered.
        for (int i = 0; i < (showAiRead ? 3 : 2); i++) {
            // Type numbers are one-based row positions: the second row (i = 1) reports 2,
            // narration.
            final int type = i + 1;
            TextView item = new TextView(context);
            item.setText(texts[i]);
            item.setTextSize(16);
            item.setTextColor(0xFF1A73E8);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(0, pad, 0, pad);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTypeSelected(type);
                }
            });
            addView(item);
        }
    }
}
