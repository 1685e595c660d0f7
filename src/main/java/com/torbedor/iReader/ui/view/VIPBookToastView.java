package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/** A short notice at the top of the reader for a VIP book: a title and a line, shown for a few seconds. */
public class VIPBookToastView extends LinearLayout {
    private static final long SHOW_TIME = 3000L;

    private final TextView titleView;
    private final TextView contentView;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public VIPBookToastView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE6222222);
        bg.setCornerRadius(Util.dipToPixel(context, 20));
        setBackgroundDrawable(bg);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFF5C26B);
        titleView.setTextSize(13);
        addView(titleView);
        contentView = new TextView(context);
        contentView.setTextColor(0xFFFFFFFF);
        contentView.setTextSize(13);
        contentView.setPadding(Util.dipToPixel(context, 6), 0, 0, 0);
        contentView.setSingleLine(true);
        addView(contentView);
    }

    public void show(String title, String content) {
        titleView.setText(title);
        contentView.setText(content);
        removeCallbacks(hide);
        setVisibility(VISIBLE);
        postDelayed(hide, SHOW_TIME);
    }
}
