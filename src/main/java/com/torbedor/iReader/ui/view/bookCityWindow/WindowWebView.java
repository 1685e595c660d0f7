package com.torbedor.iReader.ui.view.bookCityWindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import popwindow.PopWindowManager;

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
}
