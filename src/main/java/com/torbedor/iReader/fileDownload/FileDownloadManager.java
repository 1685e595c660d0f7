/*
 * A single shared instance answers every question about download records; it holds no records at
 * all.
 */
package com.torbedor.iReader.fileDownload;

/** The download records of plugin files and recommended books; nothing here downloads them, so it has none. */
public class FileDownloadManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final FileDownloadManager sInstance = new FileDownloadManager();

    public static FileDownloadManager getInstance() {
        return sInstance;
    }

    /** The download record of this file, or null. */
    public FileDownload getTask(String path) {
        // Always null, so every caller must handle a file that has no record.
        return null;
    }

    /** Drops the records whose file is no longer on disk. */
    public void checkBookAndDeleteRecord() {
    }

    /** The recommended book at path was opened: its download record as a recommendation is dropped. */
    public void removeRecommedDb(String path, int bookType, String recommendKey) {
    }
}
