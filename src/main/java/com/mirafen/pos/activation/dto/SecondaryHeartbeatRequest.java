/*
 * Heartbeat body for a secondary device, carrying only its identifier.
 */
package com.mirafen.pos.activation.dto;

public class SecondaryHeartbeatRequest {
    public String deviceId;

    public SecondaryHeartbeatRequest(String deviceId) {
        this.deviceId = deviceId;
    }
}
