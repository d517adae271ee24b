/*
 * Posts a DayEndQuery's request body to the Enterprise Day End endpoint with the sign-in token in
 * a header and returns the report's data object. Success needs three checks in order: an HTTP 2xx,
 * a parseable JSON object whose code is 200, and a data object holding header and sales_summary.
 * Each failure throws IllegalStateException with its own message.
 */
package com.mirafen.pos.reports;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mirafen.pos.network.EnterpriseTokenRefreshInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Authenticated online request for the Enterprise Day End report. */
public final class DayEndClient {
    private final OkHttpClient http;
    private final String url;

    /**
     * The default client routes calls through the token refresh interceptor, caps the whole call
     * at 40 seconds and does not follow redirects, so a 3xx reply fails as a non-2xx.
     */
    public DayEndClient() {
        this(new OkHttpClient.Builder()
                .addInterceptor(new EnterpriseTokenRefreshInterceptor())
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .callTimeout(40, TimeUnit.SECONDS)
                .followRedirects(false).followSslRedirects(false).build(),
                "https://enterprise.example/enterprise/service/boxapp/v1/reports/day-end");
    }

    /**
     * Lets callers supply their own client and endpoint.
     */
    public DayEndClient(OkHttpClient http, String url) {
        this.http = http;
        this.url = url;
    }

    public JsonObject query(String enterpriseToken, DayEndQuery query) throws IOException {
        // A null or empty token fails before any network call.
        if (enterpriseToken == null || enterpriseToken.isEmpty()) {
            throw new IllegalStateException("BoxApp Enterprise sign-in is required");
        }
        // try-with-resources closes the response on every path, including the throws below.
        try (Response response = http.newCall(new Request.Builder().url(url)
                .header("token", enterpriseToken)
                .post(RequestBody.create(
                        MediaType.parse("application/json"), query.request().toString()))
                .build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException(
                        "Enterprise report request failed (HTTP " + response.code() + ")");
            }
            final JsonObject body;
            try {
                // A null body, non-object JSON and malformed text all surface as one
                // invalid-report error.
                body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                throw new IllegalStateException("Enterprise returned an invalid report");
            }
            if (!body.has("code") || body.get("code").getAsInt() != 200) {
                throw new IllegalStateException(
                        "Enterprise report request rejected (code "
                                + (body.has("code") ? body.get("code").getAsString() : "missing")
                                + ")");
            }
            JsonObject data = body.getAsJsonObject("data");
            // A data object without header or sales_summary is rejected rather than returned
            // partially.
            if (data == null || !data.has("header") || !data.has("sales_summary")) {
                throw new IllegalStateException("Enterprise report is incomplete");
            }
            return data;
        }
    }
}
