/*
 * Converts Enterprise HTTP exchanges and MQTT connection and message events into JSON snapshots
 * and appends them as audit rows through AuditLogService. Each public record method builds a
 * PendingRecord and hands it to enqueue. enqueue keeps the record in the bounded static PENDING
 * deque while MyApp is missing or not in BoxApp mode. Otherwise it first drains that deque and
 * then submits the new record to the single WRITER thread. Runtime failures anywhere in recording
 * are caught and dropped, so network callers only see their own results.
 */
package com.mirafen.pos.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.order.audit.AuditLogService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Persists Enterprise traffic metadata as audit records. HTTP stores the
 * exchange metadata and the final operation outcome. MQTT stores connection
 * changes and message metadata separately. Records are queued until the app
 * runs as BoxApp, then written on a background thread.
 */
public final class EnterpriseTrafficAuditRecorder {

    /**
     * Shared by every snapshot builder and passed into each AuditLogService that persist creates.
     */
    private static final Gson GSON = new Gson();
    /**
     * Written as the broker field of every MQTT snapshot; nothing in this class connects to it.
     */
    private static final String MQTT_BROKER = "mqtt-broker.example:8883";
    private static final String HTTP_EVENT = "ENTERPRISE_HTTP_EXCHANGE";
    private static final String MQTT_CONNECTION_EVENT = "ENTERPRISE_MQTT_CONNECTION";
    private static final String MQTT_MESSAGE_EVENT = "ENTERPRISE_MQTT_MESSAGE";
    private static final String HTTP_ENTITY = "ENTERPRISE_HTTP";
    private static final String MQTT_ENTITY = "ENTERPRISE_MQTT";
    /**
     * When the deque is full, enqueue removes the oldest entries first, so only the 50 newest
     * records survive; the 51st record evicts the first.
     */
    private static final int MAX_PENDING_ACTIVATION_RECORDS = 50;

