/*
 * Records the post-resume step of a screen to the debug log.
 */
package pc;

import com.torbedor.iReader.tools.LOG;

/** Lifecycle hooks for analytics, which go to LOG here. */
public class AppLifecycleHooks {

    public static void onPostResume() {
        LOG.d("onPostResume");
    }
}
