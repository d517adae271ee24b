/*
 * Registration body that a secondary POS sends to the main POS.
 */
package com.mirafen.pos.activation.dto;

import com.mirafen.pos.activation.LocalProtocol;

public class SecondaryRegistrationRequest {
    public String deviceId;
    public String deviceName;
    public String requestedRole;
    public Integer protocolVersion;
    public String appVersion;

    /**
     * Only the device id and name come from the caller. The requested role, the protocol version
     * taken from LocalProtocol.VERSION and the app version string are fixed here.
     */
    public SecondaryRegistrationRequest(String deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.requestedRole = "SECONDARY_POS";
        this.protocolVersion = LocalProtocol.VERSION;
        this.appVersion = "0.0.6";
    }
}
