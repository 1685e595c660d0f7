// Stand-in for the ad service's tracking: a shown reward-video button is recorded to LOG only.
package reward;

import com.torbedor.iReader.tools.LOG;

public class RewardVideoTracker {
    private static final RewardVideoTracker sInstance = new RewardVideoTracker();

    public static RewardVideoTracker getInstance() {
        return sInstance;
    }

    public void onShow(String videoKey) {
        LOG.I("RewardVideoTracker", "show " + videoKey);
    }
}
