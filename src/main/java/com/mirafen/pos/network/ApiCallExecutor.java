/*
 * Runs a Retrofit call synchronously and either returns its body or throws. A result counts as
 * success only when the HTTP status is 2xx, a body was parsed and that body's code is 200. Any
 * other outcome becomes an ApiException built from the body, or else from the error body parsed
 * with Gson.
 */
package com.mirafen.pos.network;

import com.google.gson.Gson;
import com.mirafen.pos.diagnostics.DiagnosticLog;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/** Executes Retrofit calls and turns responses without a success code into an ApiException. */
public final class ApiCallExecutor {
    private static final Gson GSON = new Gson();

    private ApiCallExecutor() {}

    public static <T extends ApiResponse> T execute(Call<T> call, String operation)
            throws Exception {
        Response<T> response;
        try {
            response = call.execute();
        } catch (IOException | RuntimeException error) {
            // Transport and runtime failures are logged with only the method and encoded path,
            // then rethrown unchanged.
            DiagnosticLog.event("API_CALL_EXCEPTION", "API", call.request().method() + " " + call.request().url().encodedPath(), error);
            throw error;
        }
        T body = response.body();
        if (response.isSuccessful() && body != null && body.isSuccessful()) return body;
        ApiResponse parsed = body != null ? body : parseError(response.errorBody());
        Integer code = parsed == null ? null : parsed.code;
        String message = parsed == null ? response.message() : parsed.msg;
        // A 2xx reply that carries no API code is logged as invalid before the exception is
        // thrown. Example: HTTP 200 with code 500 and msg "x" throws ApiException(operation, 200,
        // 500, "x").
        if (response.isSuccessful() && code == null) {
            DiagnosticLog.event("API_RESPONSE_INVALID", "API", operation, null);
        }
        throw new ApiException(operation, response.code(), code, message);
    }

    private static ApiResponse parseError(ResponseBody error) {
        if (error == null) return null;
        try {
            return GSON.fromJson(error.string(), ApiResponse.class);
        } catch (IOException | RuntimeException ignored) {
            return null;
        }
    }
}
