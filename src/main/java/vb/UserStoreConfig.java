/*
 * Plain holder of the user's style; the defaults give no image, an empty path and opaque colours.
 */
package vb;

/** The reader's own style (custom background and text colour), kept by ConfigMgr. */
public class UserStoreConfig {
    public boolean useBgImg;
    public String bgImg = "";
    public int bgColor = 0xFFF6F1E7;
    public int fontColor = 0xFF333333;
}
