// Stand-in for the fee server's free-reading records: no book has been granted free reading.
package record;

public class ReadRecordManager {
    private static final ReadRecordManager sInstance = new ReadRecordManager();

    public static ReadRecordManager getInstance() {
        return sInstance;
    }

    /** whether the server granted free reading of the book: never, without the server */
    public static boolean isFreeRead(int bookId) {
        return false;
    }

    /** the reader closed: nothing is kept */
    public void release() {
    }
}
