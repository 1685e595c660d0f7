/*
 * Opens links in two ways: openUrl hands the link to whatever app handles a view intent, and open
 * delegates to WebRouter for the app's own web screen.
 */
package web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torbedor.iReader.tools.LOG;

import n6.WebRouter;

/**
 * Opens a link outside the app, in the browser.
 */
public class WebLauncher {
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag lets any context, not only an Activity, start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // A failure, such as no app being able to open the link, is logged and swallowed, so
            // the caller is not told.
            LOG.e(e);
        }
    }

    /** Opens the page in the app's web screen (forResult, newPage as n6.WebRouter.open). */
    public static void open(Activity activity, String url, boolean forResult, boolean newPage) {
        WebRouter.open(activity, url, forResult, newPage);
    }
}
