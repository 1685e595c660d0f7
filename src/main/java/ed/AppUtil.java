/*
 * Reads a share platform's app id from the manifest meta-data and checks whether that platform's
 * app is installed.
 */
package ed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Third-party apps the app shares to. */
public class AppUtil {

    /** The app's id at the platform: manifest meta-data "<platform>_app_id" ("" when none is set). */
    public static String getAppId(Context context, String platform) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; toString covers ids stored as
            // numbers or as strings, e.g. platform "wx" reads "wx_app_id".
            Object id = info.metaData == null ? null : info.metaData.get(platform + "_app_id");
            return id == null ? "" : id.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether the platform's app is installed ("qq": the QQ app). */
    public static boolean isInstalled(Context context, String platform) {
        try {
            // Any platform other than "qq" is taken as a package name itself.
            context.getPackageManager().getPackageInfo("qq".equals(platform) ? "com.tencent.mobileqq" : platform, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
