/*
 * Immutable pair of book id and chapter id, set once in the constructor.
 */
package decor;

/**
 * What a fee or download task reports to a {@link PageDecorator}: the book and chapter it was for.
 */
public class DecorResult {
    public final int bookId;
    public final int chapterId;

    public DecorResult(int bookId, int chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }
}
