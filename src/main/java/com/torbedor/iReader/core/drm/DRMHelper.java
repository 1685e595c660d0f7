package com.torbedor.iReader.core.drm;

public class DRMHelper {

    /** The current time in ms (the trusted-time service is not part of this build: the device clock). */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
