/*
 * Holds the image path that a swatch's tag carries; the field stays writable.
 */
package vb;

/** The tag of a background-image swatch in the custom background window. */
public class ThemeTagInfo {
    public String bgImagePath;

    public ThemeTagInfo(String bgImagePath) {
        this.bgImagePath = bgImagePath;
    }
}
