package com.torbedor.iReader.ui.window;

/** Brightness and night switches of a reader window. */
public interface ListenerBright {
    void onSwitchSys(boolean check);

    void onSwitchNight(boolean check);

    void onChangeBright(float value);
}
