package com.torbedor.iReader.fileDownload;

/** A download that FileDownloadManager keeps a record of. */
public class FileDownload {
}
