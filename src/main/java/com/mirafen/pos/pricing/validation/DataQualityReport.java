package com.mirafen.pos.pricing.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Aggregate result; severity counts are immutable snapshots. */
public final class DataQualityReport {
    public final String businessDate;
    public final List<DataQualityIssue> issues;
    /** Number of ERROR findings. Any error makes the data sale-unsafe. */
    public final int errorCount;
    /** Number of WARNING findings. */
    public final int warningCount;
    /** Number of INFO findings. INFO never blocks sale by itself. */
    public final int infoCount;

    DataQualityReport(String businessDate, List<DataQualityIssue> issues) {
        this.businessDate = businessDate;
        // Copies the list before wrapping it, so changes to the caller's list after construction
        // never reach the report or its counts.
        this.issues = Collections.unmodifiableList(new ArrayList<>(issues));
        int e = 0, w = 0, i = 0;
        // Anything that is neither ERROR nor WARNING is counted as INFO, so the three counts
        // always add up to the issue count.
        for (DataQualityIssue issue : issues) {
            if (issue.severity == DataQualityIssue.Severity.ERROR) e++;
            else if (issue.severity == DataQualityIssue.Severity.WARNING) w++;
            else i++;
        }
        this.errorCount = e; this.warningCount = w; this.infoCount = i;
    }

    public boolean isSaleSafe() { return errorCount == 0; }
    public boolean contains(String code) {
        // Exact, case-sensitive match on the code; returns on the first hit.
        for (DataQualityIssue issue : issues) if (issue.code.equals(code)) return true;
        return false;
    }
}
