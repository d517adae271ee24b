/*
 * Gson model for one order read: the inherited envelope plus data saying whether the order was
 * found and its identity, update time and summary, with the authoritative snapshot kept as a raw
 * element so a non-object value can be detected.
 */
package com.mirafen.pos.order.sync;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.mirafen.pos.network.ApiResponse;

public final class EnterpriseOrderReadResponse extends ApiResponse {
    public Data data;
    public static final class Data {
        public Boolean found;
        @SerializedName("store_id") public Long storeId;
        @SerializedName("order_id") public String orderId;
        @SerializedName("schema_version") public String schemaVersion;
        @SerializedName("last_updated_at") public String lastUpdatedAt;
        public JsonObject summary;
        @SerializedName("authoritative_snapshot") public JsonElement authoritativeSnapshot;
    }
}
