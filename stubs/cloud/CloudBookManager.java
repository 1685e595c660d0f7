// Stand-in for the cloud bookshelf service (no account server here): the device sync is recorded to LOG.
package cloud;

import com.torbedor.iReader.tools.LOG;

public class CloudBookManager {
    private static final CloudBookManager sInstance = new CloudBookManager();

    public static CloudBookManager getInstance() {
        return sInstance;
    }

    /** tells the cloud which device read the shelf's book */
    public void syncDevice(long shelfId, String device) {
        LOG.I("CloudBook", "syncDevice " + shelfId + " " + device);
    }
}
