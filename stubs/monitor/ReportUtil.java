// Stand-in for the error-report service: reports are recorded to LOG only.
package monitor;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.report.report.ReportField;

import java.util.Map;

public class ReportUtil {

    public static void report(ReportField field, Map<String, String> info) {
        LOG.E("ReportUtil", field + " " + info);
    }
}
