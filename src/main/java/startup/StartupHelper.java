/*
 * Static start-up helpers: run only writes a log line and sends nothing, while appendCommonParams
 * writes three keys into a form map the caller owns.
 */
package startup;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import java.util.Map;

public class StartupHelper {

    /** The start-up call to the app's server, which is not part of this build: it is only logged. */
    public static void run() {
        LOG.I("StartupHelper", "start-up request: no server in this build");
    }

    /** Adds the client's common parameters (user, client id, version) to a request's form. */
    public static void appendCommonParams(Map<String, String> params) {
        // Existing usr, p2 or p3 entries are overwritten, and the map must be modifiable, or put
        // throws.
        params.put("usr", Account.getInstance().getUserName());
        params.put("p2", Device.P2);
        params.put("p3", PluginRely.getP3());
    }
}
