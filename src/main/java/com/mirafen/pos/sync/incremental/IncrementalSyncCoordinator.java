/*
 * Runs incremental syncs that re-download and store selected data modules, triggered either by a
 * version check or by a pushed MQTT invalidation. Both public entry points fetch the remote
 * data-version snapshot and plan it against local module state. They then pass a module set to
 * refreshModules, which records a sync run with one task per module, fetches and saves each module
 * through executeModule, and marks failures on the module state. The snapshot is saved as the new
 * version index only after a fully successful run, and a data-quality check runs whenever any
 * module changed. The public methods are synchronized, so runs on one instance never overlap.
 */
package com.mirafen.pos.sync.incremental;

import android.content.Context;

import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.activation.dto.DevicesResponse;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.pricing.validation.CatalogDataQualityMonitor;
import com.mirafen.pos.sync.dto.DataVersionResponse;
import com.mirafen.pos.sync.orchestration.EnterpriseInitialSyncRemoteSource;
import com.mirafen.pos.sync.orchestration.InitialSyncRemoteSource;
import com.mirafen.pos.sync.persistence.SyncStateRepository;
import com.mirafen.pos.sync.persistence.SyncStorageRepository;
import com.mirafen.pos.sync.persistence.SyncWriteMetadata;
import com.mirafen.pos.sync.persistence.entity.SyncControlEntities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Refreshes only the data families identified by MQTT invalidations or by a
 * changed enterprise data-version snapshot.
 */
public final class IncrementalSyncCoordinator {

    private final InitialSyncRemoteSource remote;
    private final SyncStorageRepository storage;
    private final SyncStateRepository states;
    private final DataVersionReconciler reconciler;
    private final CatalogDataQualityMonitor dataQualityMonitor;

    public IncrementalSyncCoordinator(Context context) {
        // Uses the shared app database with the enterprise remote source; the other constructor
        // lets callers supply both.
        this(BoxAppDatabase.getInstance(context), new EnterpriseInitialSyncRemoteSource());
    }

    public IncrementalSyncCoordinator(BoxAppDatabase database,
                                      InitialSyncRemoteSource remote) {
        this.remote = remote;
        // Storage, run state and the quality monitor are all built over the same database passed
        // in here.
        this.storage = new SyncStorageRepository(database);
        this.states = new SyncStateRepository(database.syncStateDao());
        this.reconciler = new DataVersionReconciler();
        this.dataQualityMonitor = new CatalogDataQualityMonitor(database.syncDataDao());
    }

    /**
     * Fetches the enterprise data-version snapshot and refreshes the modules
     * whose versions changed, plus the always-reconciled modules.
     */
    public synchronized Result reconcileVersions(String enterpriseToken,
                                                 String deviceId) {
        // A missing token or device ID throws IllegalArgumentException here, before the try, so it
        // reaches the caller instead of becoming a failed Result.
        requireText(enterpriseToken, "Enterprise token");
        requireText(deviceId, "device ID");

        try {
            DataVersionResponse remoteVersions = remote.getDataVersions(enterpriseToken);
            DataVersionReconciler.Plan plan = reconciler.plan(
                    remoteVersions, states.getModuleStates());
            Set<String> modulesToRefresh = reconciliationRefreshModules(plan);
            Result refresh = refreshModules(
                    enterpriseToken, deviceId, modulesToRefresh,
                    plan.remoteVersions);
            // The snapshot is stored only when every module succeeded; after a partial failure the
            // previously stored snapshot is left as it was.
            if (refresh.success) {
                storage.saveDataVersions(
                        remoteVersions,
                        new SyncWriteMetadata(refresh.runId, null, now()));
                if (refresh.changed) {
                    dataQualityMonitor.validateAndLogDeviceLocal(
                            "version reconciliation " + refresh.runId);
                }
            }
            return refresh;
        } catch (Exception error) {
            DiagnosticLog.event(
                    "SYNC_EXCEPTION",
                    "SYNC",
                    "IncrementalSyncCoordinator",
                    error);
            return Result.failed(null, errorMessage(error));
        }
    }

    /**
     * The changed modules of the plan, plus store profile, POS settings and
     * users, which are refreshed on every reconciliation.
     */
    static Set<String> reconciliationRefreshModules(
            DataVersionReconciler.Plan plan) {
        // The LinkedHashSet keeps the plan's order first and ignores duplicates, so pos_settings
        // or user already in the plan are refreshed only once; an up-to-date plan still yields
        // these three modules.
        Set<String> modules = new LinkedHashSet<>(
                plan.modulesToRefresh);
        modules.add("store_profile");
        modules.add("pos_settings");
        modules.add("user");
        return modules;
    }

