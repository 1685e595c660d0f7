/*
 * Mutable holder for one choice in the font window. The two-argument constructor leaves both
 * colours at 0, and the four-argument form fills them in.
 */
package vb;

/**
 * One choice of the font window: a background theme, a spacing style or a page layout, found by
 * its name (ConfigMgr.getThemes/getStyles/getLayouts). "theme_user" is the reader's own one.
 */
public class ThemeEntry {
    public String name;
    /** The label shown for it. */
    public String summary;
    /** A theme's page and text colours. */
    public int bgColor;
    public int fontColor;

    public ThemeEntry(String name, String summary) {
        this.name = name;
        this.summary = summary;
    }

    public ThemeEntry(String name, String summary, int bgColor, int fontColor) {
        // Chains to the name and summary constructor first, then sets the colours.
        this(name, summary);
        this.bgColor = bgColor;
        this.fontColor = fontColor;
    }
}
