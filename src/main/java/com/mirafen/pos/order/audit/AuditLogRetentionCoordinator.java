/*
 * Runs the audit log cleanup on one background thread: start schedules cleanupSafely one minute
 * later and then six hours after each run finishes, and stop cancels it. The executor field is
 * shared under the class lock, so repeated start calls do nothing while a live executor exists,
 * and stop clears it so a later start creates a fresh one.
 */
package com.mirafen.pos.order.audit;

import android.util.Log;

import com.mirafen.pos.MyApp;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Periodically removes expired POS audit records in the Android box database. */
public final class AuditLogRetentionCoordinator {
    private static final String TAG = "AuditLogRetention";
    private static final long INITIAL_DELAY_MINUTES = 1L;
    private static final long INTERVAL_HOURS = 6L;

    private static ScheduledExecutorService executor;

    private AuditLogRetentionCoordinator() {}

    public static synchronized void start() {
        if (executor != null && !executor.isShutdown()) return;
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleWithFixedDelay(AuditLogRetentionCoordinator::cleanupSafely,
                INITIAL_DELAY_MINUTES, TimeUnit.HOURS.toMinutes(INTERVAL_HOURS), TimeUnit.MINUTES);
    }

    public static synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Catches runtime failures so a thrown exception cannot cancel later scheduled runs, and skips
     * work when there is no app instance or the app is not a box app.
     */
    static void cleanupSafely() {
        try {
            MyApp app = MyApp.getInstance();
            if (app == null || !app.getIsBoxApp()) return;
            int deleted = new AuditLogService(app.getBoxAppDatabase()).cleanupExpired(new Date());
            if (deleted > 0) {
                Log.i(TAG, "Removed " + deleted + " expired POS audit log(s)");
            }
        } catch (RuntimeException cleanupFailure) {
            Log.w(TAG, "Scheduled POS audit log cleanup failed", cleanupFailure);
        }
    }
}
