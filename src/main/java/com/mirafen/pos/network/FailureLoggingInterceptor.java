/*
 * Times each call as it passes through the chain and reports the method, encoded path, HTTP
 * status, API code and elapsed milliseconds to DiagnosticLog.http under the given area. A thrown
 * IOException or RuntimeException is logged with status 0 and no API code, then rethrown
 * unchanged.
 */
package com.mirafen.pos.network;

import com.mirafen.pos.diagnostics.DiagnosticLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each HTTP request's status, API code, duration and failure to the diagnostic log. */
public final class FailureLoggingInterceptor implements Interceptor {
    private final String area;

    public FailureLoggingInterceptor(String area) { this.area = area; }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // nanoTime is monotonic, so wall-clock changes cannot produce negative durations.
        long started = System.nanoTime();
        try {
            Response response = chain.proceed(request);
            Integer apiCode = ApiOutcome.code(response);
            log(request, response.code(), apiCode, started, null);
            return response;
        } catch (IOException | RuntimeException error) {
            log(request, 0, null, started, error);
            throw error;
        }
    }

    /**
     * The duration is measured when log runs, so it includes chain.proceed and, on success,
     * ApiOutcome.code.
     */
    private void log(Request request, int status, Integer apiCode, long started,
                     Throwable error) {
        DiagnosticLog.http(area, request.method(),
                request.url().encodedPath(), status, apiCode,
                TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - started),
                error);
    }
}
