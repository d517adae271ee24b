/*
 * Gson-bound request body that switches an order's service type, recording request id, acting
 * staff, device and the expected order revision.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

public class ChangeServiceTypeRequest {
    @SerializedName("request_id")
    public String requestId;
    @SerializedName("service_type")
    public String serviceType;
    public String changedByStaffId;
    public String changedByStaffName;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("expected_revision")
    public Long expectedRevision;
}
