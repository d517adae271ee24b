/*
 * Writes POS operation audit records and prunes them by age, reading the monitoring and retention
 * settings from the box database on each call. append first emits a diagnostic log entry and then,
 * only if monitoring is enabled, inserts a database row with trimmed fields and creation and
 * expiry timestamps. snapshot produces JSON strings of the kind append stores as before and after
 * snapshots, and cleanupExpired is what the retention coordinator calls periodically. timestamp is
 * shared with the text formatter, so stored and exported times use one format.
 */
package com.mirafen.pos.order.audit;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.order.persistence.OrderWithItems;
import com.mirafen.pos.order.persistence.entity.OrderEntity;
import com.mirafen.pos.order.persistence.entity.OrderItemEntity;
import com.mirafen.pos.order.persistence.entity.PosOperationLogEntity;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Persists POS operation audit records. */
public final class AuditLogService {
    /**
     * Number of retention days used when settings are missing or their value falls outside the MIN
     * to MAX range.
     */
    public static final int DEFAULT_RETENTION_DAYS = 30;
    public static final int MIN_RETENTION_DAYS = 1;
    public static final int MAX_RETENTION_DAYS = 365;

    private final BoxAppDatabase database;
    private final Gson gson;

    public AuditLogService(BoxAppDatabase database) {
        this(database, new Gson());
    }

    public AuditLogService(BoxAppDatabase database, Gson gson) {
        this.database = database;
        this.gson = gson;
    }

    /**
     * Monitoring is on by default: missing settings or a null flag count as enabled, and only an
     * explicit 0 turns it off.
     */
    public static boolean isMonitoringEnabled(PosSettingsEntities.PosSettingsEntity settings) {
        return settings == null || settings.posMonitoringLog == null || settings.posMonitoringLog != 0;
    }

    public static int resolveRetentionDays(PosSettingsEntities.PosSettingsEntity settings) {
        int value = settings == null || settings.posOperationLogRetentionDays == null
                ? DEFAULT_RETENTION_DAYS : settings.posOperationLogRetentionDays;
        // Out-of-range values fall back instead of being clamped: 0 or 400 both give 30 days,
        // while 365 is kept.
        return value >= MIN_RETENTION_DAYS && value <= MAX_RETENTION_DAYS ? value : DEFAULT_RETENTION_DAYS;
    }

    /**
     * Settings are read again on every call, so a change to monitoring or retention applies to the
     * next record without a restart.
     */
    public void append(String eventType, String outcome, String orderId,
            String entityType, String entityId, String staffId, String staffName,
            String deviceId, String beforeSnapshotJson, String afterSnapshotJson,
            Date now) {

        // The diagnostic log is written even when database monitoring is disabled.
        DiagnosticLog.action(eventType, emptyToDefault(outcome, "SUCCEEDED"),
                orderId, entityType, entityId, deviceId, staffId, staffName,
                beforeSnapshotJson, afterSnapshotJson);

        PosSettingsEntities.PosSettingsEntity settings = database.syncDataDao().getPosSettings();
        // Returning here also skips the eventType check below, so a blank event type only throws
        // when a row would actually be written.
        if (!isMonitoringEnabled(settings)) return;

        // Expiry is the creation time plus the retention days, for example 30 days after now with
        // default settings.
        Calendar expires = Calendar.getInstance();
        expires.setTime(now);
        expires.add(Calendar.DAY_OF_MONTH, resolveRetentionDays(settings));

        PosOperationLogEntity entity = new PosOperationLogEntity();
        entity.logId = UUID.randomUUID().toString();
        // Throws IllegalArgumentException for a null or blank event type, after the diagnostic
        // entry has already been written.
        entity.eventType = required(eventType, "eventType");
        entity.outcome = emptyToDefault(outcome, "SUCCEEDED");
        entity.orderId = trimToNull(orderId);
        entity.entityType = trimToNull(entityType);
        entity.entityId = trimToNull(entityId);
        entity.actorStaffId = trimToNull(staffId);
        entity.actorStaffName = trimToNull(staffName);
        // The device id falls back to an empty string rather than null, unlike the other optional
        // fields.
        entity.deviceId = emptyToDefault(deviceId, "");
        entity.beforeSnapshotJson = trimToNull(beforeSnapshotJson);
        entity.afterSnapshotJson = trimToNull(afterSnapshotJson);
        entity.detailsJson = null;
        entity.createdAt = timestamp(now);
        entity.expiresAt = timestamp(expires.getTime());
        database.orderDao().insertOperationLog(entity);
    }

