// Stand-in for the native layout/render engine: a catalog entry of a serialized book.
package com.torbedor.iReader.JNI.parser;

public class SerialEpubChapterItem extends ChapterItem {
    public int mWordCount;
    public int mLevel;
    /** ";"-separated lists */
    public String mChapFiles;
    public String mChapWords;
    public String mChapSizes;
    public int mChapIndex;
    public int mEditVersion;
    public boolean mDeleted;

    public int getChapIndex() {
        return mChapIndex;
    }

    public int getEditVersion() {
        return mEditVersion;
    }

    public boolean isDeleted() {
        return mDeleted;
    }
}
