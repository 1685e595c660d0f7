/*
 * Builds its screen in code: a title, the query text from the intent and a button back to the
 * book. The button returns a chapter number parsed from a string extra, and finish adds a
 * slide-out animation to every exit.
 */
package com.torbedor.iReader.knowledge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

/**
 * The knowledge screen of a word in a book (its feed comes from the knowledge server, not here).
 * "Back to the chapter" returns RESULT_JUMP with the chapter to read; back returns nothing.
 */
public class ActivityKnowledge extends ActivityBase {
    public static final int RESULT_JUMP = 12290;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        int pad = Util.dipToPixel2(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(R.string.knowledge_title);
        title.setTextSize(20);
        TextView query = new TextView(this);
        // A missing query extra shows empty text.
        query.setText(intent.getStringExtra("intent_key_knowledge_query"));
        query.setPadding(0, pad, 0, pad);
        Button back = new Button(this);
        back.setText(R.string.knowledge_read_chapter);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                try {
                    // A missing extra becomes the string "null", which fails to parse like any
                    // non-number; " 12 " gives 12 after trim.
                    data.putExtra("intent_key_knowledge_jump_chap",
                            Integer.parseInt(String.valueOf(intent.getStringExtra("intent_key_knowledge_chap")).trim()));
                } catch (NumberFormatException e) {
                    // no chapter given: the reader stays in its chapter
                }
                // RESULT_JUMP is returned even when no chapter was parsed, just without the jump
                // extra.
                setResult(RESULT_JUMP, data);
                finish();
            }
        });
        root.addView(title);
        root.addView(query);
        root.addView(back);
        setContentView(root);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the exit has no enter animation and this screen slides down.
        overridePendingTransition(0, R.anim.push_bottom_out);
    }
}
