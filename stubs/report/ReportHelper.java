// Stand-in for the error-report service: reports are recorded to LOG only.
package report;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.report.report.ReportField;

import java.util.Map;

public class ReportHelper {

    public static void report(ReportField field, Map<String, String> info) {
        LOG.E("ReportHelper", field + " " + info);
    }
}
