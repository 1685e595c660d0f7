package com.torbedor.iReader.ui.view.bookCityWindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import popwindow.PopWindowManager;
import web.ReadStateHelper;

/**
 * The web page of a popup window. Its pages reach native code as window.iReader.onJsCallback(json).
 */
public class WindowWebView extends WebView {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WindowWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onJsCallback(String json) {
                PopWindowManager.getInstance().onJsCallback(json);
            }
        }, "iReader");
    }

    /** The listener gets the page's title as action 2. */
    public void setmIWbViewProgListener(final ReadStateHelper listener) {
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (listener != null) {
                    listener.onWebEvent(WindowWebView.this, 2, title);
                }
            }
        });
    }
}
