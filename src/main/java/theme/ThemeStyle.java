/*
 * Builds line and paragraph spacing. obtain copies a named entry of PRESETS into a new object, or
 * takes both values from the read settings' style when the name is null or not a preset, such as
 * USER. Copying keeps edits to the result away from the shared preset arrays.
 */
package theme;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

import java.util.LinkedHashMap;

/**
 * A spacing style: line and paragraph spacing as shares of the text size. The presets have fixed
 * values; "theme_user" (or any other name) is the reader's own spacing from the read settings.
 */
public class ThemeStyle {
    public static final float LINE_SPACE_MAX = 1.5f;
    public static final float SECT_SPACE_MAX = 2.0f;
    public static final String USER = "theme_user";

    /** name -> {line spacing, paragraph spacing} */
    public static final LinkedHashMap<String, float[]> PRESETS = new LinkedHashMap<>();

    static {
        PRESETS.put("style_compact", new float[]{0.2f, 0.4f});
        PRESETS.put("style_standard", new float[]{0.4f, 0.6f});
        PRESETS.put("style_loose", new float[]{0.7f, 1.0f});
    }

    public float lineSpace;
    public float sectSpace;

    public static ThemeStyle obtain(String name) {
        ThemeStyle style = new ThemeStyle();
        float[] preset = name == null ? null : PRESETS.get(name);
        if (preset != null) {
            // Index 0 is line spacing and index 1 paragraph spacing; e.g. "style_standard" gives
            // 0.4 and 0.6.
            style.lineSpace = preset[0];
            style.sectSpace = preset[1];
        } else {
            Config_Read config = ConfigMgr.getInstance().getReadConfig();
            style.lineSpace = config.mRead_Style.lineSpace;
            style.sectSpace = config.mRead_Style.sectSpace;
        }
        return style;
    }
}
