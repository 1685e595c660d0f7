/*
 * Asks GuideUI for the guide it shows; any non-null one counts as showing.
 */
package guide;

import com.torbedor.iReader.guide.GuideUI;

/** Whether a reader guide is on the screen. */
public class GuideHelper {

    public static boolean isShowing() {
        return GuideUI.getShowing() != null;
    }
}
