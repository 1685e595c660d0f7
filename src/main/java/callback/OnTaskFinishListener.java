/*
 * Callback that a download task calls when it ends, with its result.
 */
package callback;

public interface OnTaskFinishListener {
    /** success says whether the task's file is in place; failReason says why not */
    void onDownloadDone(TaskResult result, boolean success, Object failReason);
}
