/*
 * Runs on the FileLoadTask thread in one of two modes, chosen by isScan. A listing reads only the
 * direct children of path, keeps visible folders and visible files of the types, sorts them by
 * sortType and sends one message per row. A scan hands the walk to collect and then to
 * finishSearch. Both modes first announce path with 807.
 */
package na;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ma.FileItemClickListener;

/**
 * Lists one folder (807 with the path, 799 per entry in the sort order, then 810), or, as a scan,
 * searches the whole tree under it for files of the types: 809 shows the progress, each find goes
 * to the item listener, and 806 hands over the complete result.
 */
public class DirectoryLoadTask extends FileLoadTask {
    public String path;
    public String[] types;
    public boolean isScan;
    public FileItemClickListener itemClickListener;

    public DirectoryLoadTask(String path, Handler handler, String[] types, boolean isScan) {
        super(handler);
        this.path = path;
        this.types = types;
        this.isScan = isScan;
    }

    public void setItemClickListener(FileItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void run() {
        File dir = new File(path);
        send(807, 0, path);
        if (isScan) {
            send(809, 0, path);
            collect(dir, types);
            finishSearch();
            return;
        }
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        File[] children = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder; the listing is then empty, but
        // 810 still ends it.
        if (children != null) {
            for (File child : children) {
                if (!child.isHidden() && (child.isDirectory() || matches(child, types))) {
                    items.add(new FileItem(child));
                }
            }
        }
        Collections.sort(items, comparator(sortType));
        for (int i = 0; i < items.size(); i++) {
            // arg1 carries the row's index in the sorted order, starting at 0.
            send(799, i, items.get(i));
        }
        send(810, 0, null);
    }

    @Override
    protected void onFound(FileItem item) {
        // Runs on the task's thread, not the handler's, so the listener must move UI work over
        // itself. The count is taken after the add, so the first find reports 1.
        if (itemClickListener != null && !cancelled) {
            itemClickListener.onItemClick(item, resultList.size());
        }
    }
}
