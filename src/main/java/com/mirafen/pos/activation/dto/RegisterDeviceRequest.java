/*
 * Registration body sent to the enterprise server for a POS device.
 */
package com.mirafen.pos.activation.dto;

public class RegisterDeviceRequest {
    public String code;
    public String deviceId;
    public String deviceName;
    public String deviceType;
    public Integer boxAppEnabled;

    /**
     * deviceType is fixed to "pos", and the boolean flag is stored as 1 or 0 to fit the integer
     * field the server expects.
     */
    public RegisterDeviceRequest(String code, String deviceId, String deviceName, boolean boxAppEnabled) {
        this.code = code;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = "pos";
        this.boxAppEnabled = boxAppEnabled ? 1 : 0;
    }
}
