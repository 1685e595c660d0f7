// Stand-in for the native layout/render engine: one HTML item laid out after a chapter's text.
package com.torbedor.iReader.JNI.ui;

import java.nio.charset.Charset;

public class JNIChapterPatchItem {
    public String id;
    public String type;
    public byte[] html;
    /** the item may not take a page of its own */
    public boolean forbidSelfPage;

    public JNIChapterPatchItem(String id, String type, byte[] html) {
        this.id = id;
        this.type = type;
        this.html = html;
    }

    @Override
    public String toString() {
        return "JNIChapterPatchItem{" + id + "," + type + ","
                + (html == null ? "" : new String(html, Charset.forName("UTF-8"))) + "}";
    }
}
