/*
 * A static pass-through to ActivityRouter.openPluginPage with the same arguments in the same
 * order; it adds no checks of its own.
 */
package router;

import android.app.Activity;
import android.os.Bundle;

import mb.ActivityRouter;

/** Opens a plugin page by its plugin:// address (the same as ActivityRouter.openPluginPage). */
public class PluginRouter {
    public static void startPluginPage(Activity activity, String uri, Bundle args, int requestCode, boolean animate) {
        ActivityRouter.openPluginPage(activity, uri, args, requestCode, animate);
    }
}
