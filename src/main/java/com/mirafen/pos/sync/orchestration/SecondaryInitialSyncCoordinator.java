/*
 * Runs or resumes the first full data sync of a secondary POS device against a BoxApp host, one
 * module task at a time, and keeps local run, task, module and device state in step with it.
 * runOrResume returns an existing successful run unchanged, or reopens an incomplete run, or
 * creates a new one. It then fetches, checks and stores a snapshot for each task not yet
 * succeeded, and reports each outcome back to BoxApp. Finally it derives the run result and
 * updates per-device module versions and the device sync row. The two public methods are
 * synchronized on the instance, and every state change is published to an optional listener as an
 * InitialSyncSnapshot.
 */
package com.mirafen.pos.sync.orchestration;

import android.content.Context;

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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SecondaryInitialSyncCoordinator {
    /**
     * Client for BoxApp: fetches per-module snapshots and receives progress reports.
     */
    private final LocalSyncRepository remote;
    private final SyncStorageRepository storage;
    /**
     * Persists the run, task, module and device state that lets an interrupted run resume.
     */
    private final SyncStateRepository states;

    /**
     * Callback for progress; notifyProgress swallows any RuntimeException it throws, so a failing
     * listener cannot abort or change a sync.
     */
    public interface ProgressListener {
        void onProgress(InitialSyncSnapshot snapshot);
    }

    public SecondaryInitialSyncCoordinator(Context context) {
        this(BoxAppDatabase.getInstance(context), new LocalSyncRepository());
    }

    /**
     * Storage and state repositories are both built over the same database instance.
     */
    public SecondaryInitialSyncCoordinator(BoxAppDatabase database, LocalSyncRepository remote) {
        this.remote = remote;
        storage = new SyncStorageRepository(database);
        states = new SyncStateRepository(database.syncStateDao());
    }

    /**
     * Host, device ID and sync run ID must be non-blank or an IllegalArgumentException is thrown
     * before any state changes. syncRunId is the remote run identifier sent in progress reports;
     * it is distinct from the local run.runId created here.
     */
    public synchronized InitialSyncSnapshot runOrResume(String boxappHost, int boxappPort,
                                                        String deviceId, String syncRunId,
                                                        ProgressListener progressListener) {
        requireText(boxappHost, "BoxApp host");
        requireText(deviceId, "device ID");
        requireText(syncRunId, "sync run ID");
        // A zero or negative port falls back to 9999, so passing 0 connects to port 9999.
        int port = boxappPort > 0 ? boxappPort : 9999;
        SyncControlEntities.SyncRunEntity run = states.findSuccessfulRun(
                "SECONDARY_INITIAL", deviceId);
        // A successful run counts only if its task total matches the current INITIAL_SYNC_TASKS
        // size; when the list has changed size, the code goes on to the incomplete run or a new
        // one.
        if (run != null && run.totalTasks == SyncModules.INITIAL_SYNC_TASKS.size()) {
            InitialSyncSnapshot snapshot = snapshot(run);
            notifyProgress(progressListener, snapshot);
            return snapshot;
        }
        run = states.findIncompleteRun("SECONDARY_INITIAL", deviceId);
        // A reopened run keeps its task rows, so tasks that already succeeded are not fetched
        // again.
        if (run != null && run.totalTasks == SyncModules.INITIAL_SYNC_TASKS.size()) {
            run.status = "RUNNING";
            run.errorMessage = null;
            run.completedAt = null;
            states.saveRun(run);
        } else {
            run = states.createRun("SECONDARY_INITIAL", deviceId,
                    SyncModules.INITIAL_SYNC_TASKS, now());
        }
        // Marks the device RUNNING and not initially complete; updateDeviceState does nothing when
        // the device has no sync state row.
        updateDeviceState(deviceId, "RUNNING", false, null);
        notifyProgress(progressListener, snapshot(run));

        String firstError = null;
        // Succeeded tasks are skipped, so a resumed run retries only pending or failed modules, in
        // the order getTasks returns them.
        for (SyncControlEntities.SyncTaskStateEntity task : states.getTasks(run.runId)) {
            if ("SUCCEEDED".equals(task.status)) continue;
            task.status = "RUNNING";
            // A null attempt count is treated as 0, so the first attempt records 1.
            task.attemptCount = value(task.attemptCount) + 1;
            task.startedAt = now();
            task.completedAt = null;
            task.errorMessage = null;
            // Saved and published as RUNNING before the network call, so progress shows which
            // module is in flight.
            states.saveTask(task);
            notifyProgress(progressListener, snapshot(states.getRun(run.runId)));

            // Declared outside the try so a failure after the fetch can still report the
            // snapshot's version and stamp.
            LocalSyncSnapshotResponse snapshot = null;
            try {
                snapshot = remote.getSnapshot(boxappHost, port, deviceId, task.taskKey);
                if (!task.taskKey.equals(snapshot.dataModule)) {
                    throw new IllegalStateException("BoxApp returned the wrong sync module");
                }
                // For the devices module, the snapshot must list this device ID; otherwise the
                // task fails like any other error.
                if ("devices".equals(task.taskKey) && !containsDevice(snapshot.devices, deviceId)) {
                    throw new IllegalStateException("BoxApp device snapshot does not contain this POS");
                }
                String completedAt = now();
                // Local data is written before success is reported; if reportProgress then throws,
                // the catch marks the task FAILED and a later run retries it.
                storage.saveLocalSnapshot(snapshot, new SyncWriteMetadata(run.runId, snapshot.version,
                        completedAt));
                remote.reportProgress(boxappHost, port, progressRequest(deviceId, syncRunId,
                        task.taskKey, snapshot.version, snapshot.stamp,
                        "SUCCEEDED", completedAt, null));
                SyncControlEntities.SyncModuleStateEntity moduleState =
                        states.getModuleState(task.taskKey);
                task.status = "SUCCEEDED";
                task.completedAt = completedAt;
                // Prefers the stored module state written by the save over the raw snapshot
                // values, using the snapshot only when no module state row exists.
                task.sourceStamp = moduleState != null ? moduleState.stamp : snapshot.stamp;
                task.recordCount = moduleState != null ? moduleState.recordCount : snapshot.recordCount;
                task.errorMessage = null;
            } catch (Exception exception) {
                DiagnosticLog.event("SYNC_EXCEPTION", "SYNC",
                        "SecondaryInitialSyncCoordinator", exception);
                String message = errorMessage(exception);
                recordModuleFailure(task.taskKey, run.runId, message);
                reportFailureBestEffort(boxappHost, port, deviceId, syncRunId, task.taskKey,
                        snapshot, message);
                task.status = "FAILED";
                task.completedAt = now();
                task.errorMessage = message;
                // Keeps the first failure of this invocation as the run error.
                if (firstError == null) firstError = message;
            }
            states.saveTask(task);
            // The run is reloaded and its completed count recounted from stored tasks after every
            // task, rather than incremented in memory.
            run = states.getRun(run.runId);
            run.completedTasks = countSucceeded(run.runId);
            states.saveRun(run);
            notifyProgress(progressListener, snapshot(run));
        }

        run = states.getRun(run.runId);
        run.completedTasks = countSucceeded(run.runId);
        // Complete only when every task succeeded; for example, 7 succeeded of 8 gives FAILED with
        // an error message.
        boolean complete = run.completedTasks == run.totalTasks;
        run.status = complete ? "SUCCEEDED" : "FAILED";
        run.completedAt = now();
        run.errorMessage = complete ? null : firstErrorOrStored(run.runId, firstError);
        states.saveRun(run);
        // Per-module device versions are updated with the remote run ID before the device row gets
        // the final status.
        reconcileDeviceVersions(deviceId, run.runId, syncRunId);
        updateDeviceState(deviceId, run.status, complete, complete ? null : run.errorMessage);
        InitialSyncSnapshot snapshot = snapshot(run);
        notifyProgress(progressListener, snapshot);
        return snapshot;
    }

    /**
     * Read-only: returns the latest run's state, or a PENDING placeholder when this device has
     * never run.
     */
    public synchronized InitialSyncSnapshot getStatus(String deviceId) {
        requireText(deviceId, "device ID");
        SyncControlEntities.SyncRunEntity run =
                states.findLatestRun("SECONDARY_INITIAL", deviceId);
        return run == null ? pendingSnapshot() : snapshot(run);
    }

    /**
     * Does nothing without a device sync state row. Existing version rows are keyed by module.
     * Every task's row gets the remote run ID; succeeded tasks copy version, stamp and time from
     * module state, failed tasks keep the last values and record the error, and other statuses
     * change nothing else.
     */
    private void reconcileDeviceVersions(String deviceId, String syncRunId, String remoteRunId) {
        if (states.getDeviceSyncState(deviceId) == null) return;
        Map<String, DeviceEntities.DeviceModuleVersionEntity> existing =
                new HashMap<String, DeviceEntities.DeviceModuleVersionEntity>();
        for (DeviceEntities.DeviceModuleVersionEntity version :
                states.getDeviceModuleVersions(deviceId)) {
            existing.put(version.dataModule, version);
        }
        List<DeviceEntities.DeviceModuleVersionEntity> updated =
                new ArrayList<DeviceEntities.DeviceModuleVersionEntity>();
        for (SyncControlEntities.SyncTaskStateEntity task :
                states.getTasks(syncRunId)) {
            DeviceEntities.DeviceModuleVersionEntity version = existing.get(task.taskKey);
            if (version == null) {
                version = new DeviceEntities.DeviceModuleVersionEntity();
                version.deviceId = deviceId;
                version.dataModule = task.taskKey;
            }
            version.syncRunId = remoteRunId;
            if ("SUCCEEDED".equals(task.status)) {
                SyncControlEntities.SyncModuleStateEntity state =
                        states.getModuleState(task.taskKey);
                version.version = state == null ? version.version : state.version;
                version.stamp = state == null ? version.stamp : state.stamp;
                version.syncStatus = "SUCCEEDED";
                // Without module state, the task's completion time stands in as the applied time.
                version.lastAppliedAt = state == null ? task.completedAt : state.lastCompletedAt;
                version.lastError = null;
            } else if ("FAILED".equals(task.status)) {
                version.syncStatus = "FAILED";
                version.lastError = task.errorMessage;
            }
            updated.add(version);
        }
        states.saveDeviceModuleVersions(updated);
    }

    /**
     * lastSyncCompletedAt is set only when initialComplete is true; the error is overwritten on
     * every call, including with null.
     */
    private void updateDeviceState(String deviceId, String status, boolean initialComplete,
                                   String error) {
        DeviceEntities.DeviceSyncStateEntity state = states.getDeviceSyncState(deviceId);
        if (state == null) return;
        state.syncStatus = status;
        state.initialSyncComplete = initialComplete;
        state.lastSyncAttemptAt = now();
        if (initialComplete) state.lastSyncCompletedAt = now();
        state.lastSyncError = error;
        states.saveDeviceSyncState(state);
    }

    /**
     * Creates the module state row when none exists, so a first-ever failure is still recorded.
     */
    private void recordModuleFailure(String moduleKey, String runId, String error) {
        SyncControlEntities.SyncModuleStateEntity state = states.getModuleState(moduleKey);
        if (state == null) {
            state = new SyncControlEntities.SyncModuleStateEntity();
            state.dataModule = moduleKey;
        }
        state.status = "FAILED";
        state.lastRunId = runId;
        state.lastAttemptAt = now();
        state.lastError = error;
        states.saveModuleState(state);
    }

    /**
     * Copies the run and its current task rows into a fresh DTO; null counts become 0.
     */
    private InitialSyncSnapshot snapshot(SyncControlEntities.SyncRunEntity run) {
        InitialSyncSnapshot result = new InitialSyncSnapshot();
        result.runId = run.runId;
        result.status = run.status;
        result.totalTasks = value(run.totalTasks);
        result.completedTasks = value(run.completedTasks);
        result.errorMessage = run.errorMessage;
        for (SyncControlEntities.SyncTaskStateEntity task : states.getTasks(run.runId)) {
            InitialSyncSnapshot.Task item = new InitialSyncSnapshot.Task();
            item.taskKey = task.taskKey;
            item.status = task.status;
            item.attemptCount = value(task.attemptCount);
            item.startedAt = task.startedAt;
            item.completedAt = task.completedAt;
            item.sourceStamp = task.sourceStamp;
            item.recordCount = task.recordCount;
            item.errorMessage = task.errorMessage;
            result.tasks.add(item);
        }
        return result;
    }

    /**
     * Placeholder with no run ID and 0 completed, listing every initial task as PENDING.
     */
    private InitialSyncSnapshot pendingSnapshot() {
        InitialSyncSnapshot snapshot = new InitialSyncSnapshot();
        snapshot.status = "PENDING";
        snapshot.totalTasks = SyncModules.INITIAL_SYNC_TASKS.size();
        for (String module : SyncModules.INITIAL_SYNC_TASKS) {
            InitialSyncSnapshot.Task task = new InitialSyncSnapshot.Task();
            task.taskKey = module;
            task.status = "PENDING";
            snapshot.tasks.add(task);
        }
        return snapshot;
    }

    private int countSucceeded(String runId) {
        int count = 0;
        for (SyncControlEntities.SyncTaskStateEntity task : states.getTasks(runId)) {
            if ("SUCCEEDED".equals(task.status)) count += 1;
        }
        return count;
    }

    /**
     * Falls back to the first stored failed-task message, which covers a run whose failures come
     * from earlier invocations, then to a generic message.
     */
    private String firstErrorOrStored(String runId, String firstError) {
        if (firstError != null) return firstError;
        for (SyncControlEntities.SyncTaskStateEntity task : states.getTasks(runId)) {
            if ("FAILED".equals(task.status) && task.errorMessage != null) {
                return task.errorMessage;
            }
        }
        return "Secondary initial synchronization is incomplete";
    }

    private void notifyProgress(ProgressListener listener, InitialSyncSnapshot snapshot) {
        if (listener == null) return;
        try {
            listener.onProgress(snapshot);
        } catch (RuntimeException ignored) {
            // Listener failures are ignored.
        }
    }

    /**
     * A null list or null entries never match; matching is exact and case-sensitive on device ID.
     */
    private static boolean containsDevice(List<DeviceEntities.RegisteredDeviceEntity> devices,
                                          String deviceId) {
        if (devices == null) return false;
        for (DeviceEntities.RegisteredDeviceEntity device : devices) {
            if (device != null && deviceId.equals(device.deviceId)) return true;
        }
        return false;
    }

    private static int value(Integer value) {
        return value == null ? 0 : value;
    }

    /**
     * The runId here is the remote sync run ID, not the local run row ID.
     */
    private static SecondarySyncProgressRequest progressRequest(String deviceId, String runId,
                                                               String module, Long version,
                                                               String stamp, String status,
                                                               String appliedAt, String error) {
        SecondarySyncProgressRequest request = new SecondarySyncProgressRequest();
        request.deviceId = deviceId;
        request.syncRunId = runId;
        request.dataModule = module;
        request.version = version;
        request.stamp = stamp;
        request.syncStatus = status;
        request.appliedAt = appliedAt;
        request.errorMessage = error;
        return request;
    }

    /**
     * Version and stamp are sent as null when the failure happened before a snapshot was fetched.
     */
    private void reportFailureBestEffort(String host, int port, String deviceId, String runId,
                                         String module, LocalSyncSnapshotResponse snapshot,
                                         String error) {
        try {
            remote.reportProgress(host, port, progressRequest(deviceId, runId, module,
                    snapshot == null ? null : snapshot.version,
                    snapshot == null ? null : snapshot.stamp,
                    "FAILED", now(), error));
        } catch (Exception ignored) {
            // Reporting is best effort; failures are ignored.
        }
    }

    private static void requireText(String value, String label) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(label + " is required");
        }
    }

    /**
     * Uses the exception's simple class name when its message is null or blank, e.g. a
     * message-less NullPointerException yields "NullPointerException".
     */
    private static String errorMessage(Exception exception) {
        String message = exception.getMessage();
        return message == null || message.trim().isEmpty()
                ? exception.getClass().getSimpleName() : message;
    }

    /**
     * Builds a new formatter on each call because SimpleDateFormat is not thread-safe, and yields
     * a UTC ISO-8601 timestamp with milliseconds and a Z suffix.
     */
    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
