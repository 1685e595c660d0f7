/*
 * Holds every reading setting as a public field with a default, and load and save read and write
 * them in the shared preferences under fixed keys. buildRenderConfig turns the settings into the
 * RenderConfig the engine draws with, taking theme colours from ConfigMgr's theme list and forcing
 * night colours in night mode. ConfigMgr calls load, and ConfigChanger calls save after each
 * change.
 */
package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Core.RenderConfig;

import vb.ThemeEntry;

/** The reading settings; ConfigChanger changes them and save() keeps them in the preferences. */
public class Config_Read {
    public enum ReadMode {
        Read, Scroll
    }

    public static class Read_Style {
        /**
         * As shares of the text size: with the default 48 px font, 0.4 gives a 19.2 px line gap
         * and 0.6 a 28.8 px paragraph gap.
         */
        public float lineSpace = 0.4f;
        public float sectSpace = 0.6f;
    }

    /** 1 = slide, 2 = cover, 3 = scroll */
    public int mBookEffectMode = 1;
    /** 0 = portrait, 1 = landscape */
    public int mScreenDirection;
    public boolean mEnableTwoPage;
    public boolean mEnableShowSysBar;
    public boolean mEnableShowTopInfobar = true;
    public boolean mEnableShowBottomInfobar = true;
    public boolean mEnableShowPositionByPage = true;
    public boolean mEnableVolumeKey = true;
    public boolean mEnableFullScreenNextPage;
    public boolean mEnableAutoScroll;
    public int mAutoScrollSpeed = 50;
    public int mAutoScrollMode;
    public boolean mProtectEyes;
    public boolean mIsVLayout;
    public boolean mEnableRealBook;
    public boolean mEnableEpubChangeFont;
    public boolean mEnableSendIdeaOnlyForself;
    public int mCustomReadProgressMode;
    /** true: traditional characters */
    public boolean mLanguage;
    public int mTTSMode;
    public int mTTSSpeed = 50;
    public String mTTSVoiceL = "";
    public String mTTSVoiceO = "";
    /**
     * A key into ConfigMgr.getThemes; any name starting with "theme_bg_yejian" means night.
     */
    public String mUseTheme = "theme_bg_default";
    /**
     * Names set by ConfigChanger.styleTo and layoutTo; empty until one is chosen.
     */
    public String mUseStyle = "";
    public String mUseLayout = "";
    public String mFontFamily = "";
    public String mFontEnFamily = "";
    public int mMiddleRidgeWidth;
    /** minutes of reading before a rest reminder, 0 = none */
    public long mRestMindTime;
    /**
     * Day and night brightness are kept separately, and ConfigChanger only saves them.
     */
    public float mBrightness = 0.5f;
    public float mBrightnessForNight = 0.2f;
    public boolean mEnableAutoBrightness = true;
    public boolean mEnableAutoBrightnessForNight = true;
    /** text size in px */
    public int mFontSize = 48;
    /** the spacing style: c = line spacing, d = paragraph spacing (shares of the text size) */
    public Read_Style mRead_Style = new Read_Style();
    /**
     * Paddings in pixels, pushed to the engine by ConfigChanger.apply; the left and right sides
     * share mPaddingLR.
     */
    public int mPaddingLR = 40;
    public int mPaddingTop = 40;
    public int mPaddingBottom = 40;
    /**
     * These defaults equal the default theme's colours in ConfigMgr.getThemes.
     */
    public int mBgColor = 0xFFF6F1E7;
    public int mFontColor = 0xFF333333;
    public boolean mUseBgImg;
    public String mBgImg = "";

    /** Content is laid out under the system bars. */
    public boolean mEnableShowImmersive;
    public boolean mCartoonDanmuOpened;

    public boolean isCartoonDanmuOpened() {
        return mCartoonDanmuOpened;
    }

    public boolean isImmersive() {
        return mEnableShowImmersive;
    }

    public boolean isNightMode() {
        // A prefix match, so any theme whose name begins with the night name counts as night, and
        // a null theme counts as day.
        return mUseTheme != null && mUseTheme.startsWith("theme_bg_yejian");
    }

    /** switches to the theme (a night theme turns night mode on) */
    public void changeReadNight(String theme) {
        mUseTheme = theme;
        // Keeps Config_General's night flag in step with the theme before saving.
        ConfigMgr.getInstance().getGeneralConfig().mEnableNight = isNightMode();
        save();
    }

    /** the engine's flags: 1 top info bar, 2 bottom info bar, 4 page position, 8 two pages */
    public int getEnableFlag() {
        // Example: top bar, bottom bar and page position on, two pages off gives 1|2|4 = 7.
        return (mEnableShowTopInfobar ? 1 : 0) | (mEnableShowBottomInfobar ? 2 : 0)
                | (mEnableShowPositionByPage ? 4 : 0) | (mEnableTwoPage ? 8 : 0);
    }

