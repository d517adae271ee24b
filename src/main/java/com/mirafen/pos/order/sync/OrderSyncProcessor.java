/*
 * Uploads queued order revisions in batches: each due outbox row is turned into a frozen JSON
 * document and pushed to the remote, and the outcome is written back through the DAO. The document
 * is built once, inside a transaction, from the order snapshot, the optional original order and a
 * merged audit trail sorted by time, then validated and stored on the row; later retries resend
 * that stored text. Rows with no stored payload that changed within the settle window are left for
 * a later call. Outcomes are tallied in a Summary. All times come from the injected TimeSource.
 */
package com.mirafen.pos.order.sync;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.order.OrderService;
import com.mirafen.pos.order.api.OrderSnapshot;
import com.mirafen.pos.order.persistence.OrderDao;
import com.mirafen.pos.order.persistence.entity.OrderEventEntity;
import com.mirafen.pos.order.persistence.entity.OrderSyncOutboxEntity;
import com.mirafen.pos.order.persistence.entity.PosOperationLogEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** Uploads due entries of the order outbox, freezing each payload before the first attempt. */
public class OrderSyncProcessor {
    /**
     * Counters for one processPending call. failed also counts local build failures that never
     * reach attempted, so failed can exceed attempted. needsSupport is a subset of failed, and
     * settling rows count in no other field.
     */
    public static final class Summary {
        public int attempted;
        public int synced;
        public int conflicted;
        public int failed;
        public int needsSupport;
        public int settling;
    }

    /**
     * Single clock for the due cutoff, stored timestamps and the settle check, so tests can fix
     * all three at once.
     */
    interface TimeSource {
        Date now();
    }

    /**
     * At most this many outbox rows are handled per call.
     */
    private static final int BATCH_SIZE = 10;
    /** Entries without a frozen payload updated more recently than this are skipped for now. */
    static final long SETTLE_MILLIS = 2_000L;
    private final BoxAppDatabase database;
    private final OrderDao orderDao;
    private final OrderService orderService;
    private final EnterpriseOrderRemote remote;
    private final TimeSource timeSource;

    public OrderSyncProcessor(BoxAppDatabase database) {
        this(database, new EnterpriseOrderRepository(), () -> new Date());
    }

    /**
     * The remote and the clock are passed in here, while the DAO and the OrderService are both
     * taken from the same database.
     */
    OrderSyncProcessor(BoxAppDatabase database, EnterpriseOrderRemote remote, TimeSource timeSource) {
        this.database = database;
        orderDao = database.orderDao();
        orderService = new OrderService(database);
        this.remote = remote;
        this.timeSource = timeSource;
    }

    public Summary processPending(String token) {
        return processPending(token, null);
    }
    /**
     * A null store code skips the casing recovery and is passed as null to the document builder.
     */
    public Summary processPending(String token, String authenticatedStoreCode) {
        return processPending(token, authenticatedStoreCode, false);
    }

