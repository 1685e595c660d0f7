/*
 * Receives taps and long presses relayed from the catalogue window, with the entry passed as a
 * plain Object.
 */
package catalog;

/** Taps in the catalogue window: the entry, the data set it belongs to (ChapterDataSet, BookmarkDataSet or NoteDataSet) and its position. */
public interface CatalogItemListener {
    void onItemClick(Object bean, Object dataSet, int position);

    void onItemLongClick(Object bean, Object dataSet, int position);
}
