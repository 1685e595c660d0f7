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

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void setFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** setFloat under the name the reader calls it by */
    public void seFloat(String key, float value) {
        setFloat(key, value);
    }
}
