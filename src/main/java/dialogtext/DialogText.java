/*
 * A static, non-final string, so any caller may replace it.
 */
package dialogtext;

/** Texts of the reader's progress dialogs. */
public class DialogText {
    public static String loading = "Loading…";
}
