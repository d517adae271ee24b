/*
 * Records, on the host, one secondary device's progress report for a single initial-sync module
 * and recomputes whether that device's initial sync is finished. record first validates the
 * request. Then, within one transaction, it checks that the report belongs to the device's active
 * sync run, upserts the per-module row, counts the modules that succeeded in that run and updates
 * the device's overall sync state. The response reports that count against the total number of
 * initial-sync tasks.
 */
package com.mirafen.pos.sync.local;

import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.sync.persistence.SyncModules;
import com.mirafen.pos.sync.persistence.dao.SyncStateDao;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SecondarySyncProgressRepository {

    private final BoxAppDatabase database;
    private final SyncStateDao stateDao;

    public SecondarySyncProgressRepository(final BoxAppDatabase database) {
        this.database = database;
        this.stateDao = database.syncStateDao();
    }

    public SecondarySyncProgressResponse record(
            final SecondarySyncProgressRequest request
    ) throws Exception {
        // Validation runs before the transaction, so a malformed request never opens one.
        validate(request);
        return this.database.runInTransaction(() -> {
            final DeviceEntities.DeviceSyncStateEntity deviceState = this.stateDao.getDeviceSyncState(request.deviceId);
            if (deviceState == null) {
                throw new IllegalStateException("Secondary device sync state is missing");
            }
            // A report carrying any run id other than the active one is rejected, so results from
            // an earlier run cannot change the current progress.
            if (!request.syncRunId.equals(deviceState.activeSyncRunId)) {
                throw new IllegalStateException("Secondary sync run is stale");
            }

            final DeviceEntities.DeviceModuleVersionEntity moduleVersion = new DeviceEntities.DeviceModuleVersionEntity();
            moduleVersion.deviceId = request.deviceId;
            moduleVersion.dataModule = request.dataModule;
            moduleVersion.syncRunId = request.syncRunId;
            moduleVersion.version = request.version;
            moduleVersion.stamp = request.stamp;
            moduleVersion.syncStatus = request.syncStatus;
            moduleVersion.lastAppliedAt = request.appliedAt;
            moduleVersion.lastError = request.errorMessage;
            // The row is written before the count below, so the count includes this report.
            this.stateDao.upsertDeviceModuleVersions(Collections.singletonList(moduleVersion));

            // Count the initial-sync modules that succeeded in the current run
            int completedModules = 0;
            // Rows from other runs, failed rows and modules outside INITIAL_SYNC_TASKS are
            // skipped. Example: with 11 tasks, a SUCCEEDED report that brings the run's count to
            // 11 makes complete true.
            for (final DeviceEntities.DeviceModuleVersionEntity entity : this.stateDao.getDeviceModuleVersions(request.deviceId)) {
                if ("SUCCEEDED".equals(entity.syncStatus)
                        && request.syncRunId.equals(entity.syncRunId)
                        && SyncModules.INITIAL_SYNC_TASKS.contains(entity.dataModule)) {
                    completedModules++;
                }
            }
            final boolean complete = completedModules == SyncModules.INITIAL_SYNC_TASKS.size();
            // The device's appliedAt is preferred; a blank value falls back to the host's current
            // UTC time.
            final String now = isBlank(request.appliedAt) ? now() : request.appliedAt;
            deviceState.initialSyncComplete = complete;
            // Completion overrides a FAILED report. Otherwise a FAILED report marks the device
            // FAILED, and anything else gives RUNNING, even a SUCCEEDED report for a module that
            // is not the last.
            deviceState.syncStatus = complete
                    ? "SUCCEEDED"
                    : "FAILED".equals(request.syncStatus)
                    ? "FAILED"
                    : "RUNNING";
            deviceState.lastSyncAttemptAt = now;
            // This is overwritten on every report, so a report with no errorMessage clears an
            // earlier error.
            deviceState.lastSyncError = request.errorMessage;
            if (complete) {
                // This is only set when the run completes and is never cleared here.
                deviceState.lastSyncCompletedAt = now;
            }
            this.stateDao.upsertDeviceSyncState(deviceState);

            final SecondarySyncProgressResponse response = new SecondarySyncProgressResponse();
            response.code = 200;
            response.msg = "success";
            response.deviceId = request.deviceId;
            response.completedModules = completedModules;
            response.totalModules = SyncModules.INITIAL_SYNC_TASKS.size();
            response.initialSyncComplete = complete;
            return response;
        });
    }

    private static void validate(final SecondarySyncProgressRequest request) {
        if (request == null || isBlank(request.deviceId)) {
            throw new IllegalArgumentException("deviceId is required");
        }
        if (isBlank(request.syncRunId)) {
            throw new IllegalArgumentException("syncRunId is required");
        }
        // Blank is checked first so that a null name never reaches contains.
        if (isBlank(request.dataModule) || !SyncModules.INITIAL_SYNC_TASKS.contains(request.dataModule)) {
            throw new IllegalArgumentException("A valid dataModule is required");
        }
        // The match is exact and case-sensitive, so "succeeded" or a null status is rejected.
        if (!"SUCCEEDED".equals(request.syncStatus)
                && !"FAILED".equals(request.syncStatus)
                && !"RUNNING".equals(request.syncStatus)) {
            throw new IllegalArgumentException("A valid syncStatus is required");
        }
    }

    private static boolean isBlank(final String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe. The output
     * is UTC with milliseconds and a literal Z.
     */
    private static String now() {
        final SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.US
        );
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date());
    }
}
