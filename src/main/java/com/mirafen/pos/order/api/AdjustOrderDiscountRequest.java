/*
 * Gson-bound request body for changing the whole-order discount by type and value or by template,
 * tagged with acting staff, device and the revision the client expects.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class AdjustOrderDiscountRequest {
    @SerializedName("request_id")
    public String requestId;
    public String adjustedByStaffId;
    public String adjustedByStaffName;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("order_discount_type")
    public String orderDiscountType;
    @SerializedName("order_discount_value")
    public BigDecimal orderDiscountValue;
    @SerializedName("order_discount_template_id")
    public Long orderDiscountTemplateId;
    @SerializedName("expected_revision")
    public Long expectedRevision;
}
