/*
 * Reads and writes sync bookkeeping: per-device sync state, per-device module versions, per-module
 * state, and sync runs with their task rows. The findLatest methods come in pairs, one scoped to a
 * device and one to a device plus a data module, and return the newest run, the newest successful
 * run or the newest incomplete run. createRun is the only default method and fixes the write order
 * for a new run.
 */
package com.mirafen.pos.sync.persistence.dao;

import com.mirafen.pos.sync.persistence.entity.DeviceEntities;
import com.mirafen.pos.sync.persistence.entity.SyncControlEntities;

import java.util.List;

public interface SyncStateDao {
    DeviceEntities.DeviceSyncStateEntity getDeviceSyncState(String deviceId);

    List<DeviceEntities.DeviceModuleVersionEntity> getDeviceModuleVersions(String deviceId);

    SyncControlEntities.SyncModuleStateEntity getModuleState(String dataModule);

    List<SyncControlEntities.SyncModuleStateEntity> getModuleStates();

    SyncControlEntities.SyncRunEntity getRun(String runId);

    List<SyncControlEntities.SyncTaskStateEntity> getTasks(String runId);

    SyncControlEntities.SyncTaskStateEntity getTask(String runId, String dataModule);

    SyncControlEntities.SyncRunEntity findLatestRun(String deviceId);

    SyncControlEntities.SyncRunEntity findLatestSuccessfulRun(String deviceId);

    SyncControlEntities.SyncRunEntity findLatestIncompleteRun(String deviceId);

    SyncControlEntities.SyncRunEntity findLatestRun(String deviceId, String dataModule);

    SyncControlEntities.SyncRunEntity findLatestSuccessfulRun(String deviceId, String dataModule);

    SyncControlEntities.SyncRunEntity findLatestIncompleteRun(String deviceId, String dataModule);

    void deleteDeviceModuleVersions(String deviceId);

    void insertDeviceSyncStatesIfMissing(List<DeviceEntities.DeviceSyncStateEntity> entities);

    void upsertDeviceSyncState(DeviceEntities.DeviceSyncStateEntity entity);

    void upsertDeviceModuleVersions(List<DeviceEntities.DeviceModuleVersionEntity> entities);

    void upsertModuleState(SyncControlEntities.SyncModuleStateEntity entity);

    void upsertRun(SyncControlEntities.SyncRunEntity entity);

    void upsertTasks(List<SyncControlEntities.SyncTaskStateEntity> entities);

    void deleteSyncRuns(String deviceId, String dataModule);

    /**
     * The run row is written before its task rows, which are later found through getTasks(runId).
     * An empty task list still writes the run.
     */
    default void createRun(SyncControlEntities.SyncRunEntity run, List<SyncControlEntities.SyncTaskStateEntity> tasks) {
        upsertRun(run);
        upsertTasks(tasks);
    }
}
