/*
 * Gson model of the upload reply. interpret matches orderId, orderNo, status and operation to
 * decide acceptance, and reads exceptionStatus, failureCount and retryable to decide escalation;
 * errorCode feeds the message and conflict detection.
 */
package com.mirafen.pos.order.sync;

import com.google.gson.annotations.SerializedName;
import com.mirafen.pos.network.ApiResponse;

public class EnterpriseOrderSyncResponse extends ApiResponse {
    public Data data;

    public static class Data {
        @SerializedName("order_id") public String orderId;
        @SerializedName("order_no") public String orderNo;
        public String operation;
        public String status;
        @SerializedName("error_code") public String errorCode;
        public String message;
        public Boolean retryable;
        @SerializedName("failure_count") public Integer failureCount;
        @SerializedName("exception_recorded") public Boolean exceptionRecorded;
        @SerializedName("exception_status") public String exceptionStatus;
    }
}
