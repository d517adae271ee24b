/*
 * Gson-bound request body that sets an order's service charge amount, tagged with request id,
 * acting staff, device and the order revision the client expects.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class AdjustServiceChargeRequest {
    @SerializedName("request_id")
    public String requestId;
    public String adjustedByStaffId;
    public String adjustedByStaffName;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("service_charge_amount")
    public BigDecimal serviceChargeAmount;
    @SerializedName("expected_revision")
    public Long expectedRevision;
}
