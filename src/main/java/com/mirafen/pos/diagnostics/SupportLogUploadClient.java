/*
 * Uploads one day's support log for a device by one of two routes. The cloud route first posts the
 * device and date, with a token, to the enterprise endpoint to obtain an upload URL, then streams
 * the log to that URL with PUT. The BoxApp route posts the stream straight to a local BoxApp
 * address. Each public method records an attempt, and on any failure it records an unconfirmed
 * upload with the exception class and rethrows the same exception. Both routes validate their
 * input before any network call and send exactly the declared number of bytes as a one-shot body.
 */
package com.mirafen.pos.diagnostics;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.network.EnterpriseTokenRefreshInterceptor;
import com.mirafen.pos.network.NetworkTraceInterceptor;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

public final class SupportLogUploadClient {
    public static final String LOCAL_PATH = "/support-logs/upload";
    public static final String ENTERPRISE_URL =
            "https://saas.example/enterprise/service/boxapp/v1/logs/upload-url";
    private static final MediaType BINARY = MediaType.parse("application/octet-stream");
    private static final MediaType JSON = MediaType.parse("application/json");
    private final OkHttpClient http;
    private final String enterpriseUrl;

    /**
     * The default client refreshes the enterprise token through an application interceptor and
     * traces traffic at network level. Long read, write and call timeouts allow large logs, and
     * connection failures are not retried. Redirects are not followed, so a 3xx response arrives
     * as an unsuccessful response.
     */
    public SupportLogUploadClient() {
        this(new OkHttpClient.Builder()
                        .addInterceptor(new EnterpriseTokenRefreshInterceptor())
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .addNetworkInterceptor(new NetworkTraceInterceptor(
                                "LOG_UPLOAD_HTTP", true))
                        .readTimeout(5, TimeUnit.MINUTES)
                        .writeTimeout(5, TimeUnit.MINUTES)
                        .callTimeout(6, TimeUnit.MINUTES)
                        .retryOnConnectionFailure(false)
                        .followRedirects(false)
                        .followSslRedirects(false)
                        .build(),
                ENTERPRISE_URL);
    }

    /**
     * Package-private so a caller can supply its own client and URL.
     */
    SupportLogUploadClient(OkHttpClient http, String enterpriseUrl) {
        this.http = http;
        this.enterpriseUrl = enterpriseUrl;
    }

    public void uploadCloud(String token, String deviceId, String date, long size,
                            InputStream body) throws IOException {
        DiagnosticLog.upload(
                "LOG_UPLOAD_ATTEMPT",
                "device=" + deviceId + " date=" + date + " bytes=" + size + " route=S3");
        // Validation failures arrive as IllegalArgumentException, so runtime exceptions are caught
        // as well and logged before being rethrown unchanged.
        try {
            uploadCloudOnce(token, deviceId, date, size, body);
        } catch (IOException | RuntimeException error) {
            DiagnosticLog.upload(
                    "LOG_UPLOAD_UNCONFIRMED",
                    "device=" + deviceId + " date=" + date + " route=S3 error="
                            + error.getClass().getSimpleName());
            throw error;
        }
    }