    public Summary processPending(String token, String authenticatedStoreCode, boolean ignoreBackoff) {
        Summary summary = new Summary();
        // A null or blank token returns an empty summary without reading the outbox.
        if (token == null || token.trim().isEmpty()) return summary;
        if (authenticatedStoreCode != null) {
            orderDao.recoverRejectedStoreCasing(authenticatedStoreCode, timestamp());
        }
        // With ignoreBackoff, a far-future cutoff is used instead of now, so no row's scheduled
        // retry time keeps it out of the batch.
        String due = ignoreBackoff ? "9999-12-31T23:59:59Z" : timestamp();
        for (OrderSyncOutboxEntity item : orderDao.getDueUploads(due, BATCH_SIZE)) {
            // Only unfrozen rows wait to settle; once a payload is stored, later edits no longer
            // change what is sent.
            if (item.payloadJson == null && settling(item.updatedAt)) { summary.settling++; continue; }
            EnterpriseOrderSyncRequest request;
            try {
                request = freeze(item, authenticatedStoreCode);
                // A null request means the row or the order moved to another revision after the
                // query. The row is skipped without touching any counter, and it comes back later
                // under its new revision.
                if (request == null) continue;
            } catch (IllegalArgumentException | java.time.DateTimeException | com.google.gson.JsonParseException exception) {
                // Local build or validation failures are flagged for support at once. The prefix
                // tells a row already in NEEDS_SUPPORT (a recheck) from a first failure, and the
                // message is cut to 240 characters.
                orderDao.recordUploadFailure(item.orderId, item.revision,
                        ("NEEDS_SUPPORT".equals(item.state)
                                ? "LOCAL_CONTRACT_RECHECK: "
                                : "LOCAL_CONTRACT_VALIDATION: ") + safeMessage(exception),
                        timestamp(), true, false);
                logFailure(item, exception);
                summary.failed++; summary.needsSupport++; continue;
            }
            summary.attempted++;
            try {
                // The token is trimmed here, matching the trimmed blank check at the top.
                EnterpriseOrderRemote.PushResult result = remote.push(token.trim(), request);
                // The acknowledgement must echo the pushed revision. Pushing revision 3 and
                // getting acceptedRevision 2 is recorded as a conflict even without the conflict
                // flag.
                if (result.conflict || result.acceptedRevision != item.revision) {
                    orderDao.markSyncConflict(item.orderId, item.revision,
                            result.message == null ? "Order acknowledgement mismatch" : result.message, timestamp());
                    summary.conflicted++;
                } else if (orderDao.markSyncSucceeded(item.orderId, item.revision, timestamp())) {
                    summary.synced++;
                }
            } catch (OrderUploadException exception) {
                DiagnosticLog.upload("ORDER_UPLOAD_REJECTED",
                        "order=" + item.orderId + " revision=" + item.revision + " " + exception.getMessage());
                // Server failures escalate only once the row already holds two or more. With a
                // count of 0 or 1 the row is retried, and at 2 this failure marks it for support.
                boolean needsSupport = exception.terminal || (exception.serverFailure && item.serverFailureCount >= 2);
                orderDao.recordUploadFailure(item.orderId, item.revision, exception.getMessage(), timestamp(),
                        needsSupport, exception.serverFailure);
                logFailure(item, exception);
                summary.failed++; if (needsSupport) summary.needsSupport++;
                // An authentication failure ends the batch, since every remaining row would be
                // sent with the same token. Rows after this one are left untouched.
                if (exception.authentication) return summary;
            } catch (Exception exception) {
                // Any other exception is recorded as neither needing support nor a server failure,
                // so it never counts toward the escalation threshold.
                DiagnosticLog.upload("ORDER_UPLOAD_UNCONFIRMED",
                        "order=" + item.orderId + " revision=" + item.revision + " error="
                                + exception.getClass().getSimpleName());
                // No acknowledgement arrived; record the attempt as unconfirmed and retry later.
                orderDao.recordUploadFailure(item.orderId, item.revision, "TRANSPORT_UNCONFIRMED", timestamp(),
                        false, false);
                logFailure(item, exception); summary.failed++;
            }
        }
        return summary;
    }

    private EnterpriseOrderSyncRequest freeze(OrderSyncOutboxEntity candidate, String expectedStoreCode) {
        // The outbox row and the snapshot are reread inside the transaction and both must still
        // match the candidate's revision, so a payload is never frozen for a revision other than
        // the one queued.
        return database.runInTransaction(() -> {
            OrderSyncOutboxEntity item = orderDao.getOutbox(candidate.orderId);
            OrderSnapshot snapshot = orderService.get(candidate.orderId);
            if (item == null || snapshot == null || item.revision != candidate.revision
                    || snapshot.revision != candidate.revision) return null;
            // The document is built only on the first attempt; a stored payload is reused even if
            // the audit has grown since.
            if (item.payloadJson == null) {
                OrderSnapshot original = snapshot.originalOrderId == null ? null
                        : orderService.get(snapshot.originalOrderId);
                JsonObject document = new EnterpriseOrderDocumentBuilder().build(snapshot, original,
                        expectedStoreCode);
                JsonArray audit = audit(snapshot.orderId);
                addRequiredOrderReasons(audit, snapshot);
                document.add("audit", audit);
                // Validation runs before payloadJson is assigned or stored, so a document that
                // fails it is never frozen.
                com.mirafen.pos.order.sync.OrderUploadValidator.validate(document);
                item.payloadJson = document.toString();
                // The update is keyed by order and revision and must touch exactly one row; any
                // other count aborts with an exception.
                if (orderDao.freezeUploadPayload(snapshot.orderId, snapshot.revision,
                        item.payloadJson) != 1) throw new IllegalStateException("Could not persist order upload snapshot");
            }
            EnterpriseOrderSyncRequest request = new EnterpriseOrderSyncRequest();
            request.orderId = snapshot.orderId;
            request.revision = snapshot.revision;
            request.schemaVersion = snapshot.schemaVersion;
            // The request body is always parsed back from the stored text, so first sends and
            // retries go through the same path.
            request.order = JsonParser.parseString(item.payloadJson).getAsJsonObject();
            return request;
        });
    }

