// Stand-in for the native layout/render engine: what the engine knows of the open book.
package com.torbedor.iReader.JNI.runtime;

public class BookProperty {
    /** book types of the engine: 1 = plain text */
    public static final int TYPE_TXT = 1;

    public int mBookType = TYPE_TXT;
    public int mBookId;
    public String mBookName;
    public boolean isFineBookNotFromEbk;

    public int getBookId() {
        return mBookId;
    }

    public String getBookName() {
        return mBookName;
    }
}
