/*
 * Builds the sync request body from a stored row and sorts the server's reply into four outcomes,
 * which the processor maps to row statuses: ACCEPTED to UPLOADED, REJECTED to REJECTED, and RETRY
 * or AUTH to PENDING with a delay from retryDelay.
 */
package com.mirafen.pos.cash;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.UUID;

public final class CashMovementUpload {
    public enum Outcome { ACCEPTED, RETRY, AUTH, REJECTED }
    public static final class Result { public final Outcome outcome; public final String code; public Result(Outcome outcome, String code) { this.outcome = outcome; this.code = code; } }
    private CashMovementUpload() {}

    public static JsonObject payload(CashMovementEntity row) {
        // These parses are kept only for their exceptions: a malformed id, timestamp or date
        // throws, and the processor records LOCAL_INVALID_RECORD.
        UUID.fromString(row.movementId); OffsetDateTime.parse(row.occurredAt); LocalDate.parse(row.accountingDate);
        BigDecimal amount = new BigDecimal(row.amount);
        if (amount.signum() <= 0 || (!"CASH_IN".equals(row.type) && !"CASH_OUT".equals(row.type)))
            throw new IllegalArgumentException("Invalid cash movement");
        JsonObject json = new JsonObject(); json.addProperty("schema_version", "1.0");
        json.addProperty("movement_id", row.movementId); json.addProperty("store_code", row.storeCode);
        json.addProperty("device_id", row.deviceId); json.addProperty("station_number_snapshot", row.stationNumber);
        // staff_id is sent as a JSON number, so a non-numeric staffId throws here too.
        json.addProperty("staff_id", Long.parseLong(row.staffId)); json.addProperty("staff_name_snapshot", row.staffName);
        json.addProperty("type", row.type); json.addProperty("amount", amount);
        json.addProperty("currency_code", row.currencyCode); json.addProperty("reason", row.reason);
        json.addProperty("occurred_at", row.occurredAt); json.addProperty("accounting_date", row.accountingDate);
        return json;
    }

    public static Result interpret(int httpCode, JsonObject body, String expectedMovementId) {
        int envelopeCode;
        // A numeric code in the body overrides the HTTP status; with no body or no code field the
        // HTTP status is used, and a non-numeric code gives RETRY.
        try { envelopeCode = body != null && body.has("code") ? body.get("code").getAsInt() : httpCode; }
        catch (RuntimeException exception) { return new Result(Outcome.RETRY, "INVALID_RESPONSE"); }
        if (httpCode == 401 || httpCode == 403 || envelopeCode == 401 || envelopeCode == 403)
            return new Result(Outcome.AUTH, "AUTH_REQUIRED");
        if (envelopeCode == 42001 || envelopeCode == 42002 || envelopeCode == 42003 || envelopeCode == 42004
                || envelopeCode == 42007 || envelopeCode == 42008)
            return new Result(Outcome.REJECTED, Integer.toString(envelopeCode));
        try {
            JsonObject data = body == null ? null : body.getAsJsonObject("data");
            // Acceptance needs a 2xx reply with envelope 200 that echoes this movement id as
            // ACCEPTED with operation CREATED or UNCHANGED; a missing field throws and falls
            // through to RETRY.
            if (httpCode >= 200 && httpCode < 300 && envelopeCode == 200 && data != null
                    && expectedMovementId.equals(data.get("movement_id").getAsString())
                    && "ACCEPTED".equals(data.get("status").getAsString())
                    && ("CREATED".equals(data.get("operation").getAsString())
                    || "UNCHANGED".equals(data.get("operation").getAsString()))) {
                return new Result(Outcome.ACCEPTED, null);
            }
        } catch (RuntimeException ignored) {}
        return new Result(Outcome.RETRY, "UNCONFIRMED_" + envelopeCode);
    }

    /**
     * Doubles from 30 seconds: attempts 0 to 4 give 30, 60, 120, 240 and 480 seconds, and the
     * shift stops at 5, whose 16 minutes is capped to 15.
     */
    public static long retryDelay(int attempts) { return Math.min(15 * 60_000L, 30_000L << Math.min(5, Math.max(0, attempts))); }
}
