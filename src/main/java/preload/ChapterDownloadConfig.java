/*
 * Mutable static counts with no range checks, shared by everything that reads them.
 */
package preload;

/** How many chapters around the one read are downloaded ahead, behind, and at most at once. */
public class ChapterDownloadConfig {
    public static int forwardCount = 1;
    public static int backwardCount = 1;
    public static int maxCount = 4;
}
