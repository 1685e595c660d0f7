/*
 * Process-wide holder of the reading, general and user-store settings; the reading settings are
 * loaded from the preferences lazily and once. It also builds the option lists the settings window
 * shows: page themes with their colours, plus spacing styles and page layouts named from the
 * preset keys, each list ending with the reader's own entry.
 */
package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.app.APP;

import vb.UserStoreConfig;
import com.syhzx.wyxiaoshuo.R;
import java.util.LinkedHashMap;
import theme.ThemeLayout;
import theme.ThemeStyle;
import vb.ThemeEntry;

public class ConfigMgr {
    private static final ConfigMgr sInstance = new ConfigMgr();
    private final Config_Read mReadConfig = new Config_Read();
    private final Config_General mGeneralConfig = new Config_General();
    private final UserStoreConfig mUserStoreConfig = new UserStoreConfig();

    public static ConfigMgr getInstance() {
        return sInstance;
    }

    /** set while a book is opened from the database backup */
    public boolean mBakDBBookOpening;
    private boolean mReadConfigLoaded;

    /** the reading settings, read from the preferences on first use */
    public Config_Read getReadConfig() {
        // Loading waits until the app context exists; until then the defaults are returned, and
        // loading is tried again on the next call.
        if (!mReadConfigLoaded && APP.getAppContext() != null) {
            // The flag is set before load runs, so a load that throws is not retried.
            mReadConfigLoaded = true;
            mReadConfig.load();
        }
        return mReadConfig;
    }

    /** reads the reading settings again (in free mode as well: the same settings) */
    public void load(boolean freeMode) {
        mReadConfigLoaded = true;
        mReadConfig.load();
    }

    public UserStoreConfig getConfig_UserStore() {
        return mUserStoreConfig;
    }

    public Config_General getGeneralConfig() {
        return mGeneralConfig;
    }

    /** The page themes the font window offers, by name ("theme_bg_yejian..." are night themes). */
    public LinkedHashMap<String, ThemeEntry> getThemes() {
        LinkedHashMap<String, ThemeEntry> themes = new LinkedHashMap<>();
        putEntry(themes, new ThemeEntry("theme_bg_default", APP.getString(R.string.theme_name_default), 0xFFF6F1E7, 0xFF333333));
        putEntry(themes, new ThemeEntry("theme_bg_green", APP.getString(R.string.theme_name_green), 0xFFCCE8CF, 0xFF333333));
        putEntry(themes, new ThemeEntry("theme_bg_parchment", APP.getString(R.string.theme_name_parchment), 0xFFF5E6C8, 0xFF5A4636));
        // The night entry's colours are the same ones buildRenderConfig forces in night mode.
        putEntry(themes, new ThemeEntry("theme_bg_yejian", APP.getString(R.string.theme_name_night), 0xFF1C1C1C, 0xFF7A7A7A));
        putEntry(themes, userEntry());
        return themes;
    }

    /** The spacing styles (ThemeStyle), by name, the reader's own last. */
    public LinkedHashMap<String, ThemeEntry> getStyles() {
        return presetEntries(ThemeStyle.PRESETS.keySet());
    }

    /** The page layouts (ThemeLayout), by name, the reader's own last. */
    public LinkedHashMap<String, ThemeEntry> getLayouts() {
        return presetEntries(ThemeLayout.PRESETS.keySet());
    }

    private static LinkedHashMap<String, ThemeEntry> presetEntries(Iterable<String> names) {
        // There are only three labels, so the fourth and later presets reuse the last one.
        // Example: names a, b, c, d get compact, standard, loose, loose.
        int[] labels = {R.string.theme_name_compact, R.string.theme_name_standard, R.string.theme_name_loose};
        LinkedHashMap<String, ThemeEntry> entries = new LinkedHashMap<>();
        int i = 0;
        for (String name : names) {
            // The map is keyed by name, so a repeated name keeps its first position but takes the
            // later entry.
            putEntry(entries, new ThemeEntry(name, APP.getString(labels[Math.min(i++, labels.length - 1)])));
        }
        putEntry(entries, userEntry());
        return entries;
    }

    /**
     * Built with the two-argument ThemeEntry, without colours, and placed at the end of every
     * list, the themes list included.
     */
    private static ThemeEntry userEntry() {
        return new ThemeEntry(ThemeStyle.USER, APP.getString(R.string.window_theme_user));
    }

    private static void putEntry(LinkedHashMap<String, ThemeEntry> map, ThemeEntry entry) {
        map.put(entry.name, entry);
    }
}
