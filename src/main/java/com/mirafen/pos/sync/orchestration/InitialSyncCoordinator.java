/*
 * Runs the first full download of catalog, device and settings data for one POS device as a
 * resumable run of keyed tasks, and reports progress as snapshots. runOrResume reuses a finished
 * run, resumes an incomplete one or creates a new one through SyncStateRepository. It then runs
 * each unfinished task by fetching from the InitialSyncRemoteSource and writing through
 * SyncStorageRepository. Task, run, module and device states are saved after each step, so a later
 * call repeats only the tasks that have not succeeded. Both public methods are synchronized, so
 * one coordinator instance never works through two calls at the same time.
 */
package com.mirafen.pos.sync.orchestration;

import android.content.Context;

import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.activation.dto.DevicesResponse;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.pricing.validation.CatalogDataQualityMonitor;
import com.mirafen.pos.sync.dto.DataVersionResponse;
import com.mirafen.pos.sync.persistence.SyncModules;
import com.mirafen.pos.sync.persistence.SyncStateRepository;
import com.mirafen.pos.sync.persistence.SyncStorageRepository;
import com.mirafen.pos.sync.persistence.SyncWriteMetadata;
import com.mirafen.pos.sync.persistence.entity.DataVersionEntity;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities.DeviceModuleVersionEntity;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities.DeviceSyncStateEntity;
import com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncModuleStateEntity;
import com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncRunEntity;
import com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncTaskStateEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class InitialSyncCoordinator {
    /**
     * Called synchronously on the thread running runOrResume while the coordinator's lock is held:
     * at the start, before and after each task, and with the final result.
     */
    public interface ProgressListener {
        void onProgress(InitialSyncSnapshot snapshot);
    }

    private final InitialSyncRemoteSource remoteSource;
    private final SyncStorageRepository storage;
    private final SyncStateRepository states;
    private final CatalogDataQualityMonitor dataQualityMonitor;

    /**
     * Uses the database singleton for the context and the Enterprise-backed remote source.
     */
    public InitialSyncCoordinator(Context context) {
        this(BoxAppDatabase.getInstance(context), new EnterpriseInitialSyncRemoteSource());
    }

    /**
     * Accepts any InitialSyncRemoteSource, so the fetch side can be replaced while all state still
     * goes to the given database.
     */
    public InitialSyncCoordinator(BoxAppDatabase database,
                                  InitialSyncRemoteSource remoteSource) {
        this.remoteSource = remoteSource;
        this.storage = new SyncStorageRepository(database);
        this.states = new SyncStateRepository(database.syncStateDao());
        this.dataQualityMonitor = new CatalogDataQualityMonitor(database.syncDataDao());
    }

    /**
     * Blank token or device ID throws IllegalArgumentException; exceptions from a task are caught
     * and end as a FAILED snapshot instead of being thrown.
     */
    public synchronized InitialSyncSnapshot runOrResume(String token, String posDeviceId,
                                                        ProgressListener listener) {
        requireText(token, "Enterprise token");
        requireText(posDeviceId, "device ID");

        SyncRunEntity run = states.findSuccessfulInitialRun(posDeviceId);
        // A successful run is reused only when its task count matches the current task list;
        // otherwise the method goes on to resume or create a run.
        if (run != null && run.totalTasks == SyncModules.INITIAL_SYNC_TASKS.size()) {
            InitialSyncSnapshot snapshot = snapshot(run);
            notifyProgress(listener, snapshot);
            return snapshot;
        }

        run = states.findIncompleteInitialRun(posDeviceId);
        // A new run is created when no run is incomplete, or when the incomplete run was planned
        // for a different number of tasks, so a stale task list is not resumed.
        if (run == null
                || run.totalTasks != SyncModules.INITIAL_SYNC_TASKS.size()) {
            run = states.createRun("INITIAL", posDeviceId,
                    SyncModules.INITIAL_SYNC_TASKS, now());
        } else {
            // Resuming clears the earlier outcome before any task runs, so anything reading the
            // run sees it as in progress.
            run.status = "RUNNING";
            run.errorMessage = null;
            run.completedAt = null;
            states.saveRun(run);
        }
        // The device row is marked not ready for the whole run, even when some tasks already
        // succeeded in an earlier call.
        updateDeviceState(posDeviceId, "RUNNING", false, null);
        notifyProgress(listener, snapshot(run));

        // Versions stored by an earlier run are used until the data_versions task refreshes them.
        Map<String, Long> versions = loadVersions();
        String firstFailure = null;
        for (SyncTaskStateEntity task : states.getTasks(run.runId)) {
            // Only tasks not yet SUCCEEDED run, so a resumed run retries failed or never-started
            // tasks and leaves earlier successes untouched.
            if ("SUCCEEDED".equals(task.status)) continue;
            task.status = "RUNNING";
            // A null count is treated as 0, so the first attempt records 1.
            task.attemptCount = value(task.attemptCount) + 1;
            task.startedAt = now();
            task.completedAt = null;
            task.errorMessage = null;
            states.saveTask(task);
            // Reloads the run from storage so listeners see the last saved counts, not this local
            // copy.
            notifyProgress(listener, snapshot(states.getRun(run.runId)));
            try {
                executeTask(task.taskKey, token, posDeviceId, run.runId, versions);
                // After data_versions succeeds the map is reloaded, so tasks that come later in
                // getTasks order are written with the new versions; tasks before it keep the old
                // ones.
                if ("data_versions".equals(task.taskKey)) {
                    versions = loadVersions();
                }
                SyncModuleStateEntity moduleState = states.getModuleState(task.taskKey);
                task.status = "SUCCEEDED";
                task.completedAt = now();
                // Stamp and record count are copied from this task key's module state row, or left
                // null when no such row exists.
                task.sourceStamp = moduleState == null ? null : moduleState.stamp;
                task.recordCount = moduleState == null ? null : moduleState.recordCount;
                task.errorMessage = null;
            } catch (Exception ex) {
                DiagnosticLog.event(
                        "SYNC_EXCEPTION", "SYNC", "InitialSyncCoordinator", ex);
                String failure = errorMessage(ex);
                // The module state row is marked FAILED as well, and created if absent; its stamp
                // and version are left as they were.
                recordModuleFailure(task.taskKey, run.runId, failure);
                task.status = "FAILED";
                task.completedAt = now();
                task.errorMessage = failure;
                if (firstFailure == null) {
                    firstFailure = failure;
                }
            }
            states.saveTask(task);
            run = states.getRun(run.runId);
            // Recounted from the stored tasks instead of incremented, so successes from earlier
            // calls count too; for example, 8 of 10 done before, 2 retried and 1 succeeding gives
            // 9.
            run.completedTasks = countSucceeded(run.runId);
            states.saveRun(run);
            notifyProgress(listener, snapshot(run));
        }

        run = states.getRun(run.runId);
        run.completedTasks = countSucceeded(run.runId);
        // Success requires every task to be SUCCEEDED; a single failure leaves the status FAILED
        // and initialSyncComplete false.
        boolean completed = run.completedTasks == run.totalTasks;
        run.status = completed ? "SUCCEEDED" : "FAILED";
        run.completedAt = now();
        // Takes this call's first failure first, then any stored task error.
        run.errorMessage = completed ? null
                : firstErrorOrStored(run.runId, firstFailure);
        states.saveRun(run);
        // Module version rows are written for every task in the run, whether it succeeded or not.
        reconcileDeviceVersions(posDeviceId, run.runId, versions, run.completedAt);
        updateDeviceState(posDeviceId, run.status, completed,
                completed ? null : run.errorMessage);
        // The data quality check runs only after a fully successful run.
        if (completed) {
            dataQualityMonitor.validateAndLogDeviceLocal(
                    "initial sync " + run.runId);
        }
        InitialSyncSnapshot snapshot = snapshot(run);
        notifyProgress(listener, snapshot);
        return snapshot;
    }

    /**
     * Read-only: reports the device's latest initial run, or an all-PENDING plan when there is
     * none.
     */
    public synchronized InitialSyncSnapshot getStatus(String posDeviceId) {
        requireText(posDeviceId, "device ID");
        SyncRunEntity run = states.findLatestInitialRun(posDeviceId);
        return run == null ? pendingSnapshot() : snapshot(run);
    }

    private void executeTask(String module, String token, String posDeviceId,
                             String runId, Map<String, Long> versions) throws Exception {
        // versions.get returns null for a module with no stored version, and the metadata then
        // carries no version.
        SyncWriteMetadata metadata = new SyncWriteMetadata(
                runId, versions.get(module), now());
        switch (module) {
            case "data_versions":
                DataVersionResponse dataVersions = remoteSource.getDataVersions(token);
                storage.saveDataVersions(dataVersions, metadata);
                break;
            case "store_profile":
                storage.saveStoreProfile(remoteSource.getStoreProfile(token), metadata);
                break;
            case "devices":
                DevicesResponse devices = remoteSource.getDevices(token);
                // A device list without this device ID fails the devices task before anything is
                // saved.
                if (devices.findDevice(posDeviceId) == null) {
                    throw new IllegalStateException(
                            "Enterprise device list does not contain this BoxApp");
                }
                storage.saveDevices(devices, metadata);
                break;
            case "product":
                storage.saveProducts(remoteSource.getProducts(token, ""), metadata);
                break;
            case "category":
                storage.saveCategories(remoteSource.getCategories(token), metadata);
                break;
            case "menu":
                storage.saveMenus(remoteSource.getMenus(token), metadata);
                break;
            case "modifier":
                storage.saveModifiers(remoteSource.getModifiers(token), metadata);
                break;
            case "table":
                storage.saveTables(remoteSource.getTables(token), metadata);
                break;
            case "user":
                storage.saveUsers(remoteSource.getUsers(token), metadata);
                break;
            case "pos_settings":
                storage.savePosSettings(remoteSource.getPosSettings(token), metadata);
                break;
            case "tax_settings":
                storage.saveTaxSettings(remoteSource.getTaxSettings(token), metadata);
                break;
            // A task key in the plan that has no case here fails that task on every attempt.
            default:
                throw new IllegalArgumentException(
                        "Unknown initial sync task: " + module);
        }
    }

    /**
     * Keys are task keys converted from each stored data module name; when two rows map to the
     * same key, the later row wins.
     */
    private Map<String, Long> loadVersions() {
        Map<String, Long> versions = new HashMap<>();
        for (DataVersionEntity version : storage.getStoredDataVersions()) {
            versions.put(SyncModules.fromDataModule(version.dataModule),
                    version.version);
        }
        return versions;
    }

    /**
     * Copies each task's outcome into per-device module version rows, merged with the rows already
     * stored for the device.
     */
    private void reconcileDeviceVersions(String posDeviceId, String runId,
                                         Map<String, Long> versions,
                                         String completedAt) {
        DeviceSyncStateEntity deviceState = states.getDeviceSyncState(posDeviceId);
        // Nothing is written when the device has no sync state.
        if (deviceState == null) return;
        Map<String, DeviceModuleVersionEntity> existing = new HashMap<>();
        for (DeviceModuleVersionEntity version
                : states.getDeviceModuleVersions(posDeviceId)) {
            existing.put(version.dataModule, version);
        }
        List<DeviceModuleVersionEntity> updated = new ArrayList<>();
        SyncRunEntity run = states.getRun(runId);
        if (run == null) return;
        for (SyncTaskStateEntity task : states.getTasks(run.runId)) {
            DeviceModuleVersionEntity version = existing.get(task.taskKey);
            // A task with no stored row gets a new one, keyed by device and task key.
            if (version == null) {
                version = new DeviceModuleVersionEntity();
                version.deviceId = posDeviceId;
                version.dataModule = task.taskKey;
            }
            if ("SUCCEEDED".equals(task.status)) {
                SyncModuleStateEntity moduleState =
                        states.getModuleState(task.taskKey);
                // The version comes from the data_versions map when it holds the key (even if the
                // value is null), then from the module state's version, and otherwise stays as it
                // was.
                version.version = versions.containsKey(task.taskKey)
                        ? versions.get(task.taskKey)
                        : moduleState == null ? version.version
                        : moduleState.version;
                version.stamp = moduleState == null ? version.stamp : moduleState.stamp;
                version.syncStatus = "SUCCEEDED";
                version.lastAppliedAt = completedAt;
                version.lastError = null;
            } else if ("FAILED".equals(task.status)) {
                version.syncStatus = "FAILED";
                version.lastError = task.errorMessage;
            }
            // Tasks that are neither SUCCEEDED nor FAILED are still saved, either unchanged or as
            // new rows with no version.
            updated.add(version);
        }
        // All rows are saved in a single call after the loop.
        states.saveDeviceModuleVersions(updated);
    }

    private void updateDeviceState(String posDeviceId, String status,
                                   boolean ready, String error) {
        DeviceSyncStateEntity state = states.getDeviceSyncState(posDeviceId);
        // Skipped without any error when the device has no sync state row.
        if (state == null) return;
        state.syncStatus = status;
        state.initialSyncComplete = ready;
        state.lastSyncAttemptAt = now();
        // The completion time moves forward only on success; now() is called again, so it can
        // differ from the attempt time by a few milliseconds.
        if (ready) state.lastSyncCompletedAt = now();
        // A null error clears any earlier one.
        state.lastSyncError = error;
        states.saveDeviceSyncState(state);
    }

    private void recordModuleFailure(String module, String runId, String error) {
        SyncModuleStateEntity state = states.getModuleState(module);
        // The row is created on the first failure, so the error is recorded even for a module that
        // has never synced.
        if (state == null) {
            state = new SyncModuleStateEntity();
            state.dataModule = module;
        }
        state.status = "FAILED";
        state.lastRunId = runId;
        state.lastAttemptAt = now();
        state.lastError = error;
        states.saveModuleState(state);
    }

    private InitialSyncSnapshot snapshot(SyncRunEntity run) {
        InitialSyncSnapshot snapshot = new InitialSyncSnapshot();
        snapshot.runId = run.runId;
        snapshot.status = run.status;
        // Null counts from storage become 0 in the snapshot.
        snapshot.totalTasks = value(run.totalTasks);
        snapshot.completedTasks = value(run.completedTasks);
        snapshot.errorMessage = run.errorMessage;
        for (SyncTaskStateEntity task : states.getTasks(run.runId)) {
            InitialSyncSnapshot.Task item = new InitialSyncSnapshot.Task();
            item.taskKey = task.taskKey;
            item.status = task.status;
            item.attemptCount = value(task.attemptCount);
            item.startedAt = task.startedAt;
            item.completedAt = task.completedAt;
            item.sourceStamp = task.sourceStamp;
            item.recordCount = task.recordCount;
            item.errorMessage = task.errorMessage;
            snapshot.tasks.add(item);
        }
        return snapshot;
    }

    /**
     * Has no run ID, lists every planned task as PENDING and reports zero completed.
     */
    private InitialSyncSnapshot pendingSnapshot() {
        InitialSyncSnapshot snapshot = new InitialSyncSnapshot();
        snapshot.status = "PENDING";
        snapshot.totalTasks = SyncModules.INITIAL_SYNC_TASKS.size();
        for (String task : SyncModules.INITIAL_SYNC_TASKS) {
            InitialSyncSnapshot.Task item = new InitialSyncSnapshot.Task();
            item.taskKey = task;
            item.status = "PENDING";
            snapshot.tasks.add(item);
        }
        return snapshot;
    }

    private int countSucceeded(String runId) {
        int count = 0;
        for (SyncTaskStateEntity task : states.getTasks(runId)) {
            if ("SUCCEEDED".equals(task.status)) count++;
        }
        return count;
    }

    /**
     * Returns this call's first failure, otherwise the first stored FAILED task message, otherwise
     * a generic message.
     */
    private String firstErrorOrStored(String runId, String firstFailure) {
        if (firstFailure != null) return firstFailure;
        for (SyncTaskStateEntity task : states.getTasks(runId)) {
            if ("FAILED".equals(task.status) && task.errorMessage != null) {
                return task.errorMessage;
            }
        }
        return "Initial synchronization is incomplete";
    }

    private void notifyProgress(ProgressListener listener,
                                InitialSyncSnapshot snapshot) {
        if (listener == null) return;
        try {
            listener.onProgress(snapshot);
        } catch (RuntimeException ex) {
            // Listener failures must never change the synchronization result.
        }
    }

    /**
     * Maps a null Integer from storage to 0.
     */
    private static int value(Integer value) {
        return value == null ? 0 : value;
    }

    /**
     * Blank means null, empty or only whitespace.
     */
    private static void requireText(String value, String label) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(label + " is required");
        }
    }

    /**
     * Falls back to the simple class name when the message is null or blank; for example, a
     * NullPointerException with no message yields "NullPointerException".
     */
    private static String errorMessage(Exception ex) {
        String message = ex.getMessage();
        return message == null || message.trim().isEmpty()
                ? ex.getClass().getSimpleName() : message;
    }

    /**
     * Produces a UTC timestamp with milliseconds and a literal Z; SimpleDateFormat instances hold
     * mutable state, so a new one is built on each call.
     */
    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
