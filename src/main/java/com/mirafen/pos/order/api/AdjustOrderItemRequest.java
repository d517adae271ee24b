/*
 * Gson-bound request body for adjusting one order line, picked by client line id, with an item
 * discount (type and value or template) or a unit price override, plus acting staff, device and
 * expected revision.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class AdjustOrderItemRequest {
    @SerializedName("request_id")
    public String requestId;
    public String adjustedByStaffId;
    public String adjustedByStaffName;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("client_line_id")
    public String clientLineId;
    @SerializedName("item_discount_type")
    public String itemDiscountType;
    @SerializedName("item_discount_value")
    public BigDecimal itemDiscountValue;
    @SerializedName("item_discount_template_id")
    public Long itemDiscountTemplateId;
    @SerializedName("price_override_unit_price")
    public BigDecimal priceOverrideUnitPrice;
    @SerializedName("expected_revision")
    public Long expectedRevision;
}
