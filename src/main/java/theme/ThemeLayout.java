/*
 * Builds page-margin values in inches. obtain copies a named preset from PRESETS, or derives the
 * margins from the read settings when the name is null or unknown. STYLE_LAYOUTS pairs each
 * spacing style with the layout it comes with, and the user style maps to itself. Each call
 * returns a new object, so changing its fields never alters PRESETS.
 */
package theme;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

import java.util.LinkedHashMap;

/**
 * A page layout: top, bottom and side margins in inches. The presets have fixed values;
 * "theme_user" (or any other name) is the reader's own margins from the read settings.
 */
public class ThemeLayout {
    public static final float PADDING_LR_MAX = 0.6f;
    public static final float PADDING_TB_MAX = 0.8f;

    /** name -> {top, bottom, left/right} in inches */
    public static final LinkedHashMap<String, float[]> PRESETS = new LinkedHashMap<>();
    /** The layout each preset style comes with. */
    public static final LinkedHashMap<String, String> STYLE_LAYOUTS = new LinkedHashMap<>();

    static {
        PRESETS.put("layout_compact", new float[]{0.15f, 0.15f, 0.12f});
        PRESETS.put("layout_standard", new float[]{0.25f, 0.25f, 0.2f});
        PRESETS.put("layout_loose", new float[]{0.4f, 0.4f, 0.3f});
        STYLE_LAYOUTS.put("style_compact", "layout_compact");
        STYLE_LAYOUTS.put("style_standard", "layout_standard");
        STYLE_LAYOUTS.put("style_loose", "layout_loose");
        // ThemeStyle.USER is not a PRESETS key, so passing its layout name to obtain reaches the
        // read-settings branch.
        STYLE_LAYOUTS.put(ThemeStyle.USER, ThemeStyle.USER);
    }

    public float paddingTop;
    public float paddingBottom;
    public float paddingLR;

    public static ThemeLayout obtain(String name, int type) {
        ThemeLayout layout = new ThemeLayout();
        // A null name skips the lookup and, like an unknown name, takes the settings branch.
        float[] preset = name == null ? null : PRESETS.get(name);
        if (preset != null) {
            layout.paddingTop = preset[0];
            layout.paddingBottom = preset[1];
            layout.paddingLR = preset[2];
        } else {
            Config_Read config = ConfigMgr.getInstance().getReadConfig();
            // Settings paddings are divided by the horizontal density to give inches, e.g. an
            // mPaddingTop of 80 at xdpi 320 gives 0.25.
            float dpi = APP.getResources().getDisplayMetrics().xdpi;
            layout.paddingTop = config.mPaddingTop / dpi;
            layout.paddingBottom = config.mPaddingBottom / dpi;
            layout.paddingLR = config.mPaddingLR / dpi;
        }
        return layout;
    }
}
