/*
 * Executes due held kitchen-send work intents from the Box database in batches. processDue formats
 * the time once and loads up to 25 due intents. For each one it passes the DAO a fresh pending
 * sync-outbox row and a fresh KITCHEN_PRINT work intent. A runtime failure marks that intent
 * failed with a short message. A cancelled result is counted, and an unhandled one is skipped. A
 * success that changed the order gets an audit entry with before and after snapshots, and it kicks
 * order sync. The counts are returned in a Summary, and the clock can be replaced through the
 * package-private constructor.
 */
package com.mirafen.pos.order.work;

import android.util.Log;

import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.order.audit.AuditLogService;
import com.mirafen.pos.order.persistence.OrderDao;
import com.mirafen.pos.order.persistence.OrderWithItems;
import com.mirafen.pos.order.persistence.entity.OrderSyncOutboxEntity;
import com.mirafen.pos.order.persistence.entity.OrderWorkIntentEntity;
import com.mirafen.pos.order.sync.OrderSyncCoordinator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Executes due kitchen-send work intents on the Box. */
public final class OrderWorkIntentProcessor {
    private static final String TAG = "OrderWorkIntent";
    /**
     * Upper bound per call; due intents beyond it wait for a later call.
     */
    private static final int BATCH_SIZE = 25;

    private final BoxAppDatabase database;
    private final OrderDao orderDao;
    private final TimeSource timeSource;

    public OrderWorkIntentProcessor(BoxAppDatabase database) {
        this(database, () -> new Date());
    }

    OrderWorkIntentProcessor(BoxAppDatabase database, TimeSource timeSource) {
        this.database = database;
        this.orderDao = database.orderDao();
        this.timeSource = timeSource;
    }

    public Summary processDue() {
        Summary summary = new Summary();
        // One timestamp is shared by the due query, the execution, the new rows, a failure mark
        // and the audit entry, so everything written in one pass carries the same time.
        String now = timestamp(timeSource.now());
        List<OrderWorkIntentEntity> items = orderDao.getDueKitchenWorkIntents(now, BATCH_SIZE);
        for (OrderWorkIntentEntity intent : items) {
            summary.attempted++;
            // Read before execution so the audit entry can show the order as it was; it is read
            // for every intent, even ones that end up unchanged.
            OrderWithItems before = orderDao.getOrder(intent.orderId);
            OrderDao.WorkIntentExecutionResult result;
            try {
                // The outbox row and the print intent are built on every attempt, including
                // attempts whose result turns out unhandled or cancelled.
                result = orderDao.executeHeldKitchenSendIntent(
                        intent.workIntentId,
                        now,
                        pendingOutbox(intent.orderId, now),
                        physicalPrintIntent(intent, now));
            } catch (RuntimeException e) {
                String message = safeMessage(e);
                // This call sits outside the try block, so if marking the failure throws,
                // processDue stops and the rest of the batch is not attempted.
                orderDao.markWorkIntentFailed(intent.workIntentId, now, message);
                summary.failed++;
                Log.w(TAG, "Delayed kitchen send failed for " + intent.orderId, e);
                continue;
            }
            // Unhandled results count only toward attempted, so attempted can exceed succeeded +
            // cancelled + failed.
            if (!result.handled) continue;
            if ("CANCELLED".equals(result.state)) {
                summary.cancelled++;
                continue;
            }
            summary.succeeded++;
            // A success that left the order unchanged is counted as succeeded but gets no audit
            // entry and no sync kick.
            if (result.orderChanged) {
                summary.ordersChanged++;
                OrderWithItems after = orderDao.getOrder(intent.orderId);
                appendAudit(before, after, now);
                OrderSyncCoordinator.kick();
            }
        }
        return summary;
    }

    private void appendAudit(
            OrderWithItems before,
            OrderWithItems after,
            String now) {
        // With no after snapshot there is nothing to audit; before may be null and is passed to
        // snapshot as is.
        if (after == null || after.order == null) return;
        try {
            AuditLogService audit = new AuditLogService(database);
            audit.append(
                    "KITCHEN_SENT_ON_HOLD",
                    "SUCCEEDED",
                    after.order.orderId,
                    "ORDER",
                    after.order.orderId,
                    after.order.createdByStaffId,
                    after.order.createdByStaffNameSnapshot,
                    after.order.deviceId,
                    audit.snapshot(before),
                    audit.snapshot(after),
                    parseTimestamp(now));
        } catch (RuntimeException e) {
            // A failed audit write is only logged, so the kitchen send still counts as succeeded.
            Log.w(TAG, "Could not append delayed kitchen-send audit entry", e);
        }
    }

    private static OrderSyncOutboxEntity pendingOutbox(String orderId, String now) {
        OrderSyncOutboxEntity outbox = new OrderSyncOutboxEntity();
        outbox.orderId = orderId;
        // A new outbox row starts at revision zero, with no attempts, in the PENDING state.
        outbox.revision = 0L;
        outbox.state = "PENDING";
        outbox.attemptCount = 0;
        outbox.createdAt = now;
        outbox.updatedAt = now;
        return outbox;
    }

    private static OrderWorkIntentEntity physicalPrintIntent(
            OrderWorkIntentEntity source,
            String now) {
        OrderWorkIntentEntity print = new OrderWorkIntentEntity();
        // Each attempt gets a new random id. sourceRequestId is copied so the print intent refers
        // to the same request as the send.
        print.workIntentId = UUID.randomUUID().toString();
        print.orderId = source.orderId;
        print.sourceRequestId = source.sourceRequestId;
        print.workType = "KITCHEN_PRINT";
        print.state = "PENDING";
        // Scheduled at the current time, so the print intent is due immediately.
        print.scheduledAt = now;
        print.createdAt = now;
        print.updatedAt = now;
        print.attemptCount = 0;
        return print;
    }

    private static String timestamp(Date value) {
        // A new formatter per call because SimpleDateFormat is not thread-safe; XXX writes an ISO
        // offset such as Z or +02:00.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(value);
    }

    private static Date parseTimestamp(String value) {
        // The millisecond pattern is tried first, then the seconds-only one; if neither parses,
        // the current time is used.
        for (String pattern : new String[] {
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                "yyyy-MM-dd'T'HH:mm:ssXXX"}) {
            try {
                Date parsed = new SimpleDateFormat(pattern, Locale.US).parse(value);
                if (parsed != null) return parsed;
            } catch (Exception ignored) {
                // Try the next supported format; fall back to the current time.
            }
        }
        return new Date();
    }

    private static String safeMessage(RuntimeException error) {
        String message = error.getMessage();
        if (message == null || message.trim().isEmpty()) {
            message = error.getClass().getSimpleName();
        }
        message = message.trim();
        // A blank message becomes the class name, such as IllegalStateException; an 800-character
        // message keeps its first 500 characters after trimming.
        return message.length() > 500 ? message.substring(0, 500) : message;
    }

    interface TimeSource {
        Date now();
    }

    public static final class Summary {
        public int attempted;
        public int succeeded;
        public int cancelled;
        public int failed;
        public int ordersChanged;
    }
}
