/*
 * Reports no network when Device.getNetType returns -1.
 */
package od;

import com.torbedor.iReader.app.Device;

public class ReadTimeUtil {
    public static boolean isNetworkUnavailable() {
        return Device.getNetType() == -1;
    }
}
