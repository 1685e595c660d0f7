// Stand-in for the error-report service: reports are recorded to LOG only.
package monitor;

/** the same service as report.ReportHelper, under the name the reader also imports */
public class ReportUtil extends report.ReportHelper {
}
