/*
 * Holds the night flag and the last reading theme chosen. changeNight notifies GlobalObserver only
 * when the flag actually changes, whereas Config_Read.changeReadNight writes mEnableNight directly
 * without notifying anyone.
 */
package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.app.GlobalObserver;

/** Settings shared by all books (ConfigMgr.getGeneralConfig()). */
public class Config_General {
    public boolean mEnableNight;
    /** the last reading theme chosen */
    public String mReadStyleRec;

    public void changeNight(boolean night) {
        if (mEnableNight != night) {
            mEnableNight = night;
            GlobalObserver.getInstance().notifyNightChanged();
        }
    }

    public void changeReadStyleRec(String theme) {
        mReadStyleRec = theme;
    }
}
