/*
 * Mutable holder of one book's fields; each field starts at Java's default of 0, null or false.
 */
package shelf;

/**
 * The book the reader just closed, as the shelf receives it (message 1111115).
 */
public class BookItemList {
    public int resourceType;
    public String filePath;
    public String coverPath;
    public int bookType;
    public String bookName;
    public int bookId;
    public boolean inFolder;
}
