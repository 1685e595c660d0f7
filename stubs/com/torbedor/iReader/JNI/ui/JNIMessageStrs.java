// Stand-in for the native layout/render engine: the strings of an engine message.
package com.torbedor.iReader.JNI.ui;

public class JNIMessageStrs {
    public String str1;
    public String str2;
}