    public synchronized Result refreshInvalidation(String enterpriseToken,
                                                   String deviceId,
                                                   SyncInvalidation invalidation) {
        requireText(enterpriseToken, "Enterprise token");
        requireText(deviceId, "device ID");
        // Null invalidations and unrecognised events (empty module set) return unchanged without
        // any network call or recorded run.
        if (invalidation == null || !invalidation.requiresRefresh()) {
            return Result.unchanged();
        }

        // If the lookup below fails, this empty map stays, so each module is written with a null
        // version in its metadata.
        Map<String, Long> remoteVersions = Collections.emptyMap();
        DataVersionResponse remoteSnapshot = null;
        try {
            remoteSnapshot = remote.getDataVersions(enterpriseToken);
            DataVersionReconciler.Plan plan = reconciler.plan(
                    remoteSnapshot, states.getModuleStates());
            remoteVersions = plan.remoteVersions;
        } catch (Exception versionLookupFailed) {
            // The modules requested by the MQTT publisher remain authoritative.
            // A version-index miss should not suppress a pushed update.
        }

        Result result = refreshModules(
                enterpriseToken, deviceId, invalidation.modules, remoteVersions);
        // remoteSnapshot is non-null once getDataVersions has returned, even if planning then
        // failed.
        if (result.success && remoteSnapshot != null) {
            try {
                storage.saveDataVersions(
                        remoteSnapshot,
                        new SyncWriteMetadata(result.runId, null, now()));
            } catch (RuntimeException ignored) {
                // Model refresh succeeded; a failed version-index write is ignored.
            }
        }
        if (result.success && result.changed) {
            dataQualityMonitor.validateAndLogDeviceLocal(
                    "MQTT invalidation " + invalidation.event
                            + " " + result.runId);
        }
        return result;
    }

    private Result refreshModules(String enterpriseToken,
                                  String deviceId,
                                  Set<String> requestedModules,
                                  Map<String, Long> remoteVersions) {
        // Unsupported names are dropped silently rather than failing the run; devices, user, table
        // and store_profile are accepted alongside the refreshable modules, and the set's
        // iteration order becomes the execution order.
        List<String> modules = new ArrayList<>();
        for (String module : requestedModules) {
            if (DataVersionReconciler.supportsRefresh(module)
                    || "devices".equals(module)
                    || "user".equals(module)
                    || "table".equals(module)
                    || "store_profile".equals(module)) {
                modules.add(module);
            }
        }
        // Example: an input naming only an unknown module leaves this list empty, so no run is
        // created and the result is unchanged.
        if (modules.isEmpty()) {
            return Result.unchanged();
        }

        // getTask below reads back a task for each module of this run by run ID and module name.
        SyncControlEntities.SyncRunEntity run = states.createRun(
                "INCREMENTAL",
                deviceId,
                modules,
                now());
        List<String> completed = new ArrayList<>();
        String failure = null;

        // Modules run one after another; a failure is recorded and the loop moves on, so later
        // modules are still refreshed.
        for (String module : modules) {
            SyncControlEntities.SyncTaskStateEntity task = states.getTask(run.runId, module);
            task.status = "RUNNING";
            // A null attempt count counts as zero, so the first attempt stores 1.
            task.attemptCount = value(task.attemptCount) + 1;
            task.startedAt = now();
            task.completedAt = null;
            task.errorMessage = null;
            states.saveTask(task);
            try {
                // The per-module version comes from the remote snapshot map; modules absent from
                // it, such as store_profile when the snapshot has no entry, get null.
                executeModule(
                        module,
                        enterpriseToken,
                        deviceId,
                        new SyncWriteMetadata(
                                run.runId,
                                remoteVersions.get(module),
                                now()));
                // Stamp and record count come from the module state as read after the save, or
                // stay null when no state exists.
                SyncControlEntities.SyncModuleStateEntity state = states.getModuleState(module);
                task.status = "SUCCEEDED";
                task.completedAt = now();
                task.sourceStamp = state == null ? null : state.stamp;
                task.recordCount = state == null ? null : state.recordCount;
                completed.add(module);
            } catch (Exception error) {
                DiagnosticLog.event(
                        "SYNC_EXCEPTION",
                        "SYNC",
                        "IncrementalSyncCoordinator",
                        error);
                String message = errorMessage(error);
                task.status = "FAILED";
                task.completedAt = now();
                task.errorMessage = message;
                // The failure is also written to the module's own state, which is created if the
                // module had none.
                recordModuleFailure(module, run.runId, message);
                // Only the first failure message is kept for the run and the Result.
                if (failure == null) {
                    failure = message;
                }
            }
            states.saveTask(task);
        }

        // The run is read back from the state store before updating, rather than reusing the
        // object returned by createRun.
        run = states.getRun(run.runId);
        run.completedTasks = completed.size();
        // Example: three modules with one failure give completedTasks 2, status FAILED, and a
        // Result with success false but changed true.
        run.status = completed.size() == modules.size()
                ? "SUCCEEDED" : "FAILED";
        run.completedAt = now();
        run.errorMessage = failure;
        states.saveRun(run);
        return new Result(
                run.runId,
                "SUCCEEDED".equals(run.status),
                !completed.isEmpty(),
                completed,
                failure);
    }

