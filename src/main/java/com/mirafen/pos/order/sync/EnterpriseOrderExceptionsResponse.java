/*
 * Gson model for the sync-exceptions listing: the inherited envelope plus entries, each describing
 * one recorded upload failure for an order. SerializedName maps fields to snake_case keys;
 * timestamps stay raw strings and are normalized later by OrderConflictDiagnostics, which picks
 * the entry whose order_id matches.
 */
package com.mirafen.pos.order.sync;

import com.google.gson.annotations.SerializedName;
import com.mirafen.pos.network.ApiResponse;

import java.util.List;

public final class EnterpriseOrderExceptionsResponse extends ApiResponse {
    public List<Entry> data;
    public static final class Entry {
        public Long id; @SerializedName("device_id") public String deviceId;
        @SerializedName("store_id") public Long storeId; @SerializedName("schema_version") public String schemaVersion;
        @SerializedName("order_id") public String orderId; @SerializedName("order_no") public String orderNo;
        public Boolean retryable; @SerializedName("failure_count") public Integer failureCount;
        @SerializedName("error_code") public String errorCode;
        @SerializedName("error_message") public String errorMessage;
        @SerializedName("first_failed_at") public String firstFailedAt;
        @SerializedName("last_failed_at") public String lastFailedAt;
        public String status; @SerializedName("resolved_at") public String resolvedAt;
        @SerializedName("failure_key") public String failureKey;
    }
}
