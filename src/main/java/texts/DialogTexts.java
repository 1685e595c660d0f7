/*
 * Holds one mutable static tip string for progress dialogs.
 */
package texts;

/** Texts of the reader's progress dialogs. */
public class DialogTexts {
    public static String loadingTip = "正在加载…";
}
