/*
 * Deletes every plain file directly inside the "reader/" folder of the internal cache directory.
 */
package cleanup;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

/**
 * Clears what the reader leaves behind when it closes: the files of its temporary folder
 * (the internal cache folder "reader/").
 */
public class ReaderCleaner {

    public static void clear() {
        File[] files = new File(PATH.getCacheDirInternal() + "reader/").listFiles();
        // listFiles gives null when the folder is missing or cannot be listed, and then there is
        // nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders and everything in them are left in place.
            if (file.isFile()) {
                FILE.delete(file.getAbsolutePath());
            }
        }
    }
}
