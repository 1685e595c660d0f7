// Stand-in for the native layout/render engine: a catalog entry of a serialized book.
package com.torbedor.iReader.JNI.parser;

public class SerialEpubChapterItem extends ChapterItem {
    public int mLevel;
    /** ";"-separated lists */
    public String mChapFiles;
    public String mChapWords;
    public String mChapSizes;
}
