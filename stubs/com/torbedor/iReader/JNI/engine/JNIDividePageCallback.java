// Stand-in for the native layout/render engine: pagination progress, told by the app to its progress window.
package com.torbedor.iReader.JNI.engine;

public interface JNIDividePageCallback {
    void onStart();

    void onChange(int percent);

    void onEnd();
}