    private void uploadCloudOnce(String token, String deviceId, String date, long size,
                                 InputStream body) throws IOException {
        validate(deviceId, date, size);
        // A blank token fails here, before any request is sent.
        if (token == null || token.trim().isEmpty())
            throw new IOException("BoxApp sign-in required");
        JsonObject request = new JsonObject();
        request.addProperty("deviceId", deviceId);
        request.addProperty("logDate", date);
        HttpUrl uploadUrl;
        // newBuilder keeps the shared interceptors but tightens the timeouts to 30 seconds for
        // this small JSON exchange.
        try (Response response = http.newBuilder()
                .callTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build().newCall(new Request.Builder()
                        .url(enterpriseUrl)
                        .header("token", token)
                        .post(RequestBody.create(JSON, request.toString()))
                        .build()).execute()) {
            // readJson throws on a body that is not a JSON object, so the response line is logged
            // only for parsable bodies.
            JsonObject envelope = readJson(response);
            DiagnosticLog.upload("LOG_UPLOAD_URL_RESPONSE",
                    "device=" + deviceId + " date=" + date + " http=" + response.code()
                            + " code=" + integer(envelope, "code"));
            // Both HTTP success and an envelope code of 200 are required. integer yields -1 for a
            // missing or non-numeric code.
            if (!response.isSuccessful() || integer(envelope, "code") != 200) {
                throw new IOException("Log URL request rejected (code "
                        + integer(envelope, "code") + ")");
            }
            // A missing data object or field, a wrong type, an unparsable URL (null from
            // HttpUrl.parse), a non-positive expiry or a non-S3 host all end up as the same
            // IOException.
            try {
                JsonObject data = envelope.getAsJsonObject("data");
                uploadUrl = HttpUrl.parse(data.get("uploadUrl").getAsString());
                if (data.get("expiresInSeconds").getAsInt() <= 0 || !isS3Url(uploadUrl))
                    throw new IllegalArgumentException();
            } catch (RuntimeException malformed) {
                throw new IOException("Invalid log upload URL response");
            }
        }
        // The second client keeps the five-minute read and write timeouts but caps the whole PUT
        // at four minutes. The outcome is logged as confirmed or rejected before any failure is
        // thrown.
        try (Response response = http.newBuilder()
                .callTimeout(4, TimeUnit.MINUTES).build().newCall(new Request.Builder()
                        .url(uploadUrl)
                        .put(streamBody(size, body))
                        .build()).execute()) {
            DiagnosticLog.upload(
                    response.isSuccessful() ? "LOG_UPLOAD_CONFIRMED" : "LOG_UPLOAD_REJECTED",
                    "device=" + deviceId + " date=" + date + " bytes=" + size
                            + " route=S3 http=" + response.code());
            if (!response.isSuccessful())
                throw new IOException("S3 log upload failed (HTTP " + response.code() + ")");
        }
    }

    public void uploadViaBoxApp(String boxAppBaseUrl, String deviceId, String date,
                                long size, InputStream body) throws IOException {
        DiagnosticLog.upload(
                "LOG_UPLOAD_ATTEMPT",
                "device=" + deviceId + " date=" + date + " bytes=" + size + " route=BOXAPP");
        try {
            uploadViaBoxAppOnce(boxAppBaseUrl, deviceId, date, size, body);
        } catch (IOException | RuntimeException error) {
            DiagnosticLog.upload(
                    "LOG_UPLOAD_UNCONFIRMED",
                    "device=" + deviceId + " date=" + date + " route=BOXAPP error="
                            + error.getClass().getSimpleName());
            throw error;
        }
    }

    private void uploadViaBoxAppOnce(String boxAppBaseUrl, String deviceId, String date,
                                     long size, InputStream body) throws IOException {
        validate(deviceId, date, size);
        // HttpUrl.parse returns null for unparsable input, so a missing address and a malformed
        // one give the same error.
        HttpUrl base = boxAppBaseUrl == null ? null : HttpUrl.parse(boxAppBaseUrl);
        if (base == null) throw new IOException("BoxApp address unavailable");
        // encodedPath replaces any path in the base, and query(null) drops its query, so only the
        // scheme, host and port are kept. addQueryParameter then encodes the device ID and date.
        HttpUrl target = base.newBuilder()
                .encodedPath(LOCAL_PATH)
                .query(null)
                .addQueryParameter("deviceId", deviceId)
                .addQueryParameter("logDate", date)
                .build();
        try (Response response = http.newCall(new Request.Builder()
                .url(target)
                .post(streamBody(size, body))
                .build()).execute()) {
            JsonObject envelope = readJson(response);
            // Delivery counts as confirmed only with HTTP success, code 200 and a boolean uploaded
            // field that is true. A non-boolean uploaded throws a runtime exception, which the
            // wrapper logs and rethrows.
            if (!response.isSuccessful() || integer(envelope, "code") != 200
                    || !envelope.has("uploaded")
                    || !envelope.get("uploaded").getAsBoolean()) {
                throw new IOException("BoxApp log delivery not confirmed (HTTP "
                        + response.code() + ")");
            }
            DiagnosticLog.upload("LOG_UPLOAD_CONFIRMED",
                    "device=" + deviceId + " date=" + date + " bytes=" + size
                            + " route=BOXAPP http=" + response.code() + " uploaded=true");
        }
    }

