package com.torbedor.iReader.ui.presenter;

/**
 * The presenter of a fragment (the view): it holds the view it works for.
 */
public class FragmentPresenter<V> {
    public V mView;

    public FragmentPresenter(V view) {
        mView = view;
    }

    /** the view is gone: the presenter lets go of it */
    public void onDestroy() {
        mView = null;
    }
}
