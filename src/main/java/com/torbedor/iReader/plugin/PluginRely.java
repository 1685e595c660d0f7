/*
 * Static facade through which plugins reach the host app: app context and current activity, toasts
 * and dialogs, sign-in state, event tracking, local broadcasts, shelf downloads and HTTP. Each
 * HTTP call builds a fresh HttpChannel and relays every HttpTask event to the plugin's
 * IPluginHttpListener, dropping the task. Pausing the book club and login only write a log line
 * here.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.net.HttpChannel;
import http.HttpListener;
import http.HttpTask;
import java.io.UnsupportedEncodingException;
import com.torbedor.iReader.app.DeviceInfor;

public class PluginRely {
    /** client version code */
    public static String getP3() {
        return "16030000";
    }

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    /** Result of a plugin's HTTP call: event 0 = failed, 5 = reply is the server's answer as a String. */
    public interface IPluginHttpListener {
        <T> void onHttpEvent(int event, Object reply, Object... args);
    }

    /**
     * POSTs the form body (UTF-8) to url; the listener hears on the main thread. The flag and
     * extra are not used here.
     */
    public static void postUrlString(boolean flag, String url, IPluginHttpListener listener, Object extra, String body)
            throws UnsupportedEncodingException {
        // getBytes(String) declares UnsupportedEncodingException, which is why this method and the
        // charset overload throw it; UTF-8 is always supported in Java, so in practice it does not
        // occur.
        byte[] form = body.getBytes("UTF-8");
        // Each request gets its own channel, and that channel holds only this request's listener.
        channelFor(listener).postUrlString(url, form);
    }

    /** A channel whose events go to the plugin's listener. */
    private static HttpChannel channelFor(final IPluginHttpListener listener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpTask task, int event, Object obj) {
                // The HttpTask is dropped and no extra arguments are passed, so the listener's
                // args array is always empty; event codes reach the listener unchanged.
                listener.onHttpEvent(event, obj);
            }
        });
        return channel;
    }

    /** the signed-in user's name; empty while no one is signed in */
    public static String getUserName() {
        return com.torbedor.iReader.account.Account.getInstance().getUserName();
    }

    public static void showToast(int resId) {
        APP.showToast(resId);
    }

    public static Activity getCurrActivity() {
        return APP.getCurrActivity();
    }

    /** A dictionary plugin's engine. */
    public interface IDict {
        /**
         * The translation arrives through the TranslateWordListener, not as a return value.
         */
        void translateWord(String word, TranslateWordListener listener);

        /** Names the dictionary, for the card's credit line. */
        String translateSupportBy();
    }

    /** the client's version code (getP3) as a number */
    public static int getAPIVersion() {
        // Throws NumberFormatException if getP3 ever returns something other than a plain decimal
        // integer.
        return Integer.parseInt(getP3());
    }

    public static int getDisplayWidth() {
        return DeviceInfor.DisplayWidth();
    }

    /** a dialog with the buttons of the string array btnArrayRes; the listener hears the button */
    public static void showDialog(String title, String msg, int btnArrayRes,
                                  com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener listener, Object others) {
        // Passes everything unchanged to APP.showDialog; others is handed on untouched.
        APP.showDialog(title, msg, btnArrayRes, listener, others);
    }

    /** puts the store's book on the shelf and downloads it */
    public static void addToBookShelf(int bookId) {
        // Example: for bookId 123 the file is PATH.getBookDir() + "123.txt", and the URL is
        // URL_BASE + "/zybook/download?bid=123" with the app's common parameters appended. The
        // leading 0, the empty string and the empty map are passed through for startDownload to
        // interpret.
        bookshelf.BookShelfController.getInstance().startDownload(0,
                com.torbedor.iReader.app.PATH.getBookDir() + bookId + ".txt", bookId, "",
                com.torbedor.iReader.app.URL.appendURLParam(com.torbedor.iReader.app.URL.URL_BASE + "/zybook/download?bid=" + bookId),
                new java.util.HashMap<String, Object>());
    }

    public static void registerReceiverLocalBroadCast(android.content.BroadcastReceiver receiver, android.content.IntentFilter filter) {
        // Registers on the application context's LocalBroadcastManager, so only broadcasts sent
        // inside this app reach the receiver; pair each call with
        // unregisterReceiverLocalBroadCast.
        android.support.v4.content.LocalBroadcastManager.getInstance(APP.getAppContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiverLocalBroadCast(android.content.BroadcastReceiver receiver) {
        // A null receiver is ignored instead of being handed to LocalBroadcastManager.
        if (receiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(APP.getAppContext()).unregisterReceiver(receiver);
        }
    }

    /** the display's height in pixels */
    public static int getDisplayHeight() {
        // Read from the app resources' DisplayMetrics, unlike getDisplayWidth, which goes through
        // DeviceInfor.
        return APP.getResources().getDisplayMetrics().heightPixels;
    }

    /** The book's detail page must reload (a chapter was bought); the book store plugin reads it. */
    public static boolean mRefreshBookDetail;

    public static void hideProgressDialog(Activity activity) {
        APP.hideProgressDialog();
    }

    /** Pauses the book club's audio: the book club plugin is not here, so nothing plays. */
    public static void pauseBookClub() {
        com.torbedor.iReader.tools.LOG.I("PluginRely", "no book club to pause");
    }

    public static boolean isLoginSuccess() {
        // Being signed in means only that the account holds a token; the user name is not
        // consulted.
        return com.torbedor.iReader.account.Account.getInstance().hasToken();
    }

    /** Opens the sign-in: the account server is not here, so sign-in is refused. */
    public static void login(Activity activity) {
        com.torbedor.iReader.tools.LOG.I("PluginRely", "sign-in refused: no account server");
    }

    public static void clickEvent(java.util.Map<String, String> params, boolean realTime, Object extra) {
        // Passed unchanged to BEvent, which decides what realTime and extra mean; showEvent does
        // the same.
        com.torbedor.iReader.Platform.Collection.behavior.BEvent.clickEvent(params, realTime, extra);
    }

    /** Runs r on the main thread: now when called there, else posted. */
    public static void runOnUiThread(Runnable r) {
        com.torbedor.iReader.app.IreaderApplication.getInstance().runOnUiThread(r);
    }

    public static String appendURLParam(String url) {
        return com.torbedor.iReader.app.URL.appendURLParam(url);
    }

    /**
     * GETs url; the listener hears on the main thread (event 0 = failed, 5 = the reply as a
     * String). The flag and extra are not used here.
     */
    public static void getUrlString(boolean flag, String url, IPluginHttpListener listener, Object extra) {
        // Uses the same one-channel-per-request path as postUrlString, with no body.
        channelFor(listener).getUrlString(url);
    }

    public static void showEvent(java.util.Map<String, String> params, boolean realTime, Object extra) {
        com.torbedor.iReader.Platform.Collection.behavior.BEvent.showEvent(params, realTime, extra);
    }

    /** The transition of a screen that a plugin opens: the front screen slides in from the right. */
    public static void overridePendingTransition() {
        Activity activity = getCurrActivity();
        if (activity != null) {
            // With no current activity the transition is skipped without any error.
            activity.overridePendingTransition(com.syhzx.wyxiaoshuo.R.anim.push_left_in, com.syhzx.wyxiaoshuo.R.anim.push_left_out);
        }
    }

    /** Whether this is a debug build of the app. */
    public static boolean isDebug() {
        // FLAG_DEBUGGABLE comes from the installed package's manifest, so this reflects the build
        // that is actually installed.
        return (getAppContext().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void showToast(String msg) {
        APP.showToast(msg);
    }

    /** postUrlString with the body's charset named (the body is sent as UTF-8 whatever it says). */
    public static void postUrlString(boolean flag, String url, IPluginHttpListener listener, Object extra, String body,
                                     String charset) throws UnsupportedEncodingException {
        postUrlString(flag, url, listener, extra, body);
    }
}
