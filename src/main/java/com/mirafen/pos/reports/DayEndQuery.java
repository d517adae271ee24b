/*
 * Parses the Day End filter JSON into either an inclusive accounting-date range or a half-open
 * instant range, rejecting reversed or empty ranges at construction. DayEndCalculator uses
 * includes to filter local records, and DayEndClient sends request to the server.
 */
package com.mirafen.pos.reports;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;

/** Validates the Day End report filters; invalid input throws. */
public final class DayEndQuery {
    public final boolean accounting;
    public final String from;
    public final String to;
    private final Instant start;
    private final Instant end;

    public DayEndQuery(JsonObject source) {
        if (source == null || !source.has("ac_time")) {
            throw new IllegalArgumentException("Choose a time basis");
        }
        accounting = source.get("ac_time").getAsBoolean();
        // The basis flag picks which pair of keys is read, for example from_date and to_date when
        // ac_time is true.
        String fromKey = accounting ? "from_date" : "from_date_time";
        String toKey = accounting ? "to_date" : "to_date_time";
        from = source.get(fromKey).getAsString();
        to = source.get(toKey).getAsString();
        if (accounting) {
            // Equal dates are allowed, giving a single-day range.
            if (LocalDate.parse(from).isAfter(LocalDate.parse(to))) {
                throw new IllegalArgumentException("Invalid date range");
            }
            start = end = null;
        } else {
            start = OffsetDateTime.parse(from).toInstant();
            end = OffsetDateTime.parse(to).toInstant();
            // A start equal to the end is rejected.
            if (!start.isBefore(end)) throw new IllegalArgumentException("Invalid time range");
        }
    }

    public boolean includes(String businessDate, String paidAt) {
        if (accounting) {
            // Plain string comparison, which orders yyyy-MM-dd text correctly; both ends are
            // inclusive.
            return businessDate != null && businessDate.compareTo(from) >= 0
                    && businessDate.compareTo(to) <= 0;
        }
        if (paidAt == null) throw new IllegalArgumentException("Local transaction time is missing");
        Instant paid = OffsetDateTime.parse(paidAt).toInstant();
        // The start is inclusive and the end exclusive, so a record at exactly the to time falls
        // outside.
        return !paid.isBefore(start) && paid.isBefore(end);
    }

    public JsonObject request() {
        JsonObject body = new JsonObject();
        body.addProperty("ac_time", accounting);
        body.addProperty(accounting ? "from_date" : "from_date_time", from);
        body.addProperty(accounting ? "to_date" : "to_date_time", to);
        body.addProperty("language", "English");
        body.addProperty("output_format", "RECEIPT_80MM");
        return body;
    }
}
