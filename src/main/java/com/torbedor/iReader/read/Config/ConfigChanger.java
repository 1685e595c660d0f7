/*
 * Each setter writes one field of the shared Config_Read, then saves it and, when a LayoutCore is
 * attached, pushes the whole render configuration to the engine. Changes to size, spacing, font,
 * orientation and style end in a full relayout. Theme, colour, background, page-effect and
 * language changes only redraw the page, and theme-type changes also notify the
 * ThemeChangeListener. Settings the engine never receives, such as brightness, the volume key and
 * TTS mode, are only saved.
 */
package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Core.RenderConfig;

import theme.ThemeStyle;

/**
 * Changes a reading setting: stores it (Config_Read.save) and hands it to the page engine.
 */
public class ConfigChanger {
    private static final String NIGHT_THEME = "theme_bg_yejian";

    public interface ThemeChangeListener {
        void onThemeChange();
    }

    private final LayoutCore mCore;
    private ThemeChangeListener mThemeChangeListener;

    public ConfigChanger(LayoutCore core) {
        mCore = core;
    }

    private Config_Read cr() {
        return ConfigMgr.getInstance().getReadConfig();
    }

    public RenderConfig getRenderConfig() {
        return cr().buildRenderConfig();
    }

    public void setOnThemeChangeListener(ThemeChangeListener listener) {
        mThemeChangeListener = listener;
    }

    /** saves, gives the engine the new render settings and lays the book out again */
    private void apply(boolean relayout) {
        // The save comes before the null check, so a changer built without a core still keeps the
        // settings.
        cr().save();
        if (mCore == null) {
            return;
        }
        RenderConfig rc = getRenderConfig();
        mCore.setConfigFontSize(rc.getFontSize());
        mCore.setConfigFontColor(rc.getFontColor());
        mCore.setConfigBg(rc.getBgColor(), rc.getBgImgPath(), rc.isUseBgImgPath());
        mCore.setConfigPadding(rc.getPaddingLeft(), rc.getPaddingTop(), rc.getPaddingRight(), rc.getPaddingBottom());
        // buildRenderConfig does not fill these values, so spacing, effect and the vertical flag
        // are read directly from Config_Read.
        mCore.setConfigLineSpacePer(cr().mRead_Style.lineSpace);
        mCore.setConfigSectSpacePer(cr().mRead_Style.sectSpace);
        mCore.setConfigEffectMode(cr().mBookEffectMode);
        mCore.setConfigIsVerticalLayout(cr().mIsVLayout);
        // With relayout false the cheaper onRefreshPage(false) runs instead of applyConfigChange;
        // callers pass false when the change leaves the text layout as it was.
        if (relayout) {
            mCore.applyConfigChange();
        } else {
            mCore.onRefreshPage(false);
        }
    }

    private void themeChanged() {
        apply(false);
        if (mThemeChangeListener != null) {
            mThemeChangeListener.onThemeChange();
        }
    }

    public void sizeTo(int size) {
        cr().mFontSize = size;
        apply(true);
    }

    public void lineSpaceTo(float space) {
        cr().mRead_Style.lineSpace = space;
        apply(true);
    }

    public void sectSpaceTo(float space) {
        cr().mRead_Style.sectSpace = space;
        apply(true);
    }

    /**
     * The flag becomes apply's relayout argument: false still saves and redraws the page, true
     * lays the book out again. The two padding setters below work the same way.
     */
    public void paddingLRTo(int pixel, boolean apply) {
        cr().mPaddingLR = pixel;
        apply(apply);
    }

    public void paddingTopTo(int pixel, boolean apply) {
        cr().mPaddingTop = pixel;
        apply(apply);
    }

    public void paddingBottomTo(int pixel, boolean apply) {
        cr().mPaddingBottom = pixel;
        apply(apply);
    }

    public void fontFamilyTo(String family, int type) {
        cr().mFontFamily = family;
        // The family is also sent to the core directly, because apply never calls
        // setConfigFontFamily.
        if (mCore != null) {
            mCore.setConfigFontFamily(family);
        }
        apply(true);
    }

    public void changeHVLayout(boolean horizontal) {
        cr().mIsVLayout = !horizontal;
        apply(true);
    }

    public void changeLauguage(boolean simple) {
        cr().mLanguage = !simple;
        apply(false);
    }

    public void themeTo(String theme) {
        // changeReadNight saves the theme and updates the general night flag. The theme is also
        // recorded as the last one chosen, which enableNightMode uses to go back to day.
        cr().changeReadNight(theme);
        ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(theme);
        themeChanged();
    }

