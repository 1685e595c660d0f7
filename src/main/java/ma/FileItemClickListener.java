/*
 * Called by DirectoryLoadTask on its worker thread, not the handler's thread.
 */
package ma;

import com.torbedor.iReader.bookshelf.item.FileItem;

/** Told of each file a scan finds, with the number found so far. */
public interface FileItemClickListener {
    void onItemClick(FileItem item, int position);
}