    private JsonArray audit(String orderId) {
        return auditRows(orderDao.getOrderUploadAudit(orderId), orderDao.getOrderEvents(orderId));
    }

    static void addRequiredOrderReasons(JsonArray audit, OrderSnapshot order) {
        // For refunds, fill a missing reason on REFUND_CREATED entries from the order's refund reason.
        if (order == null || !"REFUND".equals(order.orderType) || order.refundReason == null
                || order.refundReason.trim().isEmpty()) return;
        // The array is changed in place. An existing non-blank reason is kept, and a missing or
        // blank one gets the trimmed refund reason, so "  Damaged " becomes "Damaged".
        for (com.google.gson.JsonElement value : audit) {
            if (!value.isJsonObject()) continue;
            JsonObject entry = value.getAsJsonObject();
            if (!entry.has("event_type")) continue;
            String type = entry.get("event_type").getAsString();
            if (!"REFUND_CREATED".equals(type)) continue;
            if (!entry.has("reason") || entry.get("reason").isJsonNull()
                    || entry.get("reason").getAsString().trim().isEmpty()) {
                entry.addProperty("reason", order.refundReason.trim());
            }
        }
    }

    /**
     * Operation logs are kept only if they SUCCEEDED and are not resume or recall types, while
     * order events are all included. Both become rows with the same keys before a single sort.
     */
    static JsonArray auditRows(List<PosOperationLogEntity> opLogs, List<OrderEventEntity> orderEvents) {
        List<JsonObject> rows = new ArrayList<>();
        for (PosOperationLogEntity log : opLogs) {
            if (!"SUCCEEDED".equals(log.outcome) || !includedInUploadAudit(log.eventType)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("event_id", log.logId);
            row.addProperty("event_type", log.eventType);
            row.addProperty("event_at", log.createdAt);
            row.addProperty("summary", summary(log));
            // Only all-digit staff ids are sent, as numbers: "42" becomes 42 and "S-42" is left
            // out. A digit string too long for a long throws NumberFormatException, which the
            // caller handles as a local validation failure.
            if (log.actorStaffId != null && log.actorStaffId.matches("[0-9]+")) {
                row.addProperty("staff_id", Long.parseLong(log.actorStaffId));
            }
            row.addProperty("staff_name_snapshot", log.actorStaffName);
            JsonObject meta = new JsonObject();
            meta.addProperty("device_id", log.deviceId);
            meta.addProperty("outcome", log.outcome);
            // Before and after snapshots are nested as parsed JSON, not as strings. Malformed JSON
            // throws JsonParseException, which the caller also handles locally.
            if (log.beforeSnapshotJson != null) meta.add("before", JsonParser.parseString(log.beforeSnapshotJson));
            if (log.afterSnapshotJson != null) meta.add("after", JsonParser.parseString(log.afterSnapshotJson));
            row.add("meta", meta);
            rows.add(row);
        }
        for (OrderEventEntity event : orderEvents) {
            JsonObject row = new JsonObject();
            row.addProperty("event_id", event.eventId);
            row.addProperty("event_type", event.eventType);
            row.addProperty("event_at", event.eventAt);
            row.addProperty("summary", event.summary);
            if (event.staffId != null && event.staffId.matches("[0-9]+")) {
                row.addProperty("staff_id", Long.parseLong(event.staffId));
            }
            row.addProperty("staff_name_snapshot", event.staffNameSnapshot);
            row.addProperty("reason", event.reason);
            row.add("meta", JsonParser.parseString(event.metaJson));
            rows.add(row);
        }
        // Sort on the parsed instant rather than the raw string, so differing offsets
        // or fractional precision cannot reorder the entries.
        rows.sort(Comparator.comparing(row -> java.time.OffsetDateTime
                .parse(row.get("event_at").getAsString()).toInstant()));
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) array.add(row);
        return array;
    }

