/*
 * Builds a centered vertical layout in code: a title, a message with the book name from the
 * "bname" extra filled in, and an OK button that closes the screen. It keeps no state and returns
 * nothing to its caller.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

/** The rest reminder: the reader opens it when the reading time set in the rest setting has passed. */
public class Activity_RestMinder extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String bookName = getIntent().getStringExtra("bname");
        // 24 dip of outer padding; the message gets half of it above and all of it below.
        int pad = Util.dipToPixel2(this, 24);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(R.string.rest_mind_title);
        title.setTextSize(20);
        TextView text = new TextView(this);
        // A missing name becomes an empty string, so the format argument is never null.
        text.setText(getString(R.string.rest_mind_text, bookName == null ? "" : bookName));
        text.setPadding(0, pad / 2, 0, pad);
        Button ok = new Button(this);
        ok.setText(R.string.rest_mind_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(title);
        root.addView(text);
        root.addView(ok);
        setContentView(root);
    }
}
