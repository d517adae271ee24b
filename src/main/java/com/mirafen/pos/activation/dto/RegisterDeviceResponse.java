/*
 * Registration reply whose payload is a nested data object; the accessors reach into it without
 * the caller checking data first.
 */
package com.mirafen.pos.activation.dto;

import com.mirafen.pos.network.ApiResponse;

public class RegisterDeviceResponse extends ApiResponse {
    public RegistrationData data;

    /**
     * Each accessor returns null when data is absent instead of throwing, so callers only need to
     * check the value they read.
     */
    public DeviceDto device() {
        return data == null ? null : data.device;
    }

    public String token() {
        return data == null ? null : data.token;
    }

    public String syncRunId() {
        return data == null ? null : data.syncRunId;
    }

    public static class RegistrationData {
        public DeviceDto device;
        public String token;
        public String syncRunId;
    }
}
