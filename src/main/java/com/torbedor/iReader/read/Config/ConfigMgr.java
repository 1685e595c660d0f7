package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.app.APP;

import vb.UserStoreConfig;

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
        if (!mReadConfigLoaded && APP.getAppContext() != null) {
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
}
