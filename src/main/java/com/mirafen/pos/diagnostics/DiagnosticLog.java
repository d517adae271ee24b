/*
 * Builds structured JSON diagnostic records (app start, abnormal process exits, HTTP outcomes,
 * JavaScript errors, business actions, upload activity) and appends them to a DiagnosticStore in
 * the no-backup files directory. install must run first: until it sets store, write returns false
 * and records are discarded. Every record starts from base, which stamps trace id, installation
 * and device ids, session, version and a UTC timestamp. A durable record is written synchronously;
 * any other record goes to one daemon writer thread bounded by a 512-slot queue and an estimated 8
 * MiB byte budget. Records refused by either limit, or that fail to persist, are counted and later
 * reported together as one LOG_CAPTURE_GAP record.
 */
package com.mirafen.pos.diagnostics;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirafen.pos.bridge.ActivationStateStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public final class DiagnosticLog {
  /**
   * Both stores stay null until install; transferStore is only read or exported, never written
   * here.
   */
  private static volatile DiagnosticStore store;
  private static volatile DiagnosticStore transferStore;
  private static volatile Consumer<String> uploadListener;
  /**
   * Per-thread trace id, copied into every record built on that thread until endTrace.
   */
  private static final ThreadLocal<String> TRACE = new ThreadLocal<>();
  /**
   * A single worker thread appends records in submission order. When the 512-slot queue is full,
   * execute throws RejectedExecutionException, which write handles.
   */
  private static final ThreadPoolExecutor WRITER =
      new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
          new ArrayBlockingQueue<>(512), r -> {
            Thread t = new Thread(r, "unified-device-log");
            t.setDaemon(true);
            return t;
          });
  private static final AtomicLong DROPPED = new AtomicLong();
  /**
   * Compared against QUEUED_BYTES, an estimate of two bytes per character of each pending record.
   */
  private static final long QUEUE_BYTE_BUDGET = 8L * 1024 * 1024;
  private static final AtomicLong QUEUED_BYTES = new AtomicLong();
  private static String installation = "unknown", appVersion = "unknown";
  private static volatile String deviceId = "unknown";
  private static final String session = UUID.randomUUID().toString();

  /**
   * "abc-1" is kept. "a b", an empty string or anything over 80 characters clears the trace, so no
   * trace_id is added.
   */
  public static void beginTrace(String id) { TRACE.set(id != null && id.matches("[A-Za-z0-9-]{1,80}") ? id : null); }
  public static void endTrace() { TRACE.remove(); }
  /** Sanitize and queue a semantic diagnostic record. */
  public static void record(JsonObject event) {
    try {
      // The event's own entries are copied over the base fields, so a same-named caller key
      // replaces the base value. A non-string type throws, and the record is silently dropped.
      JsonObject r = base(event.has("type") ? event.get("type").getAsString() : "EVENT", "UNIFIED", "");
      for (Map.Entry<String, JsonElement> e : event.entrySet()) r.add(e.getKey(), e.getValue());
      write(r, false);
    } catch (RuntimeException ignored) { }
  }
  public static void setUploadListener(final Consumer<String> listener) { uploadListener = listener; }

  public static void printerTraffic(String host, int port, int bytes, String outcome) {
    try {
      JsonObject r = new JsonObject();
      r.addProperty("type", "PRINTER_TCP");
      r.addProperty("host", host);
      r.addProperty("port", port);
      r.addProperty("intended_bytes", bytes);
      r.addProperty("body_omitted", "binary");
      r.addProperty("outcome", outcome);
      record(r);
    } catch (RuntimeException ignored) { }
  }

  public static void upload(String type, String operation) {
    try {
      JsonObject event = base(type, "BACKGROUND_UPLOAD", operation);
      // The payload is captured before upload_activity is added, so logcat and the listener see
      // the record without that flag, while the store gets it for LOG_ types.
      String payload = event.toString();
      boolean completesUpload = type.startsWith("LOG_");
      if (completesUpload) event.addProperty("upload_activity", true);
      write(event, false);
      Log.i("POSUpload", payload);
      Consumer<String> listener = uploadListener;
      if (listener != null) listener.accept(payload);
    } catch (RuntimeException ignored) { }
  }

  public static void refreshDeviceIdentity(Context context) {
    try {
      String id = new ActivationStateStore(context).getOrCreateDeviceId();
      // A null or blank id keeps the previous deviceId, which starts as "unknown".
      if (id != null && !id.trim().isEmpty()) deviceId = id;
    } catch (RuntimeException ignored) { }
  }
  private DiagnosticLog() { }
  public static synchronized void install(Context context) {
    // Synchronized with this null check, install runs its setup once; later calls return
    // immediately.
    if (store != null) return;
    try {
      store = new DiagnosticStore(new File(context.getNoBackupFilesDir(), "diagnostics"));
      transferStore = new DiagnosticStore(
          new File(context.getNoBackupFilesDir(), "upload-diagnostics"),
          8_388_608L, DiagnosticStore.RETENTION_DAYS, System::currentTimeMillis);
      Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
      // The previous default handler is passed to the new one rather than discarded.
      Thread.setDefaultUncaughtExceptionHandler(new PersistentCrashHandler(previous));
      SharedPreferences prefs = context.getSharedPreferences("diagnostics", Context.MODE_PRIVATE);
      installation = prefs.getString("installation", null);
      if (installation == null) {
        installation = UUID.randomUUID().toString();
        // Generated once and saved, so the installation id stays the same across restarts.
        prefs.edit().putString("installation", installation).commit();
      }
      try { appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName; }
      catch (Exception ignored) { }
      refreshDeviceIdentity(context);
      // Logged after refreshDeviceIdentity so the start record carries the resolved device id.
      event("APP_STARTED", "DEVICE", "startup", null);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        try {
          ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
          // lastExit is a watermark: exits at or before it were handled on an earlier start and
          // are skipped. newest also advances past normal exits.
          long since = prefs.getLong("lastExit", 0);
          long newest = since;
          boolean allAbnormalRecorded = true;
          // At most 16 recent exit records for this app's own process, per the Android API when
          // the package name is null.
          for (ApplicationExitInfo e : am.getHistoricalProcessExitReasons(null, 0, 16)) {
            newest = Math.max(newest, e.getTimestamp());
            if (e.getTimestamp() <= since) continue;
            int reason = e.getReason();
            if (reason == ApplicationExitInfo.REASON_CRASH
                || reason == ApplicationExitInfo.REASON_CRASH_NATIVE
                || reason == ApplicationExitInfo.REASON_ANR) {
              allAbnormalRecorded &= event("PROCESS_EXIT", "ANDROID",
                  "reason=" + reason + " at=" + e.getTimestamp(), null, true);
            }
          }
          // The watermark advances only if every new abnormal exit was written durably. Otherwise
          // the next start rescans all of them, including ones already written.
          if (allAbnormalRecorded) prefs.edit().putLong("lastExit", newest).commit();
        } catch (Exception e) {
          event("EXIT_HISTORY_UNAVAILABLE", "ANDROID", "startup", e);
        }
      }
    } catch (RuntimeException e) {
      Log.e("DiagnosticLog", "Diagnostics initialization failed", e);
    }
  }
  /** Records a sanitized event through the background writer. */
  public static void event(String type, String area, String operation, Throwable error) {
    event(type, area, operation, error, false);
  }

  /** Records a sanitized event, persisting synchronously when durable; returns false if it was neither persisted nor queued. */
  public static boolean event(String type, String area, String operation, Throwable error,
      boolean durable) {
    JsonObject r = base(type, area, operation);
    if (error != null) {
      r.addProperty("stack", DiagnosticStore.stack(error));
      r.addProperty("error_kind", DiagnosticStore.errorKind(error));
      r.addProperty("error_message", error.getMessage());
    }
    return write(r, durable);
  }
  /** Records the outcome of an API call. */
  public static void http(String area, String method, String endpoint, int status, Integer apiCode,
      long durationMs, Throwable error) {
    // With status 200 and apiCode 500 the call counts as failed. A success with no apiCode is
    // typed API_TRANSPORT_SUCCEEDED.
    boolean failed = error != null || status < 200 || status >= 300 || apiCode != null && apiCode != 200;
    JsonObject r = base(failed ? "API_FAILURE" : apiCode == null ? "API_TRANSPORT_SUCCEEDED" : "API_SUCCEEDED",
        area, method + " " + DiagnosticStore.endpoint(endpoint));
    r.addProperty("http_status", status);
    // Status 0 is checked first. After that the apiCode is classified when present, otherwise the
    // status: 401, 403 and 409 get specific reasons, 500–599 gives SERVER_FAILURE, anything else
    // REQUEST_REJECTED.
    r.addProperty("reason", !failed ? "NONE" :
        status == 0 ? "NETWORK_OR_TIMEOUT" :
        Integer.valueOf(401).equals(apiCode != null ? apiCode : status) ? "AUTHENTICATION_REQUIRED" :
        Integer.valueOf(403).equals(apiCode != null ? apiCode : status) ? "PERMISSION_DENIED" :
        Integer.valueOf(409).equals(apiCode != null ? apiCode : status) ? "STATE_CONFLICT" :
        (apiCode != null ? apiCode : status) >= 500 && (apiCode != null ? apiCode : status) < 600
            ? "SERVER_FAILURE" : "REQUEST_REJECTED");
    if (apiCode != null) r.addProperty("api_code", apiCode);
    // Negative durations are clamped to 0.
    r.addProperty("duration_ms", Math.max(0, durationMs));
    if (error != null) {
      r.addProperty("stack", DiagnosticStore.stack(error));
      r.addProperty("error_kind", DiagnosticStore.errorKind(error));
      r.addProperty("error_message", error.getMessage());
    }
    write(r, false);
  }
  /** Records a JavaScript error; fatal ones are persisted synchronously. */
  public static boolean javascript(String kind, String stack, boolean durable) {
    JsonObject r = base(durable ? "JS_CRASH" : "JS_ERROR", "JAVASCRIPT", kind);
    r.addProperty("stack", stack);
    return write(r, durable);
  }
  /** Waits for queued records, then exports both stores into the archive. */
  public static void exportArchive(File zip) throws IOException {
    // Draining the writer first lets the archive include records queued before this call.
    awaitWriter();
    DiagnosticStore s = store;
    if (s == null) throw new IOException("Support log not initialized");
    s.exportArchive(zip, transferStore);
  }
  public static void operation(String type, String outcome, String orderId, String entityType, String entityId, String actorDeviceId) {
    JsonObject r = base("OPERATION", "BUSINESS", type);
    // Every field is passed through safeLabel, whereas action below stores its values unchanged.
    r.addProperty("outcome", DiagnosticStore.safeLabel(outcome));
    r.addProperty("order_id", DiagnosticStore.safeLabel(orderId));
    r.addProperty("entity_type", DiagnosticStore.safeLabel(entityType));
    r.addProperty("entity_id", DiagnosticStore.safeLabel(entityId));
    r.addProperty("actor_device_id", DiagnosticStore.safeLabel(actorDeviceId));
    write(r, false);
  }

  /** Records a business action with its before/after snapshots. */
  public static void action(String type, String outcome, String orderId, String entityType, String entityId, String actorDeviceId, String staffId, String staffName, String before, String after) {
    JsonObject r = base("ACTION", "BUSINESS", type);
    r.addProperty("outcome", outcome);
    r.addProperty("order_id", orderId);
    r.addProperty("entity_type", entityType);
    r.addProperty("entity_id", entityId);
    r.addProperty("actor_device_id", actorDeviceId);
    r.addProperty("staff_id", staffId);
    r.addProperty("staff_name", staffName);
    r.addProperty("before_snapshot_json", before);
    r.addProperty("after_snapshot_json", after);
    // Upload-URL requests are flagged as upload activity, matching the LOG_ flag in upload.
    if (entityId != null && entityId.contains("/logs/upload-url")) r.addProperty("upload_activity", true);
    write(r, false);
  }
  public static void pricingMismatch(String orderId, double local, double host, String fields) {
    JsonObject r=base("PRICING_MISMATCH","ORDER","compare_totals"); r.addProperty("order_id",DiagnosticStore.safeLabel(orderId));
    // Non-finite totals are left out of the record rather than stored.
    if(!Double.isNaN(local)&&!Double.isInfinite(local))r.addProperty("local_total",local);
    if(!Double.isNaN(host)&&!Double.isInfinite(host))r.addProperty("host_total",host);
    r.addProperty("differing_fields",DiagnosticStore.safeLabel(fields)); write(r,false);
  }
  public static String read() throws IOException {
    // The output joins the upload status, the main store, then the transfer store, or an empty
    // string when transferStore is null.
    awaitWriter(); DiagnosticStore s = store; if (s == null) throw new IOException("Diagnostics not initialized"); return SupportLogUploadCoordinator.describeStatus() + "\n\n" + s.read()
        + "\n\nHistorical upload delivery diagnostics (before unification):\n"
        + (transferStore == null ? "" : transferStore.read());
  }

  /**
   * Returns the primary store, not transferStore.
   */
  static DiagnosticStore uploadStore() throws IOException {
    DiagnosticStore current = store;
    if (current == null) throw new IOException("Support log not initialized");
    return current;
  }

  private static JsonObject base(String type, String area, String operation) {
    JsonObject r = new JsonObject(); String trace = TRACE.get(); if (trace != null) r.addProperty("trace_id", trace);
    r.addProperty("schema_version", 1); r.addProperty("id", UUID.randomUUID().toString());
    // A new SimpleDateFormat is built per call because the class is not thread-safe and base runs
    // on many threads.
    SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US); iso.setTimeZone(TimeZone.getTimeZone("UTC"));
    r.addProperty("timestamp", iso.format(new Date())); r.addProperty("device_installation", installation); r.addProperty("device_id", deviceId);
    r.addProperty("session", session); r.addProperty("app_version", appVersion);
    r.addProperty("android_api", Build.VERSION.SDK_INT); r.addProperty("type", DiagnosticStore.safeLabel(type));
    r.addProperty("area", DiagnosticStore.safeLabel(area));
    r.addProperty("operation", DiagnosticStore.safeLabel(operation));
    return r;
  }

  private static void awaitWriter() { CountDownLatch done = new CountDownLatch(1);
    // The single worker runs tasks in FIFO order, so the latch releases after everything queued
    // earlier. The wait is capped at 5 seconds, and a full queue skips the wait entirely.
    try { WRITER.execute(done::countDown); done.await(5, TimeUnit.SECONDS); }
    catch (InterruptedException interrupted) { Thread.currentThread().interrupt(); }
    catch (RejectedExecutionException ignored) { }
  }

  private static boolean write(JsonObject r, boolean durable) {
    DiagnosticStore current = store; if (current == null) return false;
    if (durable) return persist(current, r, true);
    // A 1,000-character record reserves 2,000 bytes.
    long bytes = r.toString().length() * 2L;
    // Reserving before checking keeps the budget atomic across threads; an overshoot is rolled
    // back and counted as dropped.
    if (QUEUED_BYTES.addAndGet(bytes) > QUEUE_BYTE_BUDGET) { QUEUED_BYTES.addAndGet(-bytes);
      DROPPED.incrementAndGet(); return false; }
    // Rejection by a full queue also releases the reservation and counts a drop. The finally block
    // releases the bytes once the task has run.
    try { WRITER.execute(() -> { try {
      AtomicLong dropped = DROPPED; long d = dropped.getAndSet(0);
      // The gap record is written before the current record. If it fails to persist, the count is
      // restored for a later attempt.
      if (d > 0) { JsonObject gap = base("LOG_CAPTURE_GAP", "DEVICE", "background writer overload or storage failure");
        gap.addProperty("dropped_records", d); if (!persist(current, gap, false)) dropped.addAndGet(d); }
      if (!persist(current, r, false)) dropped.incrementAndGet();
    } finally { QUEUED_BYTES.addAndGet(-bytes); } }); return true; }
    catch (RejectedExecutionException ignored) { QUEUED_BYTES.addAndGet(-bytes);
      DROPPED.incrementAndGet(); return false; }
  }

  private static boolean persist(DiagnosticStore current, JsonObject r, boolean durable) {
    // Exceptions from append are logged to logcat and reported as false, which callers count as
    // drops.
    try { current.append(r, durable); return true; }
    catch (Exception e) { Log.e("DiagnosticLog", "Could not persist diagnostic record", e); return false; }
  }
}
