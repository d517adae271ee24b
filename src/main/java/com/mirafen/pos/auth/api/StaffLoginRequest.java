/*
 * JSON login body. pin is the credential, and the station, device, purpose and permission fields
 * map from snake_case keys.
 */
package com.mirafen.pos.auth.api;

import com.google.gson.annotations.SerializedName;

public class StaffLoginRequest {
    public String pin;
    @SerializedName("station_number") public String stationNumber;
    @SerializedName("device_id") public String deviceId;
    @SerializedName("device_role") public String deviceRole;
    @SerializedName("device_name") public String deviceName;
    public String purpose;
    @SerializedName("required_permission") public String requiredPermission;
}
