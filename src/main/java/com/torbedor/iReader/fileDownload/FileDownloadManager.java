package com.torbedor.iReader.fileDownload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import com.torbedor.iReader.tools.FILE;

public class FileDownloadManager {

    /** Download records, keyed by the downloaded file's path. */
    protected final Map<String, Object> mRecords = new ConcurrentHashMap<>();
    private static final FileDownloadManager sInstance = new FileDownloadManager();

    public static FileDownloadManager getInstance() {
        return sInstance;
    }

    /** The download record of this file, or null. */
    public FileDownload getTask(String path) {
        return (FileDownload) mRecords.get(path);
    }

    /** Drops the records whose file is no longer on disk. */
    public void checkBookAndDeleteRecord() {
        for (String path : mRecords.keySet()) {
            if (!FILE.isExist(path)) {
                mRecords.remove(path);
            }
        }
    }

    /** The recommended book at path was opened: its download record as a recommendation is dropped. */
    public void removeRecommedDb(String path, int bookType, String recommendKey) {
        if (path != null) {
            mRecords.remove(path);
        }
    }
}
