/*
 * Runs the catalog audit over the device's local tables and writes the results to the Android log.
 * It takes today's date in the device's default time zone as the business date, builds a snapshot
 * from the DAO and passes both to the validator. It then logs a one-line summary with the severity
 * counts, and logs only the first 50 findings, each at the log level matching its severity.
 */
package com.mirafen.pos.pricing.validation;

import android.util.Log;

import androidx.annotation.NonNull;

import com.mirafen.pos.sync.persistence.dao.SyncDataDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Validates the device-local catalog and logs the findings. */
public final class CatalogDataQualityMonitor {
    private static final String TAG = "CatalogDataQuality";
    /**
     * Caps the per-finding log lines; with 73 findings, 50 are logged and one extra warning
     * reports that 23 were suppressed.
     */
    private static final int MAX_LOGGED_ISSUES = 50;

    private final SyncDataDao dataDao;
    private final CatalogDataQualityValidator validator;

    public CatalogDataQualityMonitor(@NonNull SyncDataDao dataDao) {
        this.dataDao = dataDao;
        this.validator = new CatalogDataQualityValidator();
    }

    @NonNull
    public DataQualityReport validateAndLogDeviceLocal(@NonNull String source) {
        // A new formatter is made on each call; its yyyy-MM-dd output is exactly 10 characters
        // long, the length the validator requires.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        formatter.setTimeZone(TimeZone.getDefault());
        String businessDate = formatter.format(new Date());
        DataQualityReport report = validator.validate(CatalogDataSnapshot.read(dataDao), businessDate);
        Log.i(TAG, source + ": businessDate=" + businessDate
                + ", errors=" + report.errorCount
                + ", warnings=" + report.warningCount
                + ", info=" + report.infoCount);

        int logged = Math.min(MAX_LOGGED_ISSUES, report.issues.size());
        for (int i = 0; i < logged; i++) {
            DataQualityIssue issue = report.issues.get(i);
            String message = issue.code + " " + issue.entityType + "=" + issue.entityId
                    + ": " + issue.message + " " + issue.context;
            if (issue.severity == DataQualityIssue.Severity.ERROR) {
                Log.e(TAG, message);
            } else if (issue.severity == DataQualityIssue.Severity.WARNING) {
                Log.w(TAG, message);
            } else {
                Log.i(TAG, message);
            }
        }
        if (report.issues.size() > MAX_LOGGED_ISSUES) {
            Log.w(TAG, "Suppressed " + (report.issues.size() - MAX_LOGGED_ISSUES)
                    + " additional catalog findings");
        }
        return report;
    }
}
