package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.app.APP;

public class ConfigMgr {
    private static final ConfigMgr sInstance = new ConfigMgr();
    private final Config_Read mReadConfig = new Config_Read();
    private final Config_General mGeneralConfig = new Config_General();

    public static ConfigMgr getInstance() {
        return sInstance;
    }

    /** set while a book is opened from the database backup */
    public boolean mBakDBBookOpening;
    private boolean mReadConfigLoaded;

    /** the reading settings, read from the preferences on first use */
    public Config_Read getReadConfig() {
        if (!mReadConfigLoaded && APP.getAppContext() != null) {
            mReadConfigLoaded = true;
            mReadConfig.load();
        }
        return mReadConfig;
    }

    public Config_General getGeneralConfig() {
        return mGeneralConfig;
    }
}
