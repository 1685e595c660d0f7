/*
 * Builds record keys by prefixing the book key: "b1" gives "chappack_b1" and "keypack_b1".
 */
package chappack;

/**
 * Keys of a book's download records: its chapter pack and its key pack.
 */
public class ChapPackKeys {

    public static String chapPackKey(String bookKey) {
        return "chappack_" + bookKey;
    }

    public static String keyPackKey(String bookKey) {
        return "keypack_" + bookKey;
    }
}
