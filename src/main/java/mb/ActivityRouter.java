package mb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.tools.FILE;
import n6.BookOpener;
import n6.WebRouter;

public class ActivityRouter {
    /** the fragment pages the app opens by name */
    private static final Class<?>[] FRAGMENTS = {LocalBookFragment.class};

    /** the tag of a fragment page, from its simple class name */
    public static String fragmentTag(String simpleName) {
        // Matches on the simple name only, so "LocalBookFragment" yields the full class name that
        // Fragment.instantiate needs. An unknown name comes back unchanged and must already be a
        // full class name.
        for (Class<?> page : FRAGMENTS) {
            if (page.getSimpleName().equals(simpleName)) {
                return page.getName();
            }
        }
        return simpleName;
    }

    /** opens the fragment page tag with args, for a result when requestCode >= 0 */
    public static void startFragment(boolean newPage, Activity activity, String tag, Bundle args, int requestCode, boolean animate) {
        Intent intent = new Intent(activity, FragmentHostActivity.class);
        // The host reads these two extras in onCreate, where the tag also serves as the fragment's
        // class name.
        intent.putExtra(FragmentHostActivity.KEY_TAG, tag);
        intent.putExtra(FragmentHostActivity.KEY_ARGS, args);
        // A negative requestCode means no result is wanted, so -1 starts the page plainly.
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /** opens a plugin page, plugin://<plugin>/<page>?<query>; plugins come from the plugin server, which is not here */
    public static void openPluginPage(Activity activity, String uri, Bundle args, int requestCode, boolean animate) {
        // Every plugin address ends here: the request is logged and the user sees the unavailable
        // toast, whatever args or requestCode say.
        LOG.I("ActivityRouter", "no plugin for " + uri);
        APP.showToast(R.string.plugin_unavailable);
    }

    /** The address of a plugin's pages: its name under plugin://. */
    public static String getPluginUrl(String pluginName) {
        return "plugin://" + pluginName;
    }

    /**
     * Opens a page of a plugin (the book store's pages). The plugins come from the plugin server,
     * which is not here, so no plugin page can open.
     */
    public static void startPluginFragment(boolean newPage, Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        LOG.I("ActivityRouter", "no plugin for " + url);
    }

    /** Opens url in the app's web page; args go along as extras ("postData" is posted to it). */
    public static void startWebPage(boolean newPage, Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        WebRouter.openUrl(activity, url, requestCode >= 0, args);
    }

    /** Opens a book: a book file in the reader, any other target (a book's address) in the web page. */
    public static void openBook(boolean newPage, Activity activity, String target, Bundle args, int requestCode, boolean animate) {
        if (target == null) {
            return;
        }
        // A target that exists as a file opens in the reader at its start, with every other reader
        // option zero, false or empty. Anything else is treated as an address.
        if (FILE.isExist(target)) {
            BookOpener.open(target, 0, 0, false, false, false, false, false, 0, 0, "", 0, "");
        } else {
            WebRouter.openUrl(activity, target, requestCode >= 0, args);
        }
    }

    /** Opens the page of an address: plugin pages (plugin://) as plugins, any other address in the web page. */
    public static void route(boolean newPage, Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        // A null url or activity opens nothing.
        if (url == null || activity == null) {
            return;
        }
        if (url.startsWith("plugin://")) {
            openPluginPage(activity, url, args, requestCode, animate);
        } else {
            startWebPage(newPage, activity, url, args, requestCode, animate);
        }
    }
}
