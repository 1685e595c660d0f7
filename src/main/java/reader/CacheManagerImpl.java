/*
 * Receives the reader's pagination progress, the current page, view mode changes and dialog
 * notices. Every handler has an empty body, so no call keeps state and the calls may come in any
 * order.
 */
package reader;

/**
 * The reader's bottom bar helper: it hears how far the engine has paginated the book (90059), the
 * page shown (90060), the moved book view and a dialog over the bar; this bar shows none of them.
 */
public class CacheManagerImpl {

    public void onPagination(int paginatedPages, int totalPages, float density) {
    }

    public void onPaginationCur(int page) {
    }

    public void update(int mode) {
    }

    public void notifyDialogShown() {
    }
}
