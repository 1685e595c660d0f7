/*
 * Puts the platform name and the plugin layer's p3 value into the given map, replacing any earlier
 * entries under those keys.
 */
package request;

import com.torbedor.iReader.plugin.PluginRely;

import java.util.Map;

/** The client's common request parameters, for a POST body (URL.appendURLParam adds them to a URL). */
public class ParamUtil {

    public static void addCommonParams(Map<String, String> params) {
        params.put("pc", "android");
        params.put("p3", PluginRely.getP3());
    }
}
