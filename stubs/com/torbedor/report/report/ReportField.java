// Stand-in for the error-report service's report kinds (reports are recorded to LOG only).
package com.torbedor.report.report;

public enum ReportField {
    /** a book or one of its chapters failed to open */
    OPEN_BOOK
}