    private void executeModule(String module,
                               String enterpriseToken,
                               String deviceId,
                               SyncWriteMetadata metadata) throws Exception {
        // Each case fetches one module from the remote source and hands it to storage with the run
        // metadata; any exception propagates to refreshModules, which marks the task failed.
        switch (module) {
            case "store_profile":
                storage.saveStoreProfile(
                        remote.getStoreProfile(enterpriseToken), metadata);
                break;
            case "product":
                storage.saveProducts(
                        remote.getProducts(enterpriseToken, ""), metadata);
                break;
            case "category":
                storage.saveCategories(
                        remote.getCategories(enterpriseToken), metadata);
                break;
            case "menu":
                storage.saveMenus(remote.getMenus(enterpriseToken), metadata);
                break;
            case "modifier":
                storage.saveModifiers(
                        remote.getModifiers(enterpriseToken), metadata);
                break;
            case "pos_settings":
                storage.savePosSettings(
                        remote.getPosSettings(enterpriseToken), metadata);
                break;
            case "table":
                storage.saveTables(remote.getTables(enterpriseToken), metadata);
                break;
            case "user":
                storage.saveUsers(remote.getUsers(enterpriseToken), metadata);
                break;
            case "tax_settings":
                storage.saveTaxSettings(
                        remote.getTaxSettings(enterpriseToken), metadata);
                break;
            case "devices":
                DevicesResponse devices = remote.getDevices(enterpriseToken);
                // The device list is saved only if it still contains this device; otherwise the
                // module fails and nothing is stored for it.
                if (devices.findDevice(deviceId) == null) {
                    throw new IllegalStateException(
                            "Enterprise device list does not contain this BoxApp");
                }
                storage.saveDevices(devices, metadata);
                break;
            default:
                // Every name accepted by the filter in refreshModules has a case above.
                throw new IllegalArgumentException(
                        "Unsupported refresh module: " + module);
        }
    }

    private void recordModuleFailure(String module, String runId, String error) {
        // Only status, last run, attempt time and error are set; a newly created state gets its
        // module name and nothing else.
        SyncControlEntities.SyncModuleStateEntity state = states.getModuleState(module);
        if (state == null) {
            state = new SyncControlEntities.SyncModuleStateEntity();
            state.dataModule = module;
        }
        state.status = "FAILED";
        state.lastRunId = runId;
        state.lastAttemptAt = now();
        state.lastError = error;
        states.saveModuleState(state);
    }

    private static int value(Integer value) {
        return value == null ? 0 : value;
    }

    /**
     * success is true only when every requested module succeeded, and changed when at least one
     * did, so a partial refresh reports success false with changed true.
     */
    public static final class Result {
        public final String runId;
        public final boolean success;
        public final boolean changed;
        public final List<String> refreshedModules;
        public final String errorMessage;

        private Result(String runId,
                       boolean success,
                       boolean changed,
                       List<String> refreshedModules,
                       String errorMessage) {
            this.runId = runId;
            this.success = success;
            this.changed = changed;
            this.refreshedModules = Collections.unmodifiableList(
                    new ArrayList<>(refreshedModules));
            this.errorMessage = errorMessage;
        }

        static Result unchanged() {
            // No run ID and no modules, used when nothing needed refreshing; it still counts as
            // success.
            return new Result(null, true, false, Collections.<String>emptyList(), null);
        }

        /**
         * runId may be null when the failure happened before or outside a recorded run.
         */
        static Result failed(String runId, String errorMessage) {
            return new Result(
                    runId,
                    false,
                    false,
                    Collections.<String>emptyList(),
                    errorMessage);
        }
    }

    private static void requireText(String value, String label) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(label + " is required");
        }
    }

    private static String errorMessage(Exception error) {
        String message = error.getMessage();
        // Falls back to the exception's simple class name when the message is null or blank.
        return message == null || message.trim().isEmpty()
                ? error.getClass().getSimpleName() : message;
    }

    private static String now() {
        // Produces UTC timestamps with milliseconds and a literal Z; a new SimpleDateFormat is
        // built on each call, so no instance of that non-thread-safe class is shared.
        SimpleDateFormat format =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
