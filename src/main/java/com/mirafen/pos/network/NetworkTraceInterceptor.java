/*
 * Sends JSON records to a sink for each HTTP exchange: request metadata before sending, response
 * metadata after the response headers arrive, and an HTTP_FAILURE record if the chain throws. All
 * records of one exchange share a random exchange id and a trace id. The request carries that
 * trace id unless the instance is in uploads mode. Non-duplex request bodies and every response
 * body are wrapped so their bytes flow through NetworkCapture under ids ending in ":request" and
 * ":response". Sensitive headers are redacted before they are recorded.
 */
package com.mirafen.pos.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.diagnostics.NetworkCapture;

import java.io.IOException;
import java.util.UUID;
import java.util.function.Consumer;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.Okio;

/** Records request and response metadata and captures bodies as they stream. */
public final class NetworkTraceInterceptor implements Interceptor {
    private final String area;
    private final boolean uploads;
    /**
     * Receives every record built here; by default it is DiagnosticLog::record.
     */
    private final Consumer<JsonObject> sink;

    public NetworkTraceInterceptor(String area) { this(area, false); }

    public NetworkTraceInterceptor(String area, boolean uploads) {
        this(area, uploads, DiagnosticLog::record);
    }

    /**
     * The package-private constructor lets another sink stand in for DiagnosticLog.
     */
    NetworkTraceInterceptor(String area, boolean uploads,
                            Consumer<JsonObject> sink) {
        this.area = area; this.uploads = uploads; this.sink = sink;
    }

    /**
     * Headers are read by index, so a repeated header such as two Accept lines becomes two
     * separate entries, in their original order.
     */
    private JsonObject metadata(String exchange, String type, Headers headers,
                                boolean upload) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("capture_id", exchange);
        json.addProperty("area", area);
        json.addProperty("upload_activity", upload);
        JsonArray values = new JsonArray();
        for (int i = 0; i < headers.size(); i++) {
            JsonObject header = new JsonObject();
            header.addProperty("name", headers.name(i));
            header.addProperty("value",
                    headerValue(headers.name(i), headers.value(i)));
            values.add(header);
        }
        json.add("headers", values);
        return json;
    }

    private static String headerValue(String name, String value) {
        // Names are compared ignoring case, so "authorization" is masked as well. Only these four
        // header names are redacted.
        if ("Authorization".equalsIgnoreCase(name)
                || "Proxy-Authorization".equalsIgnoreCase(name)
                || "Cookie".equalsIgnoreCase(name)
                || "Set-Cookie".equalsIgnoreCase(name)) {
            return "<redacted>";
        }
        return value;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String exchange = UUID.randomUUID().toString();
        // uploads mode marks every exchange as upload activity. Otherwise only paths under
        // /support-logs/ are marked.
        boolean upload = uploads
                || request.url().encodedPath().startsWith("/support-logs/");
        String traceId = request.header("X-POS-Trace-ID");
        // A caller's trace id is kept only if it has 1 to 80 letters, digits or hyphens. Anything
        // else, such as an id with spaces, is replaced by a fresh UUID.
        if (traceId == null || !traceId.matches("[A-Za-z0-9-]{1,80}")) {
            traceId = UUID.randomUUID().toString();
        }
        // In uploads mode the header is not added. A generated id is then recorded but never sent,
        // while a valid incoming header still stays on the request.
        if (!uploads) {
            request = request.newBuilder()
                    .header("X-POS-Trace-ID", traceId).build();
        }
        JsonObject requestMetadata = metadata(
                exchange + ":request", "HTTP_REQUEST", request.headers(),
                upload);
        requestMetadata.addProperty("trace_id", traceId);
        requestMetadata.addProperty("exchange_id", exchange);
        requestMetadata.addProperty("method", request.method());
        requestMetadata.addProperty("url", request.url().toString());
        sink.accept(requestMetadata);

        RequestBody body = request.body();
        // Duplex bodies are sent unwrapped, so they have no body capture.
        if (body != null && !body.isDuplex()) {
            request = request.newBuilder()
                    .method(request.method(), new RequestBody() {
                        @Override public MediaType contentType() {
                            return body.contentType();
                        }
                        @Override public long contentLength() throws IOException {
                            return body.contentLength();
                        }
                        @Override public boolean isOneShot() {
                            return body.isOneShot();
                        }
                        // Each writeTo call opens a new capture, so a body written twice by a
                        // retry is captured twice under the same id.
                        @Override public void writeTo(BufferedSink output)
                                throws IOException {
                            NetworkCapture transfer = new NetworkCapture(
                                    exchange + ":request",
                                    String.valueOf(contentType()), upload,
                                    sink);
                            BufferedSink counted = Okio.buffer(
                                    new ForwardingSink(output) {
                                @Override public void write(Buffer source,
                                                            long count)
                                        throws IOException {
                                    // Bytes are copied before forwarding because super.write
                                    // consumes them from source.
                                    Buffer copy = new Buffer();
                                    source.copyTo(copy, 0L, count);
                                    while (copy.size() > 0L) {
                                        // The copy is fed in chunks of at most 12,288 bytes, so a
                                        // 30,000-byte write arrives as 12,288, 12,288 and 5,424.
                                        byte[] part = copy.readByteArray(
                                                Math.min(12_288L,
                                                        copy.size()));
                                        transfer.accept(part, 0, part.length);
                                    }
                                    super.write(source, count);
                                }
                            });
                            try {
                                body.writeTo(counted);
                                counted.flush();
                                // SENT is reported only after the flush succeeds. Any IOException
                                // or RuntimeException closes the capture as failed, with the
                                // error's simple class name, and is rethrown.
                                transfer.finish(true, "SENT");
                            } catch (IOException | RuntimeException error) {
                                transfer.finish(false,
                                        error.getClass().getSimpleName());
                                throw error;
                            }
                        }
                    }).build();
        }

        try {
            // Response metadata is recorded as soon as headers arrive, before any body is read.
            Response response = chain.proceed(request);
            JsonObject responseMetadata = metadata(
                    exchange + ":response", "HTTP_RESPONSE",
                    response.headers(), upload);
            responseMetadata.addProperty("exchange_id", exchange);
            responseMetadata.addProperty("status", response.code());
            responseMetadata.addProperty("trace_id", traceId);
            responseMetadata.addProperty(
                    "protocol", response.protocol().toString());
            responseMetadata.addProperty("message", response.message());
            sink.accept(responseMetadata);

            ResponseBody original = response.body();
            if (original == null) return response;
            // The source is built once, so every source() call returns the same stream. Bytes
            // reach the capture only as the caller reads the body.
            final BufferedSource source = Okio.buffer(Okio.source(
                    new NetworkCapture(exchange + ":response",
                            String.valueOf(original.contentType()), upload,
                            sink)
                            .wrap(original.byteStream(),
                                    original.contentLength())));
            return response.newBuilder().body(new ResponseBody() {
                @Override public MediaType contentType() {
                    return original.contentType();
                }
                @Override public long contentLength() {
                    return original.contentLength();
                }
                @Override public BufferedSource source() {
                    return source;
                }
            }).build();
        } catch (IOException | RuntimeException error) {
            // Recorded for errors from proceed and from the response wrapping alike. The full
            // class name is kept, and the original error is rethrown.
            JsonObject failure = new JsonObject();
            failure.addProperty("type", "HTTP_FAILURE");
            failure.addProperty("exchange_id", exchange);
            failure.addProperty("error_class", error.getClass().getName());
            failure.addProperty("upload_activity", upload);
            sink.accept(failure);
            throw error;
        }
    }
}
