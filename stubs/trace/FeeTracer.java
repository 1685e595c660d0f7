// Stand-in for the fee server's trace upload: the steps of a purchase are written to LOG only.
package trace;

import com.torbedor.iReader.tools.LOG;

public class FeeTracer {
    private static final FeeTracer sInstance = new FeeTracer();

    public static FeeTracer getInstance() {
        return sInstance;
    }

    public void begin() {
        LOG.I("FeeTracer", "begin");
    }

    public void record(String step) {
        LOG.I("FeeTracer", step);
    }
}
