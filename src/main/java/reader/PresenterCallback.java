/*
 * Callback a reader popup uses toward its owner: the BookMarkHelper.Listener events plus onCancel.
 */
package reader;

/**
 * What a reader popup tells its owner.
 */
public interface PresenterCallback extends BookMarkHelper.Listener {
    void onCancel();
}
