/*
 * Uploads one order snapshot and classifies the reply. push logs the attempt, executes the call
 * synchronously, takes the parsed body or the parsed error body, and passes both to interpret,
 * which returns an accepted result or throws an OrderUploadException whose flags separate
 * rejection, retry and sign-in. For STALE_ORDER_SNAPSHOT or ORDER_SNAPSHOT_CONFLICT, when a read
 * repository is present, push appends a summary of the server's copy and recorded exception before
 * rethrowing.
 */
package com.mirafen.pos.order.sync;

import com.google.gson.Gson;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.network.EnterpriseApiClient;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class EnterpriseOrderRepository implements EnterpriseOrderRemote {
    private final EnterpriseOrderApiService api;
    private final Gson gson;
    private final EnterpriseOrderReadRepository reads;

    public EnterpriseOrderRepository() {
        this(EnterpriseApiClient.orders(), new Gson(), new EnterpriseOrderReadRepository());
    }

    /**
     * Without a read repository, conflicts are rethrown with no diagnostics attached.
     */
    EnterpriseOrderRepository(EnterpriseOrderApiService api, Gson gson) {
        this(api, gson, null);
    }

    EnterpriseOrderRepository(EnterpriseOrderApiService api, Gson gson, EnterpriseOrderReadRepository reads) {
        this.api = api;
        this.gson = gson;
        this.reads = reads;
    }

    @Override
    public PushResult push(String enterpriseToken, EnterpriseOrderSyncRequest request) throws Exception {
        DiagnosticLog.upload("ORDER_UPLOAD_ATTEMPT", "order=" + request.orderId
                + " order_no=" + request.order.get("order_no").getAsString()
                + " revision=" + request.revision);
        Response<EnterpriseOrderSyncResponse> response = api.syncOrder(enterpriseToken, request.order).execute();
        EnterpriseOrderSyncResponse body = response.body();
        if (body == null) body = parse(response.errorBody());
        PushResult result;
        try {
            result = interpret(response.code(), body, request);
        } catch (OrderUploadException e) {
            // The rethrow sets only the first flag, the one interpret sets for rejections, so a
            // conflict never carries the retry flag whatever interpret chose.
            if (reads != null
                    && ("STALE_ORDER_SNAPSHOT".equals(e.errorCode) || "ORDER_SNAPSHOT_CONFLICT".equals(e.errorCode))) {
                String diagnostics = OrderConflictDiagnostics.collect(reads, enterpriseToken, request);
                throw new OrderUploadException(e.getMessage() + "; " + diagnostics,
                        true, false, false, e.errorCode);
            }
            throw e;
        }
        DiagnosticLog.upload("ORDER_UPLOAD_ACCEPTED", "order=" + request.orderId
                + " order_no=" + body.data.orderNo
                + " revision=" + request.revision
                + " http=" + response.code() + " code=" + body.code
                + " operation=" + body.data.operation);
        return result;
    }

    static PushResult interpret(int httpStatus, EnterpriseOrderSyncResponse body,
                                EnterpriseOrderSyncRequest request) throws OrderUploadException {
        // With no parsed body or code, the HTTP status stands in as the API code; an empty 503
        // gives apiCode 503.
        int apiCode = body == null || body.code == null ? httpStatus : body.code;
        if (httpStatus == 401 || httpStatus == 403 || apiCode == 401 || apiCode == 403) {
            throw new OrderUploadException("Enterprise sign-in required", false, false, true);
        }
        EnterpriseOrderSyncResponse.Data data = body == null ? null : body.data;
        // Acceptance needs 2xx, API code 200, status ACCEPTED, the same order id and order_no, and
        // one of the three known operations; anything else falls through to an exception.
        boolean accepted = httpStatus >= 200 && httpStatus < 300
                && apiCode == 200 && data != null && "ACCEPTED".equals(data.status)
                && request.orderId.equals(data.orderId)
                && request.order.get("order_no").getAsString().equals(data.orderNo)
                && ("CREATED".equals(data.operation) || "UPDATED".equals(data.operation)
                || "UNCHANGED".equals(data.operation));
        if (accepted) {
            return PushResult.accepted(request.revision);
        }
        boolean rejected = (apiCode >= 41001 && apiCode <= 41011);
        boolean serverRetry = apiCode == 51001 || apiCode == 51002;
        boolean escalated = data != null && ("NEEDS_SUPPORT".equals(data.exceptionStatus)
                || (data.failureCount != null && data.failureCount >= 3)
                || Boolean.FALSE.equals(data.retryable));
        String errorCode = data == null ? null : data.errorCode;
        // Only codes of 1 to 80 upper-case letters or underscores appear in the message; the raw
        // errorCode is still passed on separately.
        String shownCode = errorCode != null && errorCode.matches("[A-Z_]{1,80}")
                ? errorCode : "UNCONFIRMED_RESPONSE";
        // The first flag covers API codes 41001 to 41011, escalated failures, and 4xx except 408
        // and 429; the second covers 51001, 51002, any 5xx, and a 2xx with API code 200 that
        // failed identity checks. An empty 429 sets neither; an empty 503 sets only the second.
        throw new OrderUploadException("Enterprise order upload: " + shownCode + " (code " + apiCode + ")",
                rejected || escalated || (httpStatus >= 400 && httpStatus < 500
                        && httpStatus != 408 && httpStatus != 429), serverRetry || httpStatus >= 500
                || (apiCode >= 500 && apiCode < 600) || (apiCode == 200
                        && httpStatus >= 200 && httpStatus < 300), false, errorCode);
    }

    private EnterpriseOrderSyncResponse parse(ResponseBody errorBody) {
        if (errorBody == null) return null;
        // A body that is not valid JSON gives null, which interpret treats like a missing body.
        try (ResponseBody ignored = errorBody) {
            return gson.fromJson(errorBody.string(), EnterpriseOrderSyncResponse.class);
        } catch (Exception e) {
            return null;
        }
    }
}