    static JsonObject readJson(Response response) throws IOException {
        try {
            // peekBody reads at most 65537 bytes without consuming the response. Decoded text
            // longer than 65536 characters is treated as oversized, and both that case and
            // unparsable or non-object JSON become IOException.
            String text = response.peekBody(65_537).string();
            if (text.length() > 65_536) throw new IllegalArgumentException();
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException malformed) {
            throw new IOException("Invalid log upload response");
        }
    }

    private static int integer(JsonObject json, String field) {
        // A missing field, JSON null or non-numeric value all return -1, which never equals 200.
        try { return json.get(field).getAsInt(); }
        catch (RuntimeException malformed) { return -1; }
    }

    static boolean isS3Url(HttpUrl url) {
        // Requires HTTPS, no user info, port 443 and an S3-style host. For example,
        // bucket.s3.eu-west-1.amazonaws.com matches as the prefix bucket., then s3, the region
        // suffix and amazonaws.com. HttpUrl lowercases hosts, so the lowercase pattern covers
        // mixed-case input.
        return url != null && url.isHttps() && url.username().isEmpty()
                && url.password().isEmpty() && url.port() == 443 && url.host()
                .matches("(?:[a-z0-9.-]+\\.)?s3(?:[.-][a-z0-9-]+)?\\.amazonaws\\.com");
    }

    public static void validate(String deviceId, String date, long size) {
        // Device IDs are 1 to 128 letters, digits, dots, underscores or dashes. Sizes range from 1
        // byte to 256 MiB (268435456 bytes).
        if (deviceId == null || !deviceId.matches("[A-Za-z0-9._-]{1,128}"))
            throw new IllegalArgumentException("Invalid device ID");
        validateDate(date);
        if (size <= 0 || size > 256L * 1024 * 1024)
            throw new IllegalArgumentException("Invalid support log size");
    }

    public static void validateDate(String value) {
        // The pattern fixes the shape, but only the strict parser rejects impossible values such
        // as month 13 or day 32.
        if (value == null || !value.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}"))
            throw new IllegalArgumentException("Invalid log date");
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        parser.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        // The position check ensures the parser consumed the whole string.
        if (parser.parse(value, position) == null || position.getIndex() != value.length())
            throw new IllegalArgumentException("Invalid log date");
    }

    static RequestBody streamBody(long size, InputStream body) {
        return new RequestBody() {
            @Override public MediaType contentType() { return BINARY; }
            // The declared length becomes Content-Length, so the body must supply exactly this
            // many bytes.
            @Override public long contentLength() { return size; }

            @Override public void writeTo(BufferedSink sink) throws IOException {
                byte[] buffer = new byte[32 * 1024];
                long remaining = size;
                while (remaining > 0) {
                    // Each read is capped at what remains, so extra bytes in the stream are never
                    // sent.
                    int read = body.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                    // A stream that ends early raises an error instead of sending fewer bytes than
                    // declared.
                    if (read < 0) throw new EOFException("Support log ended before declared length");
                    sink.write(buffer, 0, read);
                    remaining -= read;
                }
            }

            // The stream can be read only once, so marking the body one-shot stops OkHttp from
            // replaying it.
            @Override public boolean isOneShot() { return true; }
        };
    }
}