    public RenderConfig buildRenderConfig() {
        RenderConfig rc = new RenderConfig();
        rc.mFontSize = mFontSize;
        // a preset theme has its own colours; the reader's own theme ("theme_user") has the chosen ones
        ThemeEntry theme = ConfigMgr.getInstance().getThemes().get(mUseTheme);
        // A theme counts as preset only if it is in the list with a non-zero background; otherwise
        // the reader's own colours are used. Example: "theme_bg_green" takes the list's colours,
        // and an unknown name takes mBgColor and mFontColor.
        boolean preset = theme != null && theme.bgColor != 0;
        rc.mBgColor = preset ? theme.bgColor : mBgColor;
        // Night mode overrides both colours whatever the theme says, so the reader's own colours
        // never show at night.
        rc.mFontColor = isNightMode() ? 0xFF7A7A7A : preset ? theme.fontColor : mFontColor;
        if (isNightMode()) {
            rc.mBgColor = 0xFF1C1C1C;
        }
        // The image path and its flag are copied as stored; RenderConfig carries both, and the
        // engine decides between image and colour.
        rc.mBgImgPath = mBgImg;
        rc.mFontFamily = mFontFamily;
        rc.mUseBgImgPath = mUseBgImg;
        // A single value pads both sides, keeping the text centred.
        rc.mPaddingLeft = rc.mPaddingRight = mPaddingLR;
        rc.mPaddingTop = mPaddingTop;
        rc.mPaddingBottom = mPaddingBottom;
        return rc;
    }

    /**
     * Each key falls back to the field's current value, so keys that are missing keep the defaults
     * above. It is package-private and called by ConfigMgr.
     */
    void load() {
        SPHelper sp = SPHelper.getInstance();
        mBookEffectMode = sp.getInt("read_effect", mBookEffectMode);
        mScreenDirection = sp.getInt("read_direction", mScreenDirection);
        mEnableShowSysBar = sp.getBoolean("read_sysbar", mEnableShowSysBar);
        mEnableVolumeKey = sp.getBoolean("read_volumekey", mEnableVolumeKey);
        mEnableFullScreenNextPage = sp.getBoolean("read_fullnext", mEnableFullScreenNextPage);
        mAutoScrollSpeed = sp.getInt("read_scroll_speed", mAutoScrollSpeed);
        mAutoScrollMode = sp.getInt("read_scroll_mode", mAutoScrollMode);
        mIsVLayout = sp.getBoolean("read_vlayout", mIsVLayout);
        mLanguage = sp.getBoolean("read_language", mLanguage);
        mTTSMode = sp.getInt("read_tts_mode", mTTSMode);
        mUseTheme = sp.getString("read_theme", mUseTheme);
        mUseStyle = sp.getString("read_style", mUseStyle);
        mUseLayout = sp.getString("read_layout", mUseLayout);
        mFontFamily = sp.getString("read_font", mFontFamily);
        mBrightness = sp.getFloat("read_bright", mBrightness);
        mBrightnessForNight = sp.getFloat("read_bright_night", mBrightnessForNight);
        mEnableAutoBrightness = sp.getBoolean("read_autobright", mEnableAutoBrightness);
        mEnableAutoBrightnessForNight = sp.getBoolean("read_autobright_night", mEnableAutoBrightnessForNight);
        mFontSize = sp.getInt("read_font_size", mFontSize);
        mRead_Style.lineSpace = sp.getFloat("read_line_space", mRead_Style.lineSpace);
        mRead_Style.sectSpace = sp.getFloat("read_sect_space", mRead_Style.sectSpace);
        mPaddingLR = sp.getInt("read_padding_lr", mPaddingLR);
        mPaddingTop = sp.getInt("read_padding_top", mPaddingTop);
        mPaddingBottom = sp.getInt("read_padding_bottom", mPaddingBottom);
        mBgColor = sp.getInt("read_bg_color", mBgColor);
        mFontColor = sp.getInt("read_font_color", mFontColor);
        mUseBgImg = sp.getBoolean("read_use_bg_img", mUseBgImg);
        mBgImg = sp.getString("read_bg_img", mBgImg);
    }

    /**
     * Writes the same keys that load reads. A new stored field needs a line in both, or it is
     * either never written or never restored.
     */
    public void save() {
        SPHelper sp = SPHelper.getInstance();
        sp.setInt("read_effect", mBookEffectMode);
        sp.setInt("read_direction", mScreenDirection);
        sp.setBoolean("read_sysbar", mEnableShowSysBar);
        sp.setBoolean("read_volumekey", mEnableVolumeKey);
        sp.setBoolean("read_fullnext", mEnableFullScreenNextPage);
        sp.setInt("read_scroll_speed", mAutoScrollSpeed);
        sp.setInt("read_scroll_mode", mAutoScrollMode);
        sp.setBoolean("read_vlayout", mIsVLayout);
        sp.setBoolean("read_language", mLanguage);
        sp.setInt("read_tts_mode", mTTSMode);
        sp.setString("read_theme", mUseTheme);
        sp.setString("read_style", mUseStyle);
        sp.setString("read_layout", mUseLayout);
        sp.setString("read_font", mFontFamily);
        sp.setFloat("read_bright", mBrightness);
        sp.setFloat("read_bright_night", mBrightnessForNight);
        sp.setBoolean("read_autobright", mEnableAutoBrightness);
        sp.setBoolean("read_autobright_night", mEnableAutoBrightnessForNight);
        sp.setInt("read_font_size", mFontSize);
        sp.setFloat("read_line_space", mRead_Style.lineSpace);
        sp.setFloat("read_sect_space", mRead_Style.sectSpace);
        sp.setInt("read_padding_lr", mPaddingLR);
        sp.setInt("read_padding_top", mPaddingTop);
        sp.setInt("read_padding_bottom", mPaddingBottom);
        sp.setInt("read_bg_color", mBgColor);
        sp.setInt("read_font_color", mFontColor);
        sp.setBoolean("read_use_bg_img", mUseBgImg);
        sp.setString("read_bg_img", mBgImg);
    }
}