    /** the spacing style: a preset brings its line and paragraph spacing, the reader's own keeps them */
    public void styleTo(String style) {
        // Both spacings are overwritten from the ThemeStyle, whatever they were before; a later
        // lineSpaceTo or sectSpaceTo changes them again without touching mUseStyle.
        ThemeStyle spacing = ThemeStyle.obtain(style);
        cr().mUseStyle = style;
        cr().mRead_Style.lineSpace = spacing.lineSpace;
        cr().mRead_Style.sectSpace = spacing.sectSpace;
        apply(true);
    }

    /**
     * Relayout happens only when apply is true and inBackground is false; every other combination
     * saves and redraws.
     */
    public void layoutTo(String layout, int type, boolean inBackground, boolean apply) {
        cr().mUseLayout = layout;
        apply(apply && !inBackground);
    }

    public void bgColorTo(int color) {
        cr().mBgColor = color;
        // Picking a colour turns the background image off, so the colour shows even while an image
        // path is stored.
        cr().mUseBgImg = false;
        themeChanged();
    }

    public void bgImgTo(String path) {
        cr().mBgImg = path;
        themeChanged();
    }

    public void useBgImg(boolean use) {
        cr().mUseBgImg = use;
        themeChanged();
    }

    public void fontColorTo(int color) {
        cr().mFontColor = color;
        themeChanged();
    }

    /** night mode is the night theme; turned off, the day theme used last comes back */
    public void enableNightMode(boolean night, boolean free) {
        Config_General general = ConfigMgr.getInstance().getGeneralConfig();
        // The current theme is recorded only when switching from day, so a second switch to night
        // cannot record the night theme as the day one.
        if (night && !cr().isNightMode()) {
            general.changeReadStyleRec(cr().mUseTheme);
        }
        // Falls back to the default theme when no day theme is recorded or the recorded one is a
        // night theme. Example: recorded "theme_bg_green" brings back green; null brings back
        // "theme_bg_default".
        String day = general.mReadStyleRec == null || general.mReadStyleRec.startsWith(NIGHT_THEME)
                ? "theme_bg_default" : general.mReadStyleRec;
        cr().changeReadNight(night ? NIGHT_THEME : day);
        themeChanged();
    }

    public void brightnessTo(float brightness) {
        cr().mBrightness = brightness;
        // Saved only; nothing is pushed to the engine.
        cr().save();
    }

    public void neightBrightnessTo(float brightness) {
        cr().mBrightnessForNight = brightness;
        cr().save();
    }

    public void enableAutoBrightness(boolean enable) {
        cr().mEnableAutoBrightness = enable;
        cr().save();
    }

    public void enableNeightAutoBrightness(boolean enable) {
        cr().mEnableAutoBrightnessForNight = enable;
        cr().save();
    }

    public void turnBookEffectTo(int effect) {
        cr().mBookEffectMode = effect;
        apply(false);
    }

    public void readModeTo(Config_Read.ReadMode mode) {
        // Scroll maps to effect 3 and every other mode to 1, and the change lays the book out
        // again.
        cr().mBookEffectMode = mode == Config_Read.ReadMode.Scroll ? 3 : 1;
        apply(true);
    }

    public void screenDirectionTo(int direction) {
        cr().mScreenDirection = direction;
        cr().save();
    }

    public void autoScrollSpeedTo(int speed) {
        cr().mAutoScrollSpeed = speed;
        cr().save();
        // Speed and scroll mode go straight to the core, not through apply, so no relayout or
        // redraw follows.
        if (mCore != null) {
            mCore.setConfigScrollSpeed(speed);
        }
    }

    public void autoScrollEffectTo(int effect) {
        cr().mAutoScrollMode = effect;
        cr().save();
        if (mCore != null) {
            mCore.setConfigScrollMode(effect);
        }
    }

    public void enableVolumeKey(boolean enable) {
        cr().mEnableVolumeKey = enable;
        cr().save();
    }

    public void enableFullScreenNextPage(boolean enable) {
        cr().mEnableFullScreenNextPage = enable;
        cr().save();
    }

    public void ttsModeTo(int mode) {
        cr().mTTSMode = mode;
        cr().save();
    }

    /** the width of the page edge drawn in real-book mode */
    public int getBookSideWidth() {
        return cr().mEnableRealBook ? 12 : 0;
    }
}
