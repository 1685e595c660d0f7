/*
 * A plain serializable holder: its fields are public, set and read directly, with no checks on the
 * sizes or on the status.
 */
package com.torbedor.iReader.core.download;

import java.io.Serializable;

/** Progress of one file download, as the download messages carry it. */
public class DOWNLOAD_INFO implements Serializable {
    public String filePathName;
    public long fileTotalSize;
    public long fileCurrSize;
    /** 1 = waiting, 4 = running (both in progress). */
    public int downloadStatus;
}