    /**
     * Computes the cutoff from the current retention setting, not from each row's stored expiry:
     * with 30 days the cutoff is now minus 30 days, passed to the DAO as epoch seconds by dividing
     * the milliseconds by 1000, and the DAO's count is returned.
     */
    public int cleanupExpired(Date now) {
        int days = resolveRetentionDays(database.syncDataDao().getPosSettings());
        Calendar cutoff = Calendar.getInstance();
        cutoff.setTime(now);
        cutoff.add(Calendar.DAY_OF_MONTH, -days);
        return database.orderDao().deleteOperationLogsCreatedBefore(cutoff.getTimeInMillis() / 1000L);
    }

    /**
     * Returns null when there is no order; otherwise the JSON holds an order object and an items
     * array, which is empty when the item list is null.
     */
    public String snapshot(OrderWithItems source) {
        if (source == null || source.order == null) return null;
        OrderEntity order = source.order;
        JsonObject root = new JsonObject();
        JsonObject orderJson = new JsonObject();
        orderJson.addProperty("order_id", order.orderId);
        orderJson.addProperty("order_no", order.orderNo);
        orderJson.addProperty("ticket_number", order.ticketNumberSnapshot);
        orderJson.addProperty("status", order.orderStatus);
        orderJson.addProperty("revision", order.revision);
        orderJson.addProperty("order_type", order.orderType);
        orderJson.addProperty("order_discount_type", order.orderDiscountType);
        // Amounts go through addMoney, so BigDecimal values are written as plain decimal strings
        // that keep their scale and avoid exponent notation.
        addMoney(orderJson, "order_discount_value", order.orderDiscountValue);
        addMoney(orderJson, "order_discount_amount", order.orderDiscountAmount);
        orderJson.addProperty("tax_exempt", order.taxExempt);
        orderJson.addProperty("tax_exempt_reason", order.taxExemptReason);
        addMoney(orderJson, "items_subtotal", order.itemsSubtotal);
        addMoney(orderJson, "discount_total", order.discountTotal);
        addMoney(orderJson, "tax_total", order.taxTotal);
        addMoney(orderJson, "service_charge_total", order.serviceChargeTotal);
        addMoney(orderJson, "final_total", order.finalTotal);
        addMoney(orderJson, "amount_due", order.amountDue);
        orderJson.addProperty("last_updated_at", order.lastUpdatedAt);
        root.add("order", orderJson);

        JsonArray items = new JsonArray();
        List<OrderItemEntity> sourceItems = source.items;
        if (sourceItems != null) {
            for (OrderItemEntity item : sourceItems) {
                JsonObject entry = new JsonObject();
                entry.addProperty("order_item_id", item.orderItemId);
                entry.addProperty("client_line_id", item.clientLineId);
                entry.addProperty("product_id", item.productId);
                entry.addProperty("plu", item.productPluSnapshot);
                entry.addProperty("product_name", item.productName1Snapshot);
                addMoney(entry, "quantity", item.quantity);
                addMoney(entry, "unit_price", item.unitPriceSnapshot);
                addMoney(entry, "price_override_unit_price", item.priceOverrideUnitPrice);
                entry.addProperty("item_discount_type", item.itemDiscountType);
                addMoney(entry, "item_discount_value", item.itemDiscountValue);
                addMoney(entry, "item_discount_amount", item.itemDiscountAmount);
                addMoney(entry, "subtotal", item.itemSubtotal);
                addMoney(entry, "tax_total", item.itemTaxTotal);
                addMoney(entry, "total", item.itemTotal);
                entry.addProperty("item_status", item.itemStatus);
                entry.addProperty("kitchen_status", item.kitchenStatus);
                entry.addProperty("void_reason", item.voidReason);
                items.add(entry);
            }
        }
        root.add("items", items);
        return gson.toJson(root);
    }

    /**
     * A new SimpleDateFormat is created on each call because that class is not thread-safe; the
     * pattern gives second precision with a numeric offset such as +02:00, or Z for UTC, in the
     * default time zone.
     */
    public static String timestamp(Date value) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(value);
    }

    private static void addMoney(JsonObject target, String name, BigDecimal value) {
        target.addProperty(name, value == null ? null : value.toPlainString());
    }

    /**
     * Returns the trimmed value, so stored event types never carry surrounding whitespace.
     */
    private static String required(String value, String name) {
        String trimmed = trimToNull(value);
        if (trimmed == null) throw new IllegalArgumentException(name + " is required");
        return trimmed;
    }

    private static String emptyToDefault(String value, String fallback) {
        String trimmed = trimToNull(value);
        return trimmed == null ? fallback : trimmed;
    }

    /**
     * Whitespace-only input counts as absent, and any value that remains is returned trimmed.
     */
    private static String trimToNull(String value) {
        if (value == null || value.trim().isEmpty()) return null;
        return value.trim();
    }
}
