/*
 * Shows a message as a toast by passing it unchanged to APP.showToast.
 */
package le;

import com.torbedor.iReader.app.APP;

public class MessageHelper {

    public static void show(String msg) {
        APP.showToast(msg);
    }
}
