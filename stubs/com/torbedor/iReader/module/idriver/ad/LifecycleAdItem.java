// Stand-in for the ad SDK's page ad slot that reports when the engine shows or drops it.
package com.torbedor.iReader.module.idriver.ad;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

public class LifecycleAdItem extends JNIAdItem {

    public interface LifecycleListener {
        void onShow(JNIAdItem item);

        void onDestroy(JNIAdItem item);
    }

    private LifecycleListener listener;

    public void setLifecycleListener(LifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShow() {
        if (listener != null) {
            listener.onShow(this);
        }
    }
}
