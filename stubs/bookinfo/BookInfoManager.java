// Stand-in for the book server's book details (free, time-free, asset): there is no server here,
// so no book has any.
package bookinfo;

import presenter.BookPresenter;

public class BookInfoManager {
    private static final BookInfoManager sInstance = new BookInfoManager();

    public static BookInfoManager getInstance() {
        return sInstance;
    }

    /** the details the server sent for the book, or null */
    public BookPresenter.BookInfo getBookInfo(int bookId) {
        return null;
    }
}
