/*
 * Groups the row types for registered devices, per-device sync state and per-device module
 * versions. SyncDataDao reads and writes RegisteredDeviceEntity rows. SyncStateDao handles the
 * other two types, looked up by deviceId.
 */
package com.mirafen.pos.sync.persistence.entity;

public final class DeviceEntities {
    private DeviceEntities() {
    }

    /**
     * Keyed by the string deviceId that deleteDevicesNotIn and getDevice use; serverId is a
     * separate numeric field.
     */
    public static class RegisteredDeviceEntity {
        public String deviceId;
        public Long serverId;
        public Long storeLicenseId;
        public Long storeId;
        public String deviceName;
        public String deviceType;
        public String code;
        public String startDate;
        public String localStartDate;
        public String endDate;
        public String localEndDate;
        public Integer graceDays;
        public String databaseCode;
        public String status;
        public String stationNumber;
        public Integer boxAppEnabled;
        public Integer isActive;
        public String deviceDisplayCode;
        public String localBeatTime;
        public String lastHeartbeatTime;
        public String registeredAt;
        public String localBoundTime;
    }

    /**
     * Holds one row per device, fetched with getDeviceSyncState(deviceId). It is written either by
     * upsertDeviceSyncState or in bulk by insertDeviceSyncStatesIfMissing.
     */
    public static class DeviceSyncStateEntity {
        public String deviceId;
        public Boolean initialSyncComplete;
        public String syncStatus;
        public String activeSyncRunId;
        public String lastSyncAttemptAt;
        public String lastSyncCompletedAt;
        public String lastSyncError;
    }

    /**
     * getDeviceModuleVersions lists these rows per device, and deleteDeviceModuleVersions clears
     * them per device, so deviceId and dataModule together distinguish rows.
     */
    public static class DeviceModuleVersionEntity {
        public String deviceId;
        public String dataModule;
        public Long version;
        public String stamp;
        public String syncStatus;
        public String lastAppliedAt;
        public String lastError;
        public String syncRunId;
    }
}
