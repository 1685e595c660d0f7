package reader;

/**
 * State of the reader's bottom bar: how far the engine has paginated the book, the page shown,
 * and whether a dialog covers the bar.
 */
public class CacheManagerImpl {
    /** pages laid out so far and pages in all (the engine's 90059 message) */
    public int paginatedPages;
    public int totalPages;
    public float density;
    /** the page shown (the engine's 90060 message) */
    public int currentPage;
    /** 1 = the bar follows the moved book view */
    public int updateMode;
    public boolean dialogShown;

    public void onPagination(int paginatedPages, int totalPages, float density) {
        this.paginatedPages = paginatedPages;
        this.totalPages = totalPages;
        this.density = density;
    }

    public void onPaginationCur(int page) {
        currentPage = page;
    }

    public void update(int mode) {
        updateMode = mode;
    }

    public void notifyDialogShown() {
        dialogShown = true;
    }
}
