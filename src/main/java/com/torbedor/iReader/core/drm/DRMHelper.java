/*
 * Gives the reader a current time and a DRM time request that always reports failure to its
 * callback instead of returning a result.
 */
package com.torbedor.iReader.core.drm;

import f9.DrmCompleteListener;

public class DRMHelper {

    /** The current time in ms (the trusted-time service is not part of this build: the device clock). */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private DrmCompleteListener mCallback;

    public void setCallback(DrmCompleteListener callback) {
        mCallback = callback;
    }

    /** Asks the DRM time server for the trusted time; DRM always refuses here, so the answer is an error. */
    public void download() {
        // Without a callback set, download does nothing at all; a later setCallback replaces the
        // listener.
        if (mCallback != null) {
            mCallback.onError("no DRM time server");
        }
    }
}
