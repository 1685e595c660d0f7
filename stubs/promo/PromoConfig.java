// Stand-in for the promotion server: its switch comes from the server, so promotions are off here;
// the exit popup's shows and clicks are recorded to LOG only.
package promo;

import com.torbedor.iReader.tools.LOG;

public class PromoConfig {

    public static boolean isEnabled() {
        return false;
    }

    public static void markExitPopupShown() {
        LOG.I("PromoConfig", "exit popup shown");
    }

    public static void reportExitClick(boolean exit, int bookId, String bookName, String recBookId, String recBookName, String button) {
        LOG.I("PromoConfig", "exit click " + exit + " " + bookId + " " + bookName + " -> " + recBookId + " " + recBookName + " " + button);
    }

    public static void reportExitShow(int bookId, String bookName, String recBookId, String recBookName) {
        LOG.I("PromoConfig", "exit show " + bookId + " " + bookName + " -> " + recBookId + " " + recBookName);
    }
}
