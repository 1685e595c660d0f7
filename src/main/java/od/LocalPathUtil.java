/*
 * Gives the shared storage root and whether that storage is mounted.
 */
package od;

import android.os.Environment;

/** The device's shared storage, where the local file screens start and scan. */
public class LocalPathUtil {

    /** The storage root, ending with "/". */
    public static String getRootPath() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The trailing slash lets callers append file names directly.
        return root.endsWith("/") ? root : root + "/";
    }

    public static boolean isStorageAvailable() {
        // Only the fully mounted state counts, so read-only or removed storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
