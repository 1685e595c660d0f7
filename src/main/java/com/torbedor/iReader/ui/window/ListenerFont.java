package com.torbedor.iReader.ui.window;

/** The font window's changes. The two switches answer whether the change was taken. */
public interface ListenerFont {
    void onChangeFontSize(int size);

    boolean changeLanguage(boolean isSimple);

    boolean changeHVLayout(boolean isHorizontal);

    void onChangeFont(String fontFamily);

    void tryLoadFont();

    void gotoSettings();
}