    /** Resume and recall events are left out of the uploaded audit. */
    static boolean includedInUploadAudit(String eventType) {
        return !"ORDER_RESUMED".equals(eventType)
                && !"ORDER_RECALLED".equals(eventType)
                && !"ORDER_RECALL".equals(eventType);
    }

    static String summary(PosOperationLogEntity log) {
        String verb = log.actorStaffName == null ? "" : " by " + log.actorStaffName;
        String action;
        switch (log.eventType) {
            case "ORDER_CREATED": action = "Order created"; break;
            case "ORDER_HELD": action = "Order held"; break;
            case "ORDER_RESUMED":
            case "ORDER_RECALLED": action = "Order resumed from Hold"; break;
            case "VOID_EMPTY_ORDER": action = "Empty order voided"; break;
            case "ORDER_VOIDED": action = "Order voided"; break;
            case "ORDER_REFUNDED": action = "Order refunded"; break;
            case "REFUND_CREATED": action = "Refund recorded"; break;
            case "TAX_EXEMPTION_APPLIED": action = "Tax exemption applied"; break;
            case "TAX_EXEMPTION_REMOVED": action = "Tax exemption removed"; break;
            case "ITEM_VOIDED": action = "Item voided"; break;
            case "SEND_KITCHEN": action = "Item sent to kitchen"; break;
            case "SENT_ITEM_DELETED": action = "Sent item deleted"; break;
            case "MANUAL_K": action = "Item marked as sent to kitchen manually"; break;
            case "UNDO_MANUAL_K": action = "Manual kitchen mark undone"; break;
            case "SERVICE_CHARGE_CHANGED": action = "Service charge changed"; break;
            case "ITEM_DISCOUNT_CHANGED": action = "Item discount changed"; break;
            case "ITEM_PRICE_CHANGED": action = "Item price changed"; break;
            case "ORDER_DISCOUNT_CHANGED": action = "Order discount changed"; break;
            case "SERVICE_TYPE_CHANGED": action = "Order type changed"; break;
            case "PAYMENT_COMPLETED": action = "Payment completed"; break;
            case "ORDER_SPLIT": action = "Order split"; break;
            default: action = log.eventType;
        }
        if (log.entityId != null && "ORDER_ITEM".equals(log.entityType)) {
            return action + verb + " (line " + log.entityId + ")";
        }
        return action + verb;
    }

    /**
     * Writes two diagnostics: an upload line naming only the exception class, and an event entry
     * that carries the exception itself.
     */
    private static void logFailure(OrderSyncOutboxEntity item, Exception exception) {
        DiagnosticLog.upload("ORDER_UPLOAD_PENDING",
                "order=" + item.orderId + " revision=" + item.revision + " error="
                        + exception.getClass().getSimpleName());
        DiagnosticLog.event("ORDER_UPLOAD_FAILED", "ENTERPRISE_BOXAPP_API",
                "order=" + item.orderId + " revision=" + item.revision, exception);
    }

    /**
     * The row counts as settling only when updatedAt parses and lies 0 to 1999 ms in the past; an
     * update at 10:00:00.000 checked at 10:00:01.500 is 1500 ms old and waits. Future or
     * unparsable times count as settled, so such rows are not held back.
     */
    private boolean settling(String updatedAt) {
        if (updatedAt == null) return false;
        try {
            long elapsed = timeSource.now().getTime() - java.time.OffsetDateTime.parse(updatedAt)
                    .toInstant().toEpochMilli();
            return elapsed >= 0 && elapsed < SETTLE_MILLIS;
        } catch (java.time.DateTimeException ignored) {
            return false;
        }
    }

    private String timestamp() {
        // Instant.toString gives an ISO-8601 UTC string ending in Z; the same form is used for the
        // due cutoff and the stored times.
        return timeSource.now().toInstant().toString();
    }

    /**
     * A null message falls back to the exception's simple class name, and longer messages keep
     * only their first 240 characters.
     */
    private String safeMessage(Exception exception) {
        String message = exception.getMessage();
        if (message == null) return exception.getClass().getSimpleName();
        return message.substring(0, Math.min(240, message.length()));
    }
}
