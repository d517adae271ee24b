/*
 * Holds one upload: only the order object is sent, while id and revision serve matching and
 * logging.
 */
package com.mirafen.pos.order.sync;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class EnterpriseOrderSyncRequest {
    @SerializedName("schema_version") public String schemaVersion;
    @SerializedName("order_id") public String orderId;
    public long revision;
    public JsonObject order;
}
