/*
 * Base of the file jobs. start records the sort type and runs the job on a new thread named after
 * the class. send posts what, arg1 and obj to the handler. collect walks a tree, adding matches to
 * resultList and calling the onFound hook. cancel only sets a volatile flag that send and collect
 * check, so a cancelled walk stops at its next entry and later messages are dropped; messages
 * already posted still arrive.
 */
package na;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A file job on its own thread. It reports to the screen's handler only; once cancelled it sends
 * nothing more. A search ends with message 806 once resultList is complete.
 */
public abstract class FileLoadTask implements Runnable {
    public ArrayList<FileItem> resultList = new ArrayList<FileItem>();
    public Handler handler;
    public Thread thread;
    public int sortType;
    public volatile boolean cancelled;

    public FileLoadTask(Handler handler) {
        this.handler = handler;
    }

    public void start(int sortType) {
        // sortType is set before the thread starts, so run always sorts with this value.
        this.sortType = sortType;
        thread = new Thread(this, getClass().getSimpleName());
        thread.start();
    }

    public void cancel() {
        cancelled = true;
    }

    protected void send(int what, int arg1, Object obj) {
        if (!cancelled) {
            handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }

    /** Sort types 1 name, 2 time, 3 size; any other is time. */
    public static Comparator<FileItem> comparator(int sortType) {
        if (sortType == 1) {
            return new FileItem.NameComparator();
        }
        return sortType == 3 ? new FileItem.SizeComparator() : new FileItem.TimeComparator();
    }

    /** Whether a file's extension is one of types; null or no types accept every file. */
    public static boolean matches(File file, String[] types) {
        if (types == null || types.length == 0) {
            return true;
        }
        // Both sides are lowercased, so "Book.TXT" matches type "txt". The dot is added here, so
        // types are given without it.
        String name = file.getName().toLowerCase();
        for (String type : types) {
            if (name.endsWith("." + type.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** Walks file (a folder recursively) and adds each file of the types to resultList. */
    protected void collect(File file, String[] types) {
        // A hidden folder is skipped whole, along with everything beneath it.
        if (cancelled || file.isHidden()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collect(child, types);
                }
            }
        } else if (matches(file, types)) {
            FileItem item = new FileItem(file);
            resultList.add(item);
            onFound(item);
        }
    }

    protected void onFound(FileItem item) {
    }

    /** Sorts the results and hands them to the screen (806). */
    protected void finishSearch() {
        Collections.sort(resultList, comparator(sortType));
        // obj is null and arg1 is the count, so the receiver reads the sorted resultList from the
        // task itself.
        send(806, resultList.size(), null);
    }
}
