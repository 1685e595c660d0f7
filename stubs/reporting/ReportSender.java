// Stand-in for the reading-error report service: errors are recorded to LOG only.
package reporting;

import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class ReportSender {
    private static final ReportSender INSTANCE = new ReportSender();

    public static ReportSender getInstance() {
        return INSTANCE;
    }

    public void reportError(Map<String, String> info) {
        LOG.E("ReportSender", String.valueOf(info));
    }
}
