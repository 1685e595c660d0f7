// Stand-in for the native layout/render engine: an HTML page the app hands to the engine.
package com.torbedor.iReader.JNI.ui;

public class JNIHtmlItem {
    public String html;

    public JNIHtmlItem(String html) {
        this.html = html;
    }
}
