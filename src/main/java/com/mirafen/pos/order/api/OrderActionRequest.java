/*
 * Base request body for order actions. It carries the request id, acting staff, device and
 * expected revision inherited by the payment, tax exemption and kitchen action requests, plus
 * optional manager approval, void, recall and delayed-send fields.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

public class OrderActionRequest {
    @SerializedName("request_id")
    public String requestId;
    @SerializedName("staff_id")
    public String staffId;
    @SerializedName("staff_name")
    public String staffName;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("expected_revision")
    public Long expectedRevision;
    @SerializedName("manager_approval_token")
    public String managerApprovalToken;
    @SerializedName("void_reason")
    public String voidReason;
    @SerializedName("void_by_staff_id")
    public String voidByStaffId;
    @SerializedName("void_by_staff_name")
    public String voidByStaffName;
    @SerializedName("recall_reason")
    public String recallReason;
    /**
     * Kept as a raw string, so Gson does no date or time parsing for it.
     */
    @SerializedName("delay_send_at")
    public String delaySendAt;
}
