/*
 * Immutable pair of a source URL and a target path, both set once in the constructor.
 */
package callback;

/**
 * What a finished download task hands to its {@link OnTaskFinishListener}.
 */
public class TaskResult {
    public final String url;
    public final String path;

    public TaskResult(String url, String path) {
        this.url = url;
        this.path = path;
    }
}
