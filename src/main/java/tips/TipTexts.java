/*
 * Holds one mutable static tip string, "Loading..." until reassigned.
 */
package tips;

/**
 * Texts of the reader's waiting tips.
 */
public class TipTexts {
    public static String loadingTip = "Loading...";
}
