package readstate;

/** The key of the book being read; reset when a book is opened. */
public class ReadStateManager {
    private static final ReadStateManager sInstance = new ReadStateManager();

    private String bookKey = "";

    public static ReadStateManager getInstance() {
        return sInstance;
    }

    public void reset(String bookKey) {
        this.bookKey = bookKey == null ? "" : bookKey;
    }
}
