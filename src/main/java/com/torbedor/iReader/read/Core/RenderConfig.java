/*
 * Plain settings bag for the page engine: public fields hold font, colors, background image,
 * margins and padding, and the getters only return them. Nothing is computed or checked here, so
 * whoever fills it must set every field; unset ints stay 0 and unset strings stay null.
 */
package com.torbedor.iReader.read.Core;

/**
 * What the page engine draws with, built from the reading settings (Config_Read.buildRenderConfig).
 */
public class RenderConfig {
    public int mFontSize;
    /**
     * Only these three fields have defaults; every other field starts at Java's zero, null or
     * false until it is filled.
     */
    public int mDefFontSize = 48;
    public int mInfobarFontSize = 28;
    public int mInfoBarHeight = 60;
    public int mBgColor;
    public int mFontColor;
    public String mBgImgPath;
    public String mFontFamily;
    /**
     * Read through isUseBgImgPath; nothing here ties it to mBgImgPath being non-null, so the two
     * must be set together.
     */
    public boolean mUseBgImgPath;
    public int mMarginLeft;
    public int mMarginTop;
    public int mMarginRight;
    public int mMarginBottom;
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;

    public int getFontSize() {
        return mFontSize;
    }

    public String getFontFamily() {
        return mFontFamily;
    }

    public int getDefFontSize() {
        return mDefFontSize;
    }

    public int getInfobarFontSize() {
        return mInfobarFontSize;
    }

    public int getInfoBarHeight() {
        return mInfoBarHeight;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public String getBgImgPath() {
        return mBgImgPath;
    }

    public boolean isUseBgImgPath() {
        return mUseBgImgPath;
    }

    public int getMarginLeft() {
        return mMarginLeft;
    }

    public int getMarginTop() {
        return mMarginTop;
    }

    public int getMarginRight() {
        return mMarginRight;
    }

    public int getMarginBottom() {
        return mMarginBottom;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }
}
