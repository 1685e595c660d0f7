/*
 * A singleton whose reset takes a book key and has an empty body, so calling it changes no state.
 */
package readstate;

/** The state of the book being read, reset when a book is opened; nothing here reads it. */
public class ReadStateManager {
    private static final ReadStateManager sInstance = new ReadStateManager();

    public static ReadStateManager getInstance() {
        return sInstance;
    }

    public void reset(String bookKey) {
    }
}
