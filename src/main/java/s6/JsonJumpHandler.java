/*
 * Parses the JSON string, reads its url field and opens that address in the web page of the
 * current activity.
 */
package s6;

import android.app.Activity;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import n6.WebRouter;

/**
 * A jump a page link gives as JSON ({"project":"UPlus","url":...}): the page of its url opens in
 * the app's web page.
 */
public class JsonJumpHandler {

    public static void handle(String json) {
        try {
            // optString gives "" for a missing url, so the length check covers both a missing and
            // an empty url. Malformed JSON throws, and the exception is only logged.
            String url = new JSONObject(json).optString("url");
            Activity activity = APP.getCurrActivity();
            if (url.length() > 0 && activity != null) {
                WebRouter.open(activity, url, false);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
