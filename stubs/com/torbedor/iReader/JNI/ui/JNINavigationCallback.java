// Stand-in for the native layout/render engine: a page navigation has finished.
package com.torbedor.iReader.JNI.ui;

public interface JNINavigationCallback {
    void onNavigationSuccess();
}
