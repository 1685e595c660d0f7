/*
 * Static helpers for files named by path string. Each turns I/O failure into a return value (null,
 * false, -1 or 0) instead of an exception. Writing and copying make the parent folder first, and
 * reading and copying close the streams they are given.
 */
package com.torbedor.iReader.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FILE {
    /** The whole file as UTF-8 text, or null when it can't be read. */
    public static String read(String path) {
        File file = new File(path);
        // Folders and missing paths give null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        try {
            // readString closes the stream, including when reading fails.
            return Util.readString(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the bytes over the file, making its folder first; returns whether it worked. */
    public static boolean writeFile(byte[] data, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        // Missing parent folders are made so a first write to a new folder works; a failed mkdirs
        // shows up as the IOException below.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // FileOutputStream truncates an existing file, so the new bytes replace the old content
        // entirely.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    /** Copies the stream into the file (making its folder) and closes the stream; the bytes copied, -1 on failure. */
    public static long copy(InputStream in, String dest) {
        File file = new File(dest);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Putting the caller's stream in the resource list closes it on both success and failure.
        try (InputStream src = in; FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            long total = 0;
            int n;
            // Loops until read reports the end of the stream; total counts only bytes written.
            while ((n = src.read(buf)) > 0) {
                out.write(buf, 0, n);
                total += n;
            }
            return total;
        } catch (IOException e) {
            return -1;
        }
    }

    public static boolean rename(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /** The file's length in bytes (0 when it does not exist). */
    public static long getSize(String path) {
        // File.length gives 0 for a missing file, so no separate existence check is needed.
        return path == null ? 0 : new File(path).length();
    }

    /** The file's name without folder and extension: "/a/b/book.txt" gives "book". */
    public static String getNameNoPostfix(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name whole: "/a/.nomedia" gives ".nomedia", and
        // "book.tar.gz" gives "book.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
