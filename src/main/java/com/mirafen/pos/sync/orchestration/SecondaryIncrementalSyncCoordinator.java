/*
 * Pulls per-module snapshots from a BoxApp host onto a secondary device and commits them locally
 * as one tracked sync run. refreshModules first fetches every requested module, marking each task
 * as running, and collects the snapshots in request order. It then writes all the snapshots and
 * the device's module-version rows in a single database transaction. Only after that commit does
 * it report progress to the host and mark the tasks and the run as succeeded. A fetch or commit
 * failure goes through fail instead, which closes the run's tasks and the run as failed.
 */
package com.mirafen.pos.sync.orchestration;

import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.sync.local.LocalSyncRepository;
import com.mirafen.pos.sync.local.LocalSyncSnapshotResponse;
import com.mirafen.pos.sync.local.SecondarySyncProgressRequest;
import com.mirafen.pos.sync.persistence.SyncModules;
import com.mirafen.pos.sync.persistence.SyncStateRepository;
import com.mirafen.pos.sync.persistence.SyncStorageRepository;
import com.mirafen.pos.sync.persistence.SyncWriteMetadata;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities;
import com.mirafen.pos.sync.persistence.entity.SyncControlEntities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public final class SecondaryIncrementalSyncCoordinator {

    private final BoxAppDatabase database;
    private final LocalSyncRepository remote;
    private final SyncStorageRepository storage;
    private final SyncStateRepository states;

    public SecondaryIncrementalSyncCoordinator(BoxAppDatabase database, LocalSyncRepository remote) {
        this.database = database;
        this.remote = remote;
        this.storage = new SyncStorageRepository(database);
        this.states = new SyncStateRepository(database.syncStateDao());
    }

    /**
     * Blank host, device ID or sync run ID throws IllegalArgumentException before any state is
     * written. If no requested module is refreshable, it returns Result.unchanged() without
     * creating a run. The caller's syncRunId goes only into device-version rows and progress
     * reports. The run created here has its own runId, which keys the local task and run records.
     * Being synchronized, concurrent calls on one coordinator run one at a time.
     */
    public synchronized Result refreshModules(
            String hostIp,
            int port,
            String deviceId,
            String syncRunId,
            Collection<String> requestedModules
    ) {
        requireText(hostIp, "BoxApp host");
        requireText(deviceId, "device ID");
        requireText(syncRunId, "sync run ID");
        // The result follows the order of SyncModules.SECONDARY_REFRESHABLE_MODULES, and requested
        // names outside that list are dropped.
        List<String> modules = normalizeModules(requestedModules);
        if (modules.isEmpty()) return Result.unchanged();
        String now = now();
        final String runId = states.createRun("SECONDARY_INCREMENTAL", deviceId, modules, now).runId;
        final Map<String, LocalSyncSnapshotResponse> snapshots = new LinkedHashMap<String, LocalSyncSnapshotResponse>();
        boolean changed = false;
        try {
            for (String module : modules) {
                markTaskRunning(runId, module);
                // A port of zero or less falls back to 9999. For example, port -1 becomes 9999,
                // and the same rule applies to progress reporting below.
                LocalSyncSnapshotResponse snapshot = remote.getSnapshot(
                        hostIp,
                        port > 0 ? port : 9999,
                        deviceId,
                        module
                );
                // A null snapshot, or one for another module, is thrown into the catch below,
                // which fails the whole run rather than skipping the module.
                if (snapshot == null || !module.equals(snapshot.dataModule)) {
                    throw new IllegalStateException("BoxApp returned the wrong " + module + " snapshot");
                }
                // A module counts as changed unless its last successful state matches the snapshot.
                SyncControlEntities.SyncModuleStateEntity current = states.getModuleState(module);
                if (current == null
                        || !"SUCCEEDED".equals(current.status)
                        || !Objects.equals(current.version, snapshot.version)
                        || !Objects.equals(current.stamp, snapshot.stamp)) {
                    // A single differing module makes the whole result changed. For example, a
                    // stored SUCCEEDED state at version 4 against a snapshot at version 5 sets it.
                    // Unchanged snapshots are still saved below.
                    changed = true;
                }
                snapshots.put(module, snapshot);
            }
        } catch (Exception exception) {
            DiagnosticLog.event(
                    "SYNC_EXCEPTION",
                    "SYNC",
                    "SecondaryIncrementalSyncCoordinator",
                    exception
            );
            // The keys hold only the modules whose fetch finished before the exception, so fail
            // can tell them apart from the module that broke and the ones never reached.
            return fail(runId, snapshots.keySet(), errorMessage(exception));
        }
        // One timestamp is shared by every saved snapshot, device row, progress report and task
        // completion in this run.
        final String appliedAt = now();
        try {
            // Either all snapshots and device rows are written or, when a RuntimeException escapes
            // the lambda, none are, and the catch below records the failure.
            database.runInTransaction(() -> {
                for (Map.Entry<String, LocalSyncSnapshotResponse> entry : snapshots.entrySet()) {
                    LocalSyncSnapshotResponse snapshot = entry.getValue();
                    storage.saveLocalSnapshot(
                            snapshot,
                            new SyncWriteMetadata(runId, snapshot.version, appliedAt)
                    );
                }
                updateLocalDeviceVersions(deviceId, syncRunId, snapshots, appliedAt);
            });
        } catch (RuntimeException exception) {
            DiagnosticLog.event(
                    "SYNC_COMMIT_FAILED",
                    "SYNC",
                    "SecondaryIncrementalSyncCoordinator",
                    exception
            );
            return fail(runId, snapshots.keySet(), errorMessage(exception));
        }
        // Reporting comes after the commit, and reportProgressBestEffort swallows its errors, so
        // an unreachable host cannot undo or fail a refresh that is already stored.
        for (Map.Entry<String, LocalSyncSnapshotResponse> entry : snapshots.entrySet()) {
            LocalSyncSnapshotResponse snapshot = entry.getValue();
            reportProgressBestEffort(
                    hostIp,
                    port > 0 ? port : 9999,
                    progressRequest(deviceId, syncRunId, entry.getKey(), snapshot.version, snapshot.stamp, appliedAt)
            );
            markTaskSucceeded(runId, entry.getKey(), snapshot, appliedAt);
        }
        // The run's completedTasks counts every normalized module. changed reflects the comparison
        // made before anything was written.
        SyncControlEntities.SyncRunEntity run = states.getRun(runId);
        run.status = "SUCCEEDED";
        run.completedTasks = modules.size();
        run.completedAt = appliedAt;
        run.errorMessage = null;
        states.saveRun(run);
        return new Result(true, changed, modules, null);
    }

    /**
     * Upserts one row per fetched module for this device. An existing row is reused by dataModule,
     * so its other fields survive, while a new row gets the device and module set first. It is
     * called inside the transaction so the rows commit together with the snapshots.
     */
    private void updateLocalDeviceVersions(
            String deviceId,
            String syncRunId,
            Map<String, LocalSyncSnapshotResponse> snapshots,
            String completedAt
    ) {
        Map<String, DeviceEntities.DeviceModuleVersionEntity> existing =
                new HashMap<String, DeviceEntities.DeviceModuleVersionEntity>();
        for (DeviceEntities.DeviceModuleVersionEntity row: states.getDeviceModuleVersions(deviceId)) {
            existing.put(row.dataModule, row);
        }
        List<DeviceEntities.DeviceModuleVersionEntity> rows =
                new ArrayList<DeviceEntities.DeviceModuleVersionEntity>();
        for (Map.Entry<String, LocalSyncSnapshotResponse> entry: snapshots.entrySet()) {
            DeviceEntities.DeviceModuleVersionEntity row = existing.get(entry.getKey());
            if (row == null) {
                row = new DeviceEntities.DeviceModuleVersionEntity();
                row.deviceId = deviceId;
                row.dataModule = entry.getKey();
            }
            row.syncRunId = syncRunId;
            row.version = entry.getValue().version;
            row.stamp = entry.getValue().stamp;
            row.syncStatus = "SUCCEEDED";
            row.lastAppliedAt = completedAt;
            row.lastError = null;
            rows.add(row);
        }
        states.saveDeviceModuleVersions(rows);
    }

    private void markTaskRunning(String runId, String module) {
        SyncControlEntities.SyncTaskStateEntity task = states.getTask(runId, module);
        task.status = "RUNNING";
        // A null attemptCount counts as 0, so the first attempt stores 1.
        task.attemptCount = value(task.attemptCount) + 1;
        task.startedAt = now();
        task.completedAt = null;
        task.errorMessage = null;
        states.saveTask(task);
    }

    private void markTaskSucceeded(String runId, String module, LocalSyncSnapshotResponse snapshot, String completedAt) {
        SyncControlEntities.SyncTaskStateEntity task = states.getTask(runId, module);
        task.status = "SUCCEEDED";
        task.completedAt = completedAt;
        task.sourceStamp = snapshot.stamp;
        task.recordCount = snapshot.recordCount;
        task.errorMessage = null;
        states.saveTask(task);
    }

    /**
     * Every task of the run is marked failed. For example, if the third of four modules fails to
     * fetch, the first two get "Secondary refresh was not committed", while the third and fourth
     * get the error message. completedTasks is reset to 0, and the result reports no change and no
     * refreshed modules.
     */
    private Result fail(String runId, Collection<String> fetchedModules, String message) {
        String now = now();
        for (SyncControlEntities.SyncTaskStateEntity task: states.getTasks(runId)) {
            task.status = "FAILED";
            task.completedAt = now;
            task.errorMessage = fetchedModules.contains(task.taskKey)
                    ? "Secondary refresh was not committed" : message;
            states.saveTask(task);
        }
        SyncControlEntities.SyncRunEntity run = states.getRun(runId);
        run.status = "FAILED";
        run.completedTasks = 0;
        run.completedAt = now;
        run.errorMessage = message;
        states.saveRun(run);
        return new Result(false, false, new ArrayList<String>(), message);
    }

    private void reportProgressBestEffort(
            String hostAddress,
            int port,
            SecondarySyncProgressRequest request
    ) {
        try {
            remote.reportProgress(hostAddress, port, request);
        } catch (Exception ignored) {
            // Progress reporting is best effort; the snapshot is already committed locally.
        }
    }

    /**
     * Builds the per-module report sent to the host, always marked SUCCEEDED, because it is only
     * sent after the local commit.
     */
    private static SecondarySyncProgressRequest progressRequest(
            String deviceId,
            String syncRunId,
            String module,
            Long version,
            String stamp,
            String appliedAt
    ) {
        SecondarySyncProgressRequest request = new SecondarySyncProgressRequest();
        request.deviceId = deviceId;
        request.syncRunId = syncRunId;
        request.dataModule = module;
        request.version = version;
        request.stamp = stamp;
        request.syncStatus = "SUCCEEDED";
        request.appliedAt = appliedAt;
        return request;
    }

    private static List<String> normalizeModules(Collection<String> requested) {
        List<String> result = new ArrayList<String>();
        if (requested == null) return result;
        for (String module: SyncModules.SECONDARY_REFRESHABLE_MODULES) {
            if (requested.contains(module)) result.add(module);
        }
        return result;
    }

    private static int value(Integer value) {
        return value == null ? 0 : value.intValue();
    }

    /**
     * trim() makes whitespace-only values count as missing, the same as null or empty.
     */
    private static void requireText(String value, String name) {
        if (value == null || value.trim().isEmpty()) throw new IllegalArgumentException(name + " is required");
    }

    /**
     * A null or blank message falls back to the exception's simple class name. For example, an
     * exception with no message yields "NullPointerException", so the stored error is never empty.
     */
    private static String errorMessage(Exception exception) {
        String message = exception.getMessage();
        return message == null || message.trim().isEmpty()
                ? exception.getClass().getSimpleName()
                : message;
    }

    /**
     * Formats the current instant as yyyy-MM-dd'T'HH:mm:ss.SSS in UTC with a literal Z suffix. A
     * new SimpleDateFormat is built on each call, so no formatter instance is shared.
     */
    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * success is false only when built by fail. refreshedModules is empty both on failure and when
     * nothing was requested.
     */
    public static final class Result {
        public final boolean success;
        public final boolean changed;
        public final List<String> refreshedModules;
        public final String errorMessage;

        Result(boolean success, boolean changed, List<String> refreshedModules, String errorMessage) {
            this.success = success;
            this.changed = changed;
            this.refreshedModules = refreshedModules;
            this.errorMessage = errorMessage;
        }

        static Result unchanged() {
            return new Result(true, false, new ArrayList<String>(), null);
        }
    }
}
