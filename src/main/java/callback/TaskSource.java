/*
 * Adds no state to DecorResult; it gives the book and chapter ids a type of their own.
 */
package callback;

import decor.DecorResult;

/**
 * The task that reports to a {@link decor.PageDecorator}: an order or download task.
 */
public class TaskSource extends DecorResult {
    public TaskSource(int bookId, int chapterId) {
        super(bookId, chapterId);
    }
}
