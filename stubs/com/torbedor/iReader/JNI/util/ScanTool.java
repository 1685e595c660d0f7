// Stand-in for the native engine's directory scanner, with java.io.
package com.torbedor.iReader.JNI.util;

import java.io.File;

public class ScanTool {

    /** files directly in the folder; 0 when it does not exist */
    public static int getFileCountInDir(String dir) {
        File[] files = new File(dir).listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    count++;
                }
            }
        }
        return count;
    }

    public static void delFilesInDir(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
