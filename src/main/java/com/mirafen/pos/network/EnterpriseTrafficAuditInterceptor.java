/*
 * Times each enterprise call and reports either its response or its failure to the audit recorder,
 * rethrowing failures unchanged. As the last application interceptor added, it sees every attempt
 * separately, including the retry made after a token refresh.
 */
package com.mirafen.pos.network;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Records HTTP outcomes of enterprise calls, including timing and failures. */
final class EnterpriseTrafficAuditInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Date requestedAt = new Date();
        long started = System.nanoTime();
        try {
            Response response = chain.proceed(request);
            EnterpriseTrafficAuditRecorder.recordHttpResponse(
                    request, response, requestedAt, new Date(), elapsedMillis(started));
            return response;
        } catch (IOException | RuntimeException thrown) {
            EnterpriseTrafficAuditRecorder.recordHttpFailure(
                    request, thrown, requestedAt, new Date(), elapsedMillis(started));
            throw thrown;
        }
    }

    private static long elapsedMillis(long started) {
        // The duration comes from the monotonic nanosecond clock, clamped at zero. The Date values
        // only mark the wall-clock start and end.
        return TimeUnit.NANOSECONDS.toMillis(Math.max(0, System.nanoTime() - started));
    }
}
