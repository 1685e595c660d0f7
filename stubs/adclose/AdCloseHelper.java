// Stand-in for the ad SDK's "close ads by watching a video" helper: no ad is ever shown, so it never waits and free mode is off.
package adclose;

public class AdCloseHelper {
    private boolean mWaiting;

    public boolean isFreeMode() {
        return false;
    }

    public boolean isWaiting() {
        return mWaiting;
    }

    public void setWaiting(boolean waiting) {
        mWaiting = waiting;
    }

    public void setChanged(boolean changed) {
    }

    public void hideLoading() {
    }

    public void refresh() {
    }

    public void reload() {
        mWaiting = false;
    }

    public void destroy() {
        mWaiting = false;
    }
}
