/*
 * Mutable static counts that ChapterPreloader reads again on every preload call.
 */
package preload;

/** How many chapters around the one read are laid out ahead (forward) and behind (backward). */
public class ChapterPreloadConfig {
    public static int forwardCount = 1;
    public static int backwardCount = 1;
}
