/*
 * Holds one device record from the activation endpoints. The JSON converter fills the public
 * fields, and matches() compares a record with the local device.
 */
package com.mirafen.pos.activation.dto;

public class DeviceDto {
    public Long id;
    public Long storeLicenseId;
    public Long storeId;
    public String code;
    public String databaseCode;
    public String deviceType;
    public String startDate;
    public String endDate;
    public String deviceDisplayCode;
    public String deviceId;
    public Integer graceDays;
    public String deviceName;
    public String stationNumber;
    public String registeredAt;
    public String lastHeartbeatTime;
    public Integer boxAppEnabled;
    public String status;
    public Integer isActive;

    public String localBoundTime;
    public String localStartDate;
    public String localEndDate;
    public String localBeatTime;

    /**
     * Compares by deviceId only. A null argument never matches, and neither does a record whose
     * deviceId is null.
     */
    public boolean matches(String localDeviceId) {
        return localDeviceId != null && localDeviceId.equals(deviceId);
    }
}
