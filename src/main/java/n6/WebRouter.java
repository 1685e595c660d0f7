/*
 * Every overload ends in openUrl(Activity, String, boolean, Bundle), which starts WebActivity with
 * the url extra plus any given extras. The shorter forms add no extras; one drops a null url, and
 * one looks up the activity in front and does nothing when there is none.
 */
package n6;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.torbedor.iReader.app.APP;

public class WebRouter {
    /** opens url in the app's web page */
    public static void open(Activity activity, String url, boolean forResult) {
        openUrl(activity, url, forResult, null);
    }

    /** opens url in the app's web page, with the extras */
    public static void openUrl(Activity activity, String url, boolean forResult, Bundle extras) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(WebActivity.KEY_URL, url);
        if (extras != null) {
            // putExtras runs after the url is set, so an extras bundle with its own "url" key
            // replaces that address.
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    /** opens url in the app's web page; nothing without a url */
    public static void openUrl(Activity activity, String url, boolean forResult) {
        if (url != null) {
            openUrl(activity, url, forResult, null);
        }
    }

    /** opens url in the app's web page over the screen in front */
    public static void openUrl(String url, String title) {
        // Without an activity in front the request is dropped silently.
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            openUrl(activity, url, false);
        }
    }

    /** opens url in the app's web page; the last flag (a page of its own) makes no difference here */
    public static void open(Activity activity, String url, boolean forResult, boolean newPage) {
        open(activity, url, forResult);
    }

    public static void open(String url, String title) {
        openUrl(url, title);
    }
}
