package com.torbedor.iReader.read.Config;

/** Settings shared by all books (ConfigMgr.getGeneralConfig()). */
public class Config_General {
    public boolean mEnableNight;
    /** the last reading theme chosen */
    public String mReadStyleRec;

    public void changeNight(boolean night) {
        mEnableNight = night;
    }

    public void changeReadStyleRec(String theme) {
        mReadStyleRec = theme;
    }
}
