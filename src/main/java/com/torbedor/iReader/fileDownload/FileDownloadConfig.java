/*
 * Maps a file name to a fixed download subfolder under the app's cache folder by plain string
 * joining, with no separator checks.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.PATH;

public class FileDownloadConfig {
    /** Where the download of this file (a plugin id) is saved. */
    public static String getDownloadFullPath(String fileName) {
        return PATH.getCacheDir() + "download/" + fileName;
    }
}
