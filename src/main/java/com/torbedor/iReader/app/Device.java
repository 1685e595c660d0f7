package com.torbedor.iReader.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.torbedor.iReader.tools.LOG;

public class Device {

    /** Logs the device's state at start-up. */
    public static void init() {
        // getState is read once here, so the log shows the network state at start-up only.
        LOG.I("Device", "network state " + getState());
    }

    /** -1 while the device has no network, else the type of the active network. */
    public static int getState() {
        ConnectivityManager manager = (ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // getType returns a ConnectivityManager.TYPE_* constant. Example: a connected Wi-Fi
        // network returns TYPE_WIFI.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    /** Client id put into share links; the start-up server assigns it, so it stays empty in this build. */
    public static String P2 = "";

    /** -1: no network, 1: Wi-Fi, 3: mobile data (2 and 4 were the WAP types, which Android no longer reports). */
    public static int getNetType() {
        return getNetType(APP.getAppContext());
    }

    public static int getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Any connected network other than Wi-Fi, Ethernet included, is reported as 3.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 3;
    }

    /** The app's version code as a number in a String (the same as the client version p3). */
    public static final String APP_UPDATE_VERSION = com.torbedor.iReader.plugin.PluginRely.getP3();

    /** The client id sent with requests (P2). */
    public static String getP2() {
        return P2;
    }
}
