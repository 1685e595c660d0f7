package bc;

import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/** The reader screen that the listen mode reports to, held weakly. */
public class TtsModeCallback {
    final WeakReference<Fragment> fragment;

    public TtsModeCallback(Fragment readerFragment) {
        fragment = new WeakReference<>(readerFragment);
    }
}
