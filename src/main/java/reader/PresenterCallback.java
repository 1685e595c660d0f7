package reader;

/**
 * What a reader popup tells its owner.
 */
public interface PresenterCallback {
    void onShow();

    void onDismiss();

    void onCancel();
}
