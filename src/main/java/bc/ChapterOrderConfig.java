/*
 * Reads the auto-order flag from shared preferences under one fixed key. Nothing here writes it,
 * and false comes back when it was never set.
 */
package bc;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The reader's chapter order option: whether the following chapters are bought automatically
 * (off until the reader turns it on).
 */
public class ChapterOrderConfig {
    private static final String KEY_AUTO_ORDER = "chapter_auto_order";

    public static boolean getOrderFlag() {
        return SPHelper.getInstance().getBoolean(KEY_AUTO_ORDER, false);
    }
}
