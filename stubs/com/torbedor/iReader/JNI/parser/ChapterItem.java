// Stand-in for the native layout/render engine: one entry of a book's catalog.
package com.torbedor.iReader.JNI.parser;

public class ChapterItem {
    public String mName;
    public int mId;
    public int mWordCount;
    public int mEditVersion;
    public boolean mDeleted;

    public ChapterItem() {
    }

    public ChapterItem(int id, String name) {
        mId = id;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** the 0-based chapter index */
    public int getId() {
        return mId;
    }

    public int getChapIndex() {
        return mId;
    }

    public int getEditVersion() {
        return mEditVersion;
    }

    public boolean isDeleted() {
        return mDeleted;
    }
}
