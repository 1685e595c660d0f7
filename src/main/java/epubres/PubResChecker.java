/*
 * Finds the book's resource folder through its version-0 resource path and scans that folder for
 * any resource file of the book.
 */
package epubres;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/** Whether the shared resources (pub_res) of a serialized EPUB book are on the device, in any version. */
public class PubResChecker {
    public static boolean hasPubRes(int bookId) {
        // Version 0 only locates the folder; the file itself need not exist.
        File file = new File(PATH.getSerializedEpubResPathName(bookId, 0));
        String[] names = file.getParentFile().list();
        if (names != null) {
            for (String name : names) {
                // The "_" prevents prefix clashes: book 12 matches "12_3.res" but not "123_1.res".
                if (name.startsWith(bookId + "_") && name.endsWith(".res")) {
                    return true;
                }
            }
        }
        return false;
    }
}
