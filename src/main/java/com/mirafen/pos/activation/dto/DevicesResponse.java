/*
 * Response wrapper for the device list, with a lookup of the local device's entry.
 */
package com.mirafen.pos.activation.dto;

import com.mirafen.pos.network.ApiResponse;

import java.util.List;

public class DevicesResponse extends ApiResponse {
    public List<DeviceDto> data;

    /**
     * Scans in order and returns the first non-null entry whose deviceId equals the argument. A
     * null list, a null argument or no match gives null.
     */
    public DeviceDto findDevice(String localDeviceId) {
        if (data == null || localDeviceId == null) {
            return null;
        }

        for (DeviceDto device : data) {
            if (device != null && device.matches(localDeviceId)) {
                return device;
            }
        }

        return null;
    }
}
