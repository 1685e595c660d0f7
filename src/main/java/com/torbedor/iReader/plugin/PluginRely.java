package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.net.HttpChannel;
import http.HttpListener;
import http.HttpTask;
import java.io.UnsupportedEncodingException;

public class PluginRely {
    /** client version code */
    public static String getP3() {
        return "16030000";
    }

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    /** Result of a plugin's HTTP call: event 0 = failed, 5 = t is the reply as a String. */
    public interface IPluginHttpListener {
        <T> void onHttpEvent(int event, Object t, Object... obj);
    }

    /**
     * POSTs the form body (UTF-8) to url; the listener hears on the main thread. The flag and
     * extra are not used here.
     */
    public static void postUrlString(boolean flag, String url, final IPluginHttpListener listener, Object extra, String body)
            throws UnsupportedEncodingException {
        byte[] form = body.getBytes("UTF-8");
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpTask task, int event, Object obj) {
                listener.onHttpEvent(event, obj);
            }
        });
        channel.postUrlString(url, form);
    }

    public static void showToast(int resId) {
        APP.showToast(resId);
    }

    public static Activity getCurrActivity() {
        return APP.getCurrActivity();
    }

    /** A dictionary plugin's engine. */
    public interface IDict {
        void translateWord(String word, TranslateWordListener listener);

        /** Names the dictionary, for the card's credit line. */
        String translateSupportBy();
    }
}
