// Stand-in for the native layout/render engine: a catalog entry of a serialized book.
package com.torbedor.iReader.JNI.parser;

public class EBK3ChapterItem extends ChapterItem {
    public int mWordCount;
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
