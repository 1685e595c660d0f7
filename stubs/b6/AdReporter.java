// Stand-in for the ad report server: reports are recorded to LOG.
package b6;

import android.content.Context;

import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class AdReporter {
    private static final AdReporter sInstance = new AdReporter();

    public static AdReporter getInstance() {
        return sInstance;
    }

    /** type 0 = shown, 1 = clicked */
    public void report(Context context, int type, Map params) {
        LOG.I("AdReporter", type + " " + params);
    }
}
