// Stand-in for the purchase flow of the fee service (chapter purchases go through a payment server
// that cannot be had here): no purchase is ever pending, so there is nothing to clear.
package feeflow;

public class FeeFlowManager {
    private static final FeeFlowManager sInstance = new FeeFlowManager();

    public static FeeFlowManager getInstance() {
        return sInstance;
    }

    /** drops the pending purchase flow */
    public void clear() {
    }
}
