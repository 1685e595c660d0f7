/*
 * Sends and receives the app's broadcasts through the application context, keeping them inside the
 * app's own package.
 */
package com.torbedor.iReader.idea;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.torbedor.iReader.app.APP;

public class ActionManager {

    /** Broadcasts the intent inside the app only. */
    public static void sendBroadcast(Intent intent) {
        Context context = APP.getAppContext();
        // Setting the package limits delivery to receivers in this app; the intent passed in is
        // changed in place.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Registers a receiver for the app's own broadcasts (sendBroadcast). */
    public static void registerBroadcastReceiver(ActionObservable.ActionReceiver receiver, IntentFilter filter) {
        Context context = APP.getAppContext();
        // From API 33 a receiver of non-system broadcasts must state whether it is exported;
        // NOT_EXPORTED keeps other apps from sending to it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterBroadcastReceiver(ActionObservable.ActionReceiver receiver) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so a
        // repeated call is harmless.
        try {
            APP.getAppContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // it was not registered
        }
    }
}
