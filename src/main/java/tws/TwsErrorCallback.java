/*
 * Immutable holder of the presenter that an online listening error concerns; it is fixed at
 * construction.
 */
package tws;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/** What online listening reports an error with: the reader's presenter that the error is about. */
public class TwsErrorCallback {
    public final FragmentPresenter presenter;

    public TwsErrorCallback(FragmentPresenter presenter) {
        this.presenter = presenter;
    }
}
