/*
 * Retries a request once with a fresh terminal token when the server rejects the token in its
 * "token" header; requests sent without that header pass through untouched.
 */
package com.mirafen.pos.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Re-authenticates once when the terminal token is rejected as unauthorized. */
public final class EnterpriseTokenRefreshInterceptor implements Interceptor {
    private static final long PEEK_BYTES = 512;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String headerToken = request.header("token");
        Response response = chain.proceed(request);
        if (headerToken == null || headerToken.isEmpty()) return response;
        // Only a 200 reply needs its body checked, because a 401 status counts on its own. Just
        // the first 512 bytes are peeked, so a code appearing after them is not seen. The retried
        // response is returned whatever its outcome.
        String body = response.code() == 200 ? response.peekBody(PEEK_BYTES).string() : null;
        if (!EnterpriseTokenRefresher.isUnauthorized(response.code(), body)) return response;
        String replacement = EnterpriseTokenRefresher.refresh(headerToken);
        if (replacement == null || replacement.equals(headerToken)) return response;
        response.close();
        return chain.proceed(request.newBuilder().header("token", replacement).build());
    }
}
