// Stand-in for the start-of-app call to the account server (guest set-up and reporting), which
// cannot be had here. It only logs.
package a9;

import com.torbedor.iReader.tools.LOG;

public class AppStartHelper {

    public static void init(boolean noToken) {
        LOG.I("AppStartHelper", "app start, no token: " + noToken + " (no account server)");
    }
}
