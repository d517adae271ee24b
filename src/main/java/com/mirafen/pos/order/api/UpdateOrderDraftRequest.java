/*
 * Carries a draft edit for Gson: device and request IDs, line items reusing
 * CreateOrderRequest.Item (empty by default), and three note fields.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UpdateOrderDraftRequest {
    @SerializedName("device_id") public String deviceId;
    @SerializedName("request_id") public String requestId;
    /**
     * This is Long rather than long, so a request without expected_revision arrives as null rather
     * than 0.
     */
    @SerializedName("expected_revision") public Long expectedRevision;
    public List<CreateOrderRequest.Item> items = new ArrayList<>();
    @SerializedName("order_note") public String orderNote;
    @SerializedName("kitchen_note") public String kitchenNote;
    @SerializedName("delivery_note") public String deliveryNote;
}