    /**
     * ArrayDeque is not thread-safe, so every read and write is done inside synchronized (PENDING)
     * blocks in enqueue and flushPending.
     */
    private static final ArrayDeque<PendingRecord> PENDING = new ArrayDeque<>();
    /**
     * One thread runs persist calls one at a time in submission order. It is a daemon thread, so
     * queued writes do not keep the process alive.
     */
    private static final ExecutorService WRITER =
            Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, "enterprise-traffic-audit");
                thread.setDaemon(true);
                return thread;
            });

    private EnterpriseTrafficAuditRecorder() { }

    /**
     * A null request or response records nothing. completedAt becomes the record's creation time
     * as well as a snapshot field.
     */
    public static void recordHttpResponse(Request request, Response response,
                                          Date startedAt, Date completedAt,
                                          long durationMillis) {
        if (request == null || response == null) return;
        Integer apiCode = ApiOutcome.code(response);
        // The outcome is chosen in this order: FAILED when ApiOutcome.failed is true,
        // TRANSPORT_SUCCEEDED when there is no API code, otherwise SUCCEEDED.
        String outcome = ApiOutcome.failed(response, apiCode)
                ? "FAILED"
                : apiCode == null
                ? "TRANSPORT_SUCCEEDED"
                : "SUCCEEDED";
        enqueue(new PendingRecord(HTTP_EVENT, outcome, HTTP_ENTITY,
                httpEntityId(request), buildHttpSnapshot(
                        request, response, null, startedAt, completedAt,
                        durationMillis), completedAt));
    }

    /**
     * There is no response here, so the snapshot has no response object and carries error_type
     * from the throwable instead; the outcome is always FAILED.
     */
    public static void recordHttpFailure(Request request, Throwable error,
                                         Date startedAt, Date completedAt,
                                         long durationMillis) {
        if (request == null) return;
        enqueue(new PendingRecord(HTTP_EVENT, "FAILED", HTTP_ENTITY,
                httpEntityId(request), buildHttpSnapshot(
                        request, null, error, startedAt, completedAt,
                        durationMillis), completedAt));
    }

    /**
     * The diagnostic log entry is written immediately, while the audit record may wait in the
     * deque. The outcome is FAILED exactly when an error is passed, whatever the state text says.
     */
    public static void recordMqttConnection(String state, boolean reconnect,
                                            Throwable error) {
        // The timestamp is taken at call time, not supplied by the caller, and it is used both as
        // recorded_at and as the record's creation time.
        Date completedAt = new Date();
        String cleanState = clean(state, "UNKNOWN");
        DiagnosticLog.event("MQTT_CONNECTION", "ENTERPRISE_BOXAPP_MQTT",
                cleanState, error);
        JsonObject snapshot = new JsonObject();
        snapshot.addProperty("transport", "MQTT_TLS");
        snapshot.addProperty("broker", MQTT_BROKER);
        snapshot.addProperty("state", cleanState);
        snapshot.addProperty("reconnect", reconnect);
        if (error != null) snapshot.addProperty("error_type", errorType(error));
        snapshot.addProperty("recorded_at", AuditLogService.timestamp(completedAt));
        enqueue(new PendingRecord(MQTT_CONNECTION_EVENT,
                error == null ? "SUCCEEDED" : "FAILED",
                MQTT_ENTITY, "CONNECTION", GSON.toJson(snapshot), completedAt));
    }

    /**
     * The message name becomes both the entity id and topic_event, after cleaning. Every message
     * is recorded as SUCCEEDED.
     */
    public static void recordMqttMessage(String messageName, int payloadBytes,
                                         int qosLevel, boolean retained,
                                         boolean duplicate) {
        Date recordedAt = new Date();
        String cleanName = clean(messageName, "UNKNOWN");
        DiagnosticLog.event("MQTT_RECEIVED", "ENTERPRISE_BOXAPP_MQTT",
                cleanName, null);
        enqueue(new PendingRecord(MQTT_MESSAGE_EVENT, "SUCCEEDED",
                MQTT_ENTITY, cleanName, buildMqttMessageSnapshot(
                        cleanName, payloadBytes, qosLevel, retained,
                        duplicate, recordedAt), recordedAt));
    }

    /**
     * Leaves the deque untouched unless BoxApp mode is on. The records are copied and cleared
     * under the lock, and submit runs outside it, so database and device-id lookups never block
     * enqueue. Copying keeps the oldest-first order.
     */
    public static void flushPending() {
        final MyApp app = MyApp.getInstance();
        if (app == null || !app.getIsBoxApp()) return;
        final List<PendingRecord> pending;
        synchronized (PENDING) {
            if (PENDING.isEmpty()) return;
            pending = new ArrayList<>(PENDING);
            PENDING.clear();
        }
        for (PendingRecord record : pending) submit(app, record);
    }

    /**
     * Builds a request object and, when a response exists, a response object, plus optional
     * error_type and timing fields. When a content length is unknown, its field is left out rather
     * than written as null.
     */
    static String buildHttpSnapshot(Request request, Response response,
                                    Throwable failure, Date startedAt,
                                    Date completedAt, long durationMillis) {
        JsonObject snapshot = new JsonObject();
        snapshot.addProperty("transport", "HTTPS");
        JsonObject outbound = new JsonObject();
        outbound.addProperty("direction", "BOXAPP_TO_ENTERPRISE");
        outbound.addProperty("method", request.method());
        outbound.addProperty("host", request.url().host());
        outbound.addProperty("endpoint", request.url().encodedPath());
        addLength(outbound, "content_length_bytes", requestContentLength(request));
        snapshot.add("request", outbound);
        if (response != null) {
            JsonObject inbound = new JsonObject();
            inbound.addProperty("direction", "ENTERPRISE_TO_BOXAPP");
            inbound.addProperty("status_code", response.code());
            Integer apiCode = ApiOutcome.code(response);
            if (apiCode != null) inbound.addProperty("api_code", apiCode);
            inbound.addProperty("protocol", response.protocol().toString());
            addLength(inbound, "content_length_bytes", responseContentLength(response));
            snapshot.add("response", inbound);
        }
        if (failure != null) snapshot.addProperty("error_type", errorType(failure));
        // A null start or completion date is stamped with the current time at build time, not at
        // persist time.
        snapshot.addProperty("started_at", AuditLogService.timestamp(safeDate(startedAt)));
        snapshot.addProperty("completed_at", AuditLogService.timestamp(safeDate(completedAt)));
        // Negative durations are clamped, so -5 is stored as 0.
        snapshot.addProperty("duration_ms", Math.max(0L, durationMillis));
        return GSON.toJson(snapshot);
    }

    static String buildMqttMessageSnapshot(String messageName, int payloadBytes,
                                           int qosLevel, boolean retained,
                                           boolean duplicate, Date recordedAt) {
        JsonObject snapshot = new JsonObject();
        snapshot.addProperty("transport", "MQTT_TLS");
        snapshot.addProperty("direction", "ENTERPRISE_TO_BOXAPP");
        snapshot.addProperty("broker", MQTT_BROKER);
        snapshot.addProperty("topic_event", clean(messageName, "UNKNOWN"));
        // Negative sizes become 0. qos is stored as given, without range checks.
        snapshot.addProperty("payload_bytes", Math.max(0, payloadBytes));
        snapshot.addProperty("qos", qosLevel);
        snapshot.addProperty("retained", retained);
        snapshot.addProperty("duplicate", duplicate);
        snapshot.addProperty("recorded_at", AuditLogService.timestamp(safeDate(recordedAt)));
        return GSON.toJson(snapshot);
    }

    /**
     * Runtime errors from MyApp lookups or the queue are swallowed here. Records are never lost to
     * an exception, only to eviction when the deque is full.
     */
    private static void enqueue(PendingRecord pending) {
        try {
            MyApp app = MyApp.getInstance();
            if (app == null || !app.getIsBoxApp()) {
                synchronized (PENDING) {
                    while (PENDING.size() >= MAX_PENDING_ACTIVATION_RECORDS) {
                        PENDING.removeFirst();
                    }
                    PENDING.addLast(pending);
                }
                return;
            }
            // Draining first places older queued records on WRITER before this one, so rows are
            // written in the order they were recorded.
            flushPending();
            submit(app, pending);
        } catch (RuntimeException ignored) {
            // Audit failures are ignored so callers are never disrupted.
        }
    }

    /**
     * Resolves the database and device id on the calling thread and only the write itself on
     * WRITER. If either lookup throws, this single record is dropped.
     */
    private static void submit(MyApp app, PendingRecord pending) {
        try {
            BoxAppDatabase database = app.getBoxAppDatabase();
            String deviceId = new ActivationStateStore(app.getApplicationContext())
                    .getOrCreateDeviceId();
            // The lambda captures the resolved values, so persist does not touch MyApp.
            WRITER.execute(() -> persist(database, deviceId, pending));
        } catch (RuntimeException ignored) { }
    }

    private static void persist(BoxAppDatabase database, String deviceId,
                                PendingRecord pending) {
        try {
            // The fields passed as null are not filled by this recorder. A null createdAt falls
            // back to the time of persisting.
            new AuditLogService(database, GSON).append(pending.eventType,
                    pending.outcome, null, pending.entityType,
                    pending.entityId, null, null, deviceId, null,
                    pending.snapshotJson, safeDate(pending.createdAt));
        } catch (RuntimeException ignored) { }
    }

    private static String httpEntityId(Request request) {
        // For example, a POST to /orders/7 gives "POST /orders/7". Using the encoded path keeps
        // the query string out of the id.
        return request.method() + " " + request.url().encodedPath();
    }

    /**
     * No body counts as 0 bytes. A length that cannot be read, or a negative (unknown) length,
     * returns null, so addLength omits the field.
     */
    private static Long requestContentLength(Request request) {
        if (request.body() == null) return 0L;
        try {
            long length = request.body().contentLength();
            return length < 0L ? null : length;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static Long responseContentLength(Response response) {
        if (response.body() == null) return 0L;
        try {
            long length = response.body().contentLength();
            return length < 0L ? null : length;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static void addLength(JsonObject object, String name, Long value) {
        if (value != null) object.addProperty(name, value);
    }

    /**
     * Uses the exception's simple class name, or NetworkError when there is no error or the name
     * is blank, as with anonymous classes.
     */
    private static String errorType(Throwable error) {
        return clean(error == null ? null : error.getClass().getSimpleName(),
                "NetworkError");
    }

    private static String clean(String value, String fallback) {
        // Blank or null input returns the fallback. Otherwise the value is trimmed and CR/LF
        // become spaces, so "  lost\nlink " yields "lost link".
        if (value == null || value.trim().isEmpty()) return fallback;
        return value.trim().replace('\r', ' ').replace('\n', ' ');
    }

    private static Date safeDate(Date value) {
        return value == null ? new Date() : value;
    }

    /**
     * Immutable holder for everything persist needs. It is built on the caller's thread and read
     * later on WRITER.
     */
    private static final class PendingRecord {
        final String eventType;
        final String outcome;
        final String entityType;
        final String entityId;
        final String snapshotJson;
        final Date createdAt;

        PendingRecord(String eventType, String outcome, String entityType,
                      String entityId, String snapshotJson, Date createdAt) {
            this.eventType = eventType;
            this.outcome = outcome;
            this.entityType = entityType;
            this.entityId = entityId;
            this.snapshotJson = snapshotJson;
            this.createdAt = createdAt;
        }
    }
}
