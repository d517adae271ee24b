/*
 * Login body that pairs the device identifier with its code.
 */
package com.mirafen.pos.activation.dto;

public class LoginBoxAppRequest {
    public String deviceId;
    public String code;

    public LoginBoxAppRequest(String deviceId, String code) {
        this.deviceId = deviceId;
        this.code = code;
    }
}
