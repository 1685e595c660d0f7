/*
 * One method with no arguments or result; the implementer decides what it shows.
 */
package ma;

/** What the local file screens offer to their lists. */
public interface FileListCallback {
    void showPathDialog();
}
