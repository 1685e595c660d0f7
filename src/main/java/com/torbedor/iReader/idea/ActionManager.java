package com.torbedor.iReader.idea;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.app.APP;

public class ActionManager {

    /** Broadcasts the intent inside the app only. */
    public static void sendBroadcast(Intent intent) {
        Context context = APP.getAppContext();
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
