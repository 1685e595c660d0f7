/*
 * Base callback whose default methods funnel task outcomes into one onResult, so a subclass can
 * override just that one.
 */
package decor;

import callback.TaskSource;
import downloadcallback.ChapterTask;
import task.BaseTask;

/**
 * Hears how a fee, order or download task for a page of the book ended. A task reports through
 * the callback of its kind; each one that is not overridden hands on to the general
 * {@link #onResult(DecorResult, boolean, Object)}.
 */
public abstract class PageDecorator {

    /** success: the task did its work; extra: its reply or why it failed */
    public void onResult(DecorResult result, boolean success, Object extra) {
    }

    /** an order task ended */
    public void onResult(TaskSource source, boolean success, Object extra) {
        // The source must be a DecorResult; any other TaskSource makes the cast throw
        // ClassCastException.
        onResult((DecorResult) source, success, extra);
    }

    /** a chapter download ended */
    public void onComplete(ChapterTask task, boolean success, Object extra) {
        // Builds a new DecorResult from the task's bookId and chapter fields.
        onResult(new DecorResult(task.bookId, task.chapter), success, extra);
    }

    /** a task without a book or chapter of its own (a resource download, a token request) ended */
    public void onFinish(BaseTask task, boolean success, Object extra) {
    }
}
