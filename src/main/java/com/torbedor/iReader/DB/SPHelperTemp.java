package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;
import com.torbedor.iReader.app.APP;

/** SPHelper over a preferences file of its own. */
public class SPHelperTemp extends SPHelper {
    private static final SPHelperTemp sInstance = new SPHelperTemp();

    public static SPHelperTemp getInstance() {
        return sInstance;
    }

    @Override
    protected SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences("ireader_sp_temp", Context.MODE_PRIVATE);
    }

    /** setFloat under the name the reader calls it by */
    public void seFloat(String key, float value) {
        setFloat(key, value);
    }
}
