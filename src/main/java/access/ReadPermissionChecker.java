/*
 * Turns a book type number into its decimal text, so 3 becomes "3".
 */
package access;

/** The book type as the reader reports it with its reading events. */
public class ReadPermissionChecker {
    public static String getPermissionType(int bookType) {
        return String.valueOf(bookType);
    }
}
