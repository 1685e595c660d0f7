/*
 * Shows a scanned code's text from the "content" extra in a selectable view with padding, inside a
 * ScrollView so long content can be scrolled.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * Shows the text of a scanned code (extra "content"), selectable for copying.
 */
public class ResultActivity extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // 16dp turned into pixels by truncation: at density 2.75 this gives 44.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextIsSelectable(true);
        text.setText(getIntent().getStringExtra("content"));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
