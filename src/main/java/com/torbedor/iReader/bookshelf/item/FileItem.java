/*
 * Describes one file or folder for the local file list and gives three sort orders. The
 * constructor takes the path and name once, and refresh reads type, size and time from disk. The
 * comparators then work only on those stored values, so items should be refreshed before a sort to
 * reflect changes on disk. Equality and hashing use mPath only, so items work as keys in sets and
 * maps.
 */
package com.torbedor.iReader.bookshelf.item;

import java.io.File;
import java.util.Comparator;

/**
 * A row of the local file list: a snapshot of one file or folder. Two items are equal when they
 * name the same path.
 */
public class FileItem {
    public String mPath;
    public String mName;
    public boolean mIsDir;
    public long mSize;
    public long mTime;
    /**
     * Selection state of the list row; it plays no part in equality.
     */
    public boolean mSelected;

    public FileItem(File file) {
        mPath = file.getAbsolutePath();
        mName = file.getName();
        refresh();
    }

    /** Reads size and time again, so that a sort sees the file as it is now. */
    public void refresh() {
        File file = new File(mPath);
        mIsDir = file.isDirectory();
        // Folders get size 0; for a missing path File gives false, 0 length and 0 time.
        mSize = mIsDir ? 0 : file.length();
        mTime = file.lastModified();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileItem && mPath.equals(((FileItem) o).mPath);
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }

    /** Folders come first in every order. */
    private static int dirsFirst(FileItem a, FileItem b) {
        // Example: a folder against a file gives -1, so the folder sorts first; two folders or two
        // files give 0 and the comparator's own key decides.
        return a.mIsDir == b.mIsDir ? 0 : (a.mIsDir ? -1 : 1);
    }

    /** By name, ignoring case. */
    public static class NameComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem a, FileItem b) {
            int c = dirsFirst(a, b);
            return c != 0 ? c : a.mName.compareToIgnoreCase(b.mName);
        }
    }

    /** Newest first. */
    public static class TimeComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem a, FileItem b) {
            int c = dirsFirst(a, b);
            // b before a reverses the order: the larger mTime, the newer file, sorts first.
            return c != 0 ? c : Long.compare(b.mTime, a.mTime);
        }
    }

    /** Largest first. */
    public static class SizeComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem a, FileItem b) {
            int c = dirsFirst(a, b);
            // Sizes of folders are all 0, so folders keep their relative order here.
            return c != 0 ? c : Long.compare(b.mSize, a.mSize);
        }
    }
}
