/*
 * Records one local HTTP exchange. The constructor logs request metadata with credential headers
 * removed and wraps the request body in a NetworkCapture. session() gives the handler a proxy
 * session that reads through that wrapper, and response() closes the request capture, logs
 * response metadata and wraps the response body, so calls go constructor, session(), then
 * response(). Every record shares one random exchange id, with capture ids ending :request or
 * :response, and carries upload_activity for /support-logs/ paths, the field
 * DiagnosticStore.append reads to keep its upload watermark in place.
 */
package com.mirafen.pos.diagnostics;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/** Wraps NanoHTTPD streams so generated responses, not only posted requests, are archived. */
public final class LocalHttpCapture {
  /**
   * Random per instance, so all records of one request and its response can be joined by it.
   */
  private final String exchange = UUID.randomUUID().toString();
  private final Consumer<JsonObject> sink;
  private final NanoHTTPD.IHTTPSession original;
  private final boolean uploads;
  private final long length;
  private final NetworkCapture request;
  private InputStream input;

  LocalHttpCapture(NanoHTTPD.IHTTPSession session, Consumer<JsonObject> sink) {
    this.sink = sink;
    this.original = session;
    this.uploads = session.getUri().startsWith("/support-logs/");
    long parsed = -1;
    // A missing header counts as 0 and an unparsable one as -1, which is passed to wrap as the
    // expected body length.
    try { parsed = Long.parseLong(session.getHeaders().getOrDefault("content-length", "0")); } catch (NumberFormatException ignored) {
    }
    length = parsed;
    JsonObject started = metadata("HTTP_REQUEST", ":request");
    started.addProperty("peer", session.getRemoteIpAddress());
    started.addProperty("method", session.getMethod().name());
    started.addProperty("path", session.getUri());
    started.addProperty("query", session.getQueryParameterString());
    Map<String, String> headers = new HashMap<>(session.getHeaders());
    headers.keySet().removeIf(LocalHttpCapture::credential);
    started.add("headers", new Gson().toJsonTree(headers));
    sink.accept(started);
    request = new NetworkCapture(exchange + ":request", sensitive() ? "application/octet-stream"
        : session.getHeaders().get("content-type"), uploads, sink);
    input = request.wrap(session.getInputStream(), length);
    // With no body there is nothing to read, so the request capture is closed at once as EMPTY.
    if (length == 0) request.finish(true, "EMPTY");
  }
  public LocalHttpCapture(NanoHTTPD.IHTTPSession session) {
    this(session, DiagnosticLog::record);
  }

  private static boolean credential(String name) {
    // Names match case-insensitively; for example X-Refresh-Token, Authorization and
    // X-Staff-Session are dropped.
    return name.toLowerCase(Locale.US).contains("token")
        || name.equalsIgnoreCase("x-staff-session") || name.equalsIgnoreCase("authorization");
  }

  /**
   * Bodies on these paths are captured with content type application/octet-stream in place of the
   * declared one.
   */
  private boolean sensitive() { return original.getUri().startsWith("/auth/staff") || original.getUri().startsWith("/permissions/native"); }
  private JsonObject metadata(String type, String suffix) {
    JsonObject value = new JsonObject();
    value.addProperty("type", type); value.addProperty("area", "LOCAL_HTTP_SERVER");
    value.addProperty("trace_id", original.getHeaders().get("x-pos-trace-id"));
    value.addProperty("capture_id", exchange + suffix); value.addProperty("exchange_id", exchange);
    value.addProperty("upload_activity", uploads);
    return value;
  }

  public NanoHTTPD.IHTTPSession session() {
    return (NanoHTTPD.IHTTPSession) Proxy.newProxyInstance(
        NanoHTTPD.IHTTPSession.class.getClassLoader(),
        new Class<?>[] { NanoHTTPD.IHTTPSession.class }, (proxy, method, args) -> {
          // Handlers that read the body directly get the capturing stream, so bytes are recorded
          // as they are consumed.
          if (method.getName().equals("getInputStream")) return input;
          if (method.getName().equals("parseBody")) {
            // For parseBody, this wrapper replaces HTTPSession's private inputStream field for the
            // duration of the call; its read methods go straight to the capturing stream.
            BufferedInputStream parseStream = new BufferedInputStream(input) {
              @Override public synchronized int read(byte[] target, int offset, int length) throws IOException { return input.read(target, offset, length); }
              @Override public synchronized int read() throws IOException { return input.read(); }
            };
            Field field = null; Object previous = null;
            try {
              field = Class.forName("fi.iki.elonen.NanoHTTPD$HTTPSession").getDeclaredField("inputStream");
              field.setAccessible(true); previous = field.get(original); field.set(original, parseStream);
            } catch (ReflectiveOperationException | RuntimeException hookUnavailable) {
              JsonObject gap = metadata("LOG_CAPTURE_GAP", ":request");
              gap.addProperty("reason", "NANOHTTPD_INPUT_HOOK_UNAVAILABLE"); sink.accept(gap);
              try { return method.invoke(original, args); } catch (InvocationTargetException wrapped) { throw wrapped.getCause(); }
            }
            try { return method.invoke(original, args); }
            catch (InvocationTargetException wrapped) { throw wrapped.getCause(); }
            finally { try { field.set(original, previous); } catch (ReflectiveOperationException ignored) { } }
          }
          // Unwrapping InvocationTargetException lets callers see the exception the real session
          // threw.
          try { return method.invoke(original, args); } catch (InvocationTargetException wrapped) { throw wrapped.getCause(); }
        });
  }

  public NanoHTTPD.Response response(NanoHTTPD.Response response) {
    // A nonzero or unknown request length is finished as HANDLER_RETURNED with false as the first
    // argument.
    request.finish(length == 0, "HANDLER_RETURNED");
    JsonObject started = metadata("HTTP_RESPONSE", ":response");
    started.addProperty("status", response.getStatus().getRequestStatus());
    started.addProperty("content_type", response.getMimeType());
    long responseLength = -1;
    try {
      // Headers and content length come from Response's private header and contentLength fields;
      // if either cannot be read, metadata_gap is set and the length stays -1.
      Field headersField = NanoHTTPD.Response.class.getDeclaredField("header");
      headersField.setAccessible(true);
      // As on the request side, credential headers are left out of the recorded copy.
      @SuppressWarnings("unchecked")
      Map<String, String> headers = new HashMap<>((Map<String, String>) headersField.get(response));
      // Set-Cookie is dropped here too, on top of the names credential matches.
      headers.keySet().removeIf(name -> credential(name) || name.equalsIgnoreCase("set-cookie"));
      started.add("headers", new Gson().toJsonTree(headers));
      Field lengthField = NanoHTTPD.Response.class.getDeclaredField("contentLength");
      lengthField.setAccessible(true);
      responseLength = lengthField.getLong(response);
    } catch (ReflectiveOperationException metadataUnavailable) {
      started.addProperty("metadata_gap", "NANOHTTPD_METADATA_UNAVAILABLE");
      responseLength = -1;
    }
    sink.accept(started);
    NetworkCapture outbound = new NetworkCapture(exchange + ":response", sensitive()
        ? "application/octet-stream" : response.getMimeType(), uploads, sink);
    // Responses without data are closed at once as EMPTY; otherwise the body is replaced by a
    // wrapper that records it as it is read.
    if (response.getData() == null) outbound.finish(true, "EMPTY");
    else response.setData(outbound.wrap(response.getData(), responseLength));
    return response;
  }
}
