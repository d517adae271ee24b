/*
 * Validates a transaction-report query body and builds a normalized request object from it. The
 * constructor runs every check in order: range mode, range bounds, pagination, then the optional
 * filters. It throws IllegalArgumentException on the first failure, so a constructed instance
 * always holds a request that passed them all. Only known keys are copied, and anything else in
 * the body is dropped. request() hands out a deep copy, so callers cannot change the stored
 * object.
 */
package com.mirafen.pos.reports;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.Locale;
import java.util.Set;

public final class TransactionReportQuery {
    /**
     * Accepted status filters, matched against input statuses after they are upper-cased.
     */
    private static final Set<String> STATUSES = SetCompat.of("PAID", "REFUNDED", "VOID", "CANCELLED");
    private final JsonObject request;

    public TransactionReportQuery(JsonObject body) {
        if (body == null) { throw new IllegalArgumentException("Report query is required"); }
        // A missing ac_time means date mode; ac_time false switches to the from_date_time and
        // to_date_time keys.
        boolean byDate = !body.has("ac_time") || body.get("ac_time").getAsBoolean();
        String fromKey = byDate ? "from_date" : "from_date_time";
        String toKey = byDate ? "to_date" : "to_date_time";
        if (!body.has(fromKey) || !body.has(toKey)) { throw new IllegalArgumentException("Choose a report range"); }
        String from = body.get(fromKey).getAsString();
        String to = body.get(toKey).getAsString();
        // Dates may be equal, so a one-day range passes, but instants must strictly increase, so
        // equal times are rejected; unparsable text throws DateTimeParseException instead.
        if (byDate ? LocalDate.parse(from).isAfter(LocalDate.parse(to))
                : !OffsetDateTime.parse(from).toInstant().isBefore(OffsetDateTime.parse(to).toInstant())) {
            throw new IllegalArgumentException(byDate ? "Invalid date range" : "Invalid time range");
        }
        // Page defaults to 1 and page_size to 20, and size is capped at 200.
        int page = body.has("page") ? body.get("page").getAsInt() : 1;
        int size = body.has("page_size") ? body.get("page_size").getAsInt() : 20;
        if (page < 1 || size < 1 || size > 200) { throw new IllegalArgumentException("Invalid pagination"); }
        request = new JsonObject();
        request.addProperty("ac_time", byDate);
        request.addProperty(fromKey, from);
        request.addProperty(toKey, to);
        request.addProperty("page", page);
        request.addProperty("page_size", size);
        copyString(body, "order_no");
        copyString(body, "table_name");
        copyArray(body, "payment_method_ids", null);
        copyArray(body, "payment_method_names", null);
        copyArray(body, "statuses", STATUSES);
    }

    private void copyString(JsonObject source, String key) {
        if (source.has(key) && !source.get(key).isJsonNull()) {
            String value = source.get(key).getAsString().trim();
            if (!value.isEmpty()) { request.addProperty(key, value); }
        }
    }

    private void copyArray(JsonObject source, String key, Set<String> allowed) {
        if (!source.has(key) || source.get(key).isJsonNull()) { return; }
        JsonArray values = source.getAsJsonArray(key);
        JsonArray filtered = new JsonArray();
        for (JsonElement value : values) {
            if (value == null || value.isJsonNull()) { continue; }
            if (allowed == null) {
                filtered.add(value.deepCopy());
                continue;
            }
            // Statuses match case-insensitively, so "paid" is stored as "PAID"; a single unknown
            // value rejects the whole query.
            String status = value.getAsString().toUpperCase(Locale.ROOT);
            if (!allowed.contains(status)) { throw new IllegalArgumentException("Invalid transaction status"); }
            filtered.add(status);
        }
        // An array that filters down to nothing, such as [null], is left out rather than sent
        // empty.
        if (!filtered.isEmpty()) { request.add(key, filtered); }
    }

    public JsonObject request() { return request.deepCopy(); }
}
