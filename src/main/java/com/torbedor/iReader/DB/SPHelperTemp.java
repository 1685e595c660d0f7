package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;
import com.torbedor.iReader.app.APP;

public class SPHelperTemp {
    private static final SPHelperTemp sInstance = new SPHelperTemp();

    public static SPHelperTemp getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences("ireader_sp_temp", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }
}
