package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import popwindow.CloseIconListener;
import web.WindowStateListener;

/**
 * A popup over the reader: a title bar with a close icon above a web page. Size is in thirds of
 * the screen from the bottom (3 = whole screen); below 3 the space above is a mask, and a touch on
 * the mask closes the popup. It tells its listener 1 (shown), 2 (mask shown), 3 (mask cleared)
 * and 4 (closed).
 */
public class CommonWindow extends FrameLayout {
    private final LinearLayout panel;
    private final View mask;
    private final LinearLayout titleBar;
    private final TextView titleView;
    private final WindowWebView webView;
    private int size = 3;
    private int maskTop;
    private WindowStateListener stateListener;
    private CloseIconListener closeListener;

    public CommonWindow(Context context) {
        super(context);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        mask = new View(context);
        titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(17);
        titleView.setPadding(30, 20, 30, 20);
        TextView closeIcon = new TextView(context);
        closeIcon.setText("×");
        closeIcon.setTextSize(22);
        closeIcon.setTextColor(Color.DKGRAY);
        closeIcon.setPadding(30, 10, 30, 10);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onCloseClick();
                }
            }
        });
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(closeIcon);
        webView = new WindowWebView(context);
        panel.addView(mask, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0));
        panel.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        panel.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setShowTitleBar(false);
    }

    /** thirds of the screen the popup takes, from the bottom */
    public void setSize(int thirds) {
        size = Math.max(1, Math.min(3, thirds));
        ((LinearLayout.LayoutParams) mask.getLayoutParams()).weight = 3 - size;
        ((LinearLayout.LayoutParams) webView.getLayoutParams()).weight = size;
        panel.requestLayout();
    }

    public boolean isMaskMode() {
        return size < 3;
    }

    /** touches above this y are on the mask */
    public void setMaskArea(int top) {
        maskTop = top;
    }

    public void setShowTitleBar(boolean show) {
        titleBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowTitle(boolean show, String title) {
        titleView.setText(title);
        titleView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setAnimationListener(WindowStateListener listener) {
        stateListener = listener;
    }

    public void setIClickCloseIconListener(CloseIconListener listener) {
        closeListener = listener;
    }

    public WindowWebView getWebView() {
        return webView;
    }

    /** PopWindowManager shows it. */
    public void show() {
        notifyState(1);
        if (isMaskMode()) {
            notifyState(2);
        }
    }

    /** PopWindowManager closes it: the mask clears, then its listener takes it away. */
    public void close() {
        notifyState(3);
        notifyState(4);
    }

    private void notifyState(int state) {
        if (stateListener != null) {
            stateListener.onWindowStateChanged(state);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isMaskMode() && event.getAction() == MotionEvent.ACTION_UP && event.getY() < maskTop
                && closeListener != null) {
            closeListener.onCloseClick();
        }
        return true;
    }
}
