/*
 * Runs the read calls synchronously and turns replies into validated data or exceptions. Each
 * reply goes through body, which falls back to parsing the error body so API codes on non-2xx
 * replies stay visible, then check, which rejects unsuccessful HTTP or API results, then identity
 * checks against the requested order. Order ids must be canonical UUID text before any request is
 * sent.
 */
package com.mirafen.pos.order.sync;

import com.google.gson.Gson;
import com.mirafen.pos.network.ApiException;
import com.mirafen.pos.network.ApiResponse;
import com.mirafen.pos.network.EnterpriseApiClient;

import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public final class EnterpriseOrderReadRepository {
    private final EnterpriseOrderReadApi api;
    private final Gson gson = new Gson();

    public EnterpriseOrderReadRepository() {
        this(EnterpriseApiClient.orderReads());
    }

    public EnterpriseOrderReadRepository(EnterpriseOrderReadApi api) {
        this.api = api;
    }

    public EnterpriseOrderReadResponse.Data getOrder(String token, String orderId) throws Exception {
        requireId(orderId);
        return read(api.getOrder(token, orderId), orderId);
    }

    public EnterpriseOrderReadResponse.Data getAuthoritative(String token, String orderId) throws Exception {
        requireId(orderId);
        return read(api.getAuthoritative(token, orderId), orderId);
    }

    public List<EnterpriseOrderExceptionsResponse.Entry> getExceptions(String token, String orderId,
            String orderNo) throws Exception {
        // Blank values become null so that parameter is left out; at least one of the two must
        // remain.
        String id = nonblank(orderId), no = nonblank(orderNo);
        if (id == null && no == null) throw new IllegalArgumentException("order_id or order_no is required");
        if (id != null) requireId(id);
        Response<EnterpriseOrderExceptionsResponse> response = api.getExceptions(token, id, no).execute();
        EnterpriseOrderExceptionsResponse body = body(response, EnterpriseOrderExceptionsResponse.class);
        check(response, body);
        if (body.data == null) throw invalid(response.code());
        return body.data;
    }

    private EnterpriseOrderReadResponse.Data read(Call<EnterpriseOrderReadResponse> call, String expected)
            throws Exception {
        Response<EnterpriseOrderReadResponse> response = call.execute();
        EnterpriseOrderReadResponse body = body(response, EnterpriseOrderReadResponse.class);
        // API code 41012 with found false for the requested id is returned as a not-found result,
        // but only if the HTTP status is not 401, 403 or 5xx, so auth and server failures still
        // throw through check.
        if (body != null && Integer.valueOf(41012).equals(body.code) && response.code() != 401
                && response.code() != 403 && response.code() < 500 && body.data != null
                && Boolean.FALSE.equals(body.data.found) && expected.equals(body.data.orderId)) {
            return body.data;
        }
        check(response, body);
        // A found result must echo the requested id and carry a snapshot that is neither missing
        // nor JSON null.
        if (body.data == null || !Boolean.TRUE.equals(body.data.found) || !expected.equals(body.data.orderId)
                || body.data.authoritativeSnapshot == null || body.data.authoritativeSnapshot.isJsonNull())
            throw invalid(response.code());
        return body.data;
    }

    private <T extends ApiResponse> T body(Response<T> response, Class<T> type) {
        if (response.body() != null) return response.body();
        // The error body is closed on every path; unreadable or unparseable content yields null,
        // which check treats as unconfirmed.
        try (ResponseBody error = response.errorBody()) {
            return error == null ? null : gson.fromJson(error.string(), type);
        } catch (Exception ignored) { return null; }
    }

    private static void check(Response<?> response, ApiResponse body) throws ApiException {
        if (!response.isSuccessful() || body == null || !body.isSuccessful())
            throw new ApiException("Enterprise order read", response.code(),
                    body == null ? null : body.code, "Request was not confirmed");
    }

    private static ApiException invalid(int http) {
        return new ApiException("Enterprise order read", http, 200, "Invalid response identity or data");
    }

    private static String nonblank(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static void requireId(String value) {
        // The round trip to canonical text rejects loose forms fromString accepts: 1-2-3-4-5
        // prints as 00000001-0002-0003-0004-000000000005 and fails the comparison; case
        // differences pass.
        if (value == null || !UUID.fromString(value).toString().equalsIgnoreCase(value)) {
            throw new IllegalArgumentException("Invalid order_id");
        }
    }
}
