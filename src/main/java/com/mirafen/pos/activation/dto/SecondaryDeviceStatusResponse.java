/*
 * Reply from the main POS about one secondary device: activation, role, device status, its record,
 * license status and whether it is allowed.
 */
package com.mirafen.pos.activation.dto;

import com.mirafen.pos.network.ApiResponse;

public class SecondaryDeviceStatusResponse extends ApiResponse {
    public Boolean activated;
    public String role;
    public String deviceId;
    public String deviceStatus;
    public DeviceDto device;
    public String licenseStatus;
    public Boolean allowed;
}
