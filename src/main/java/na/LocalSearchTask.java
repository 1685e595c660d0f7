/*
 * Walks each source's mPath in order with collect, then sorts and reports the combined results
 * through finishSearch.
 */
package na;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.io.File;
import java.util.ArrayList;

/** Gathers every file (of types, when set) in and under the listed entries. */
public class LocalSearchTask extends FileLoadTask {
    public ArrayList<FileItem> sources;
    public String[] types;

    public LocalSearchTask(ArrayList<FileItem> sources, Handler handler) {
        super(handler);
        // The sources list is copied, so edits to the caller's list during the walk do not affect
        // it.
        this.sources = new ArrayList<FileItem>(sources);
    }

    @Override
    public void run() {
        for (FileItem item : sources) {
            collect(new File(item.mPath), types);
        }
        finishSearch();
    }
}
