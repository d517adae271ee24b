/*
 * Records sync runs, their per-task rows, per-module state and per-device sync state through one
 * SyncStateDao, mostly by passing calls straight to it. createRun builds a RUNNING run with a
 * fresh UUID and one PENDING task per key, in list order, and hands both to the DAO. It returns
 * the run so callers can look it up later by runId. Later task updates go through saveTask, which
 * also writes a diagnostic event when a task is saved as FAILED. The find methods ask the DAO for
 * the latest incomplete, successful or any run of a type; the overloads without deviceId are fixed
 * to INITIAL.
 */
package com.mirafen.pos.sync.persistence;

import android.content.Context;

import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.sync.persistence.dao.SyncStateDao;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities.DeviceModuleVersionEntity;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities.DeviceSyncStateEntity;
import com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncModuleStateEntity;
import com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncRunEntity;
import com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncTaskStateEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Repository for the app's sync lifecycle and recovery state. */
public class SyncStateRepository {
    /**
     * These are the values stored in SyncRunEntity.syncType.
     * SyncStorageRepository.resetRegisteredDeviceSync deletes a device's SECONDARY_INITIAL runs by
     * this constant.
     */
    public static final String TYPE_INITIAL = "INITIAL";
    public static final String TYPE_INCREMENTAL = "INCREMENTAL";
    public static final String TYPE_SECONDARY_INITIAL = "SECONDARY_INITIAL";
    public static final String TYPE_SECONDARY_INCREMENTAL = "SECONDARY_INCREMENTAL";
    private final SyncStateDao dao;

    /**
     * Takes its DAO from the app database singleton. The other constructor accepts any DAO
     * directly.
     */
    public SyncStateRepository(Context context) {
        this(BoxAppDatabase.getInstance(context).syncStateDao());
    }

    public SyncStateRepository(SyncStateDao dao) {
        this.dao = dao;
    }

    /**
     * tasks must not be null, and an empty list gives a run with totalTasks 0 and no task rows.
     * The caller supplies now as a string, so this method never reads the clock.
     */
    public SyncRunEntity createRun(String syncType, String deviceId, List<String> tasks, String now) {
        SyncRunEntity run = new SyncRunEntity();
        // A random UUID gives each call its own run id, which is then copied into every task row
        // so tasks can be found with getTasks(runId).
        run.runId = UUID.randomUUID().toString();
        run.syncType = syncType;
        run.status = "RUNNING";
        run.deviceId = deviceId;
        run.startedAt = now;
        run.totalTasks = tasks.size();
        run.completedTasks = 0;
        List<SyncTaskStateEntity> taskRows = new ArrayList<>();
        // displayOrder records the list position: three keys get orders 0, 1 and 2. Every task
        // starts PENDING with attemptCount 0.
        for (int i = 0; i < tasks.size(); i++) {
            SyncTaskStateEntity task = new SyncTaskStateEntity();
            task.runId = run.runId;
            task.taskKey = tasks.get(i);
            task.displayOrder = i;
            task.status = "PENDING";
            task.attemptCount = 0;
            taskRows.add(task);
        }
        dao.createRun(run, taskRows);
        return run;
    }

    /**
     * These overloads query INITIAL runs without filtering by device.
     */
    public SyncRunEntity findIncompleteInitialRun() { return dao.findLatestIncompleteRun(TYPE_INITIAL); }
    public SyncRunEntity findIncompleteInitialRun(String deviceId) {
        return dao.findLatestIncompleteRun(TYPE_INITIAL, deviceId);
    }
    public SyncRunEntity findSuccessfulInitialRun() { return dao.findLatestSuccessfulRun(TYPE_INITIAL); }
    public SyncRunEntity findSuccessfulInitialRun(String deviceId) {
        return dao.findLatestSuccessfulRun(TYPE_INITIAL, deviceId);
    }
    public SyncRunEntity findLatestInitialRun() { return dao.findLatestRun(TYPE_INITIAL); }
    public SyncRunEntity findLatestInitialRun(String deviceId) {
        return dao.findLatestRun(TYPE_INITIAL, deviceId);
    }
    public SyncRunEntity findIncompleteRun(String syncType, String deviceId) {
        return dao.findLatestIncompleteRun(syncType, deviceId);
    }
    public SyncRunEntity findSuccessfulRun(String syncType, String deviceId) {
        return dao.findLatestSuccessfulRun(syncType, deviceId);
    }
    public SyncRunEntity findLatestRun(String syncType, String deviceId) {
        return dao.findLatestRun(syncType, deviceId);
    }
    public List<SyncTaskStateEntity> getTasks(String runId) { return dao.getTasks(runId); }
    public SyncRunEntity getRun(String runId) { return dao.getRun(runId); }
    public SyncTaskStateEntity getTask(String runId, String taskKey) { return dao.getTask(runId, taskKey); }
    public SyncModuleStateEntity getModuleState(String module) { return dao.getModuleState(module); }
    public List<SyncModuleStateEntity> getModuleStates() { return dao.getModuleStates(); }
    public void saveModuleState(SyncModuleStateEntity state) { dao.upsertModuleState(state); }
    public void saveRun(SyncRunEntity run) { dao.upsertRun(run); }

    /**
     * The status match is exact and case-sensitive. The event is logged before the write, so a
     * FAILED task is logged even if the upsert then throws.
     */
    public void saveTask(SyncTaskStateEntity task) {
        if ("FAILED".equals(task.status)) {
            DiagnosticLog.event("SYNC_FAILED", "SYNC",
                    "run=" + task.runId + " module=" + task.taskKey + " attempt=" + task.attemptCount,
                    null);
        }
        // The task is wrapped in a one-element list because the DAO upsert takes a list.
        List<SyncTaskStateEntity> rows = new ArrayList<>();
        rows.add(task);
        dao.upsertTasks(rows);
    }

    public void saveDeviceSyncState(DeviceSyncStateEntity state) {
        dao.upsertDeviceSyncState(state);
    }

    public void saveDeviceModuleVersions(List<DeviceModuleVersionEntity> rows) {
        dao.upsertDeviceModuleVersions(rows);
    }

    public DeviceSyncStateEntity getDeviceSyncState(String deviceId) {
        return dao.getDeviceSyncState(deviceId);
    }

    public List<DeviceModuleVersionEntity> getDeviceModuleVersions(String deviceId) {
        return dao.getDeviceModuleVersions(deviceId);
    }
}
