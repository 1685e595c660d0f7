// Stand-in for the native layout/render engine: the engine asks the app for a chapter's DRM token.
package com.torbedor.iReader.JNI.ui;

public interface JNITokenLoader {
    byte[] loadToken(int chapIndex, int pos);
}
