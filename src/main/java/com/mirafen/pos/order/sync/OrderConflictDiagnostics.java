/*
 * Builds one line describing the server's view of a conflicting order, appended to an upload
 * error. It makes two independent reads, the authoritative snapshot and the recorded sync
 * exception, each in its own try block so one failure still lets the other report. Server strings
 * pass through machine, iso or serverDate first, so only fixed tokens, upper-case codes, numbers,
 * booleans and normalized times appear.
 */
package com.mirafen.pos.order.sync;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirafen.pos.network.ApiException;

import java.time.Instant;
import java.time.OffsetDateTime;

final class OrderConflictDiagnostics {
    private OrderConflictDiagnostics() { }

    static String collect(EnterpriseOrderReadRepository reads, String token,
                          EnterpriseOrderSyncRequest request) {
        StringBuilder out = new StringBuilder();
        try {
            EnterpriseOrderReadResponse.Data remote = reads.getAuthoritative(token, request.orderId);
            // getAuthoritative returns found false only for its confirmed not-found case; any
            // other normal return has already verified the snapshot exists.
            if (Boolean.FALSE.equals(remote.found)) {
                out.append("authoritative=ORDER_NOT_FOUND");
            } else {
                JsonElement snapshot = remote.authoritativeSnapshot;
                out.append("authoritative=").append(snapshot.isJsonObject() ? "OBJECT" : "RAW")
                        .append(" remote_updated_at=").append(iso(remote.lastUpdatedAt))
                        .append(" comparison=").append(compare(request.order, remote));
            }
        } catch (Exception e) {
            out.append("authoritative=").append(failure(e));
        }
        try {
            EnterpriseOrderExceptionsResponse.Entry entry = null;
            for (EnterpriseOrderExceptionsResponse.Entry candidate
                    : reads.getExceptions(token, request.orderId, null)) {
                if (candidate != null && request.orderId.equals(candidate.orderId)) {
                    entry = candidate;
                    break;
                }
            }
            if (entry == null) {
                out.append(" exception=NONE");
            } else {
                out.append(" exception=").append(machine(entry.errorCode))
                        .append(" status=").append(machine(entry.status))
                        .append(" failures=").append(entry.failureCount == null
                                ? "unknown" : Math.max(0, entry.failureCount))
                        .append(" retryable=").append(entry.retryable)
                        .append(" first_failed_at=").append(serverDate(entry.firstFailedAt))
                        .append(" last_failed_at=").append(serverDate(entry.lastFailedAt));
            }
        } catch (Exception e) {
            out.append(" exception=").append(failure(e));
        }
        return out.toString();
    }

    private static String compare(JsonObject local, EnterpriseOrderReadResponse.Data remote) {
        JsonElement remoteSnapshot = remote.authoritativeSnapshot;
        // A non-object snapshot, or one whose order_id differs from the read id, is reported
        // before any content comparison.
        if (!remoteSnapshot.isJsonObject()) return "UNPARSEABLE";
        JsonObject object = remoteSnapshot.getAsJsonObject();
        JsonElement id = object.get("order_id");
        if (id == null || !id.isJsonPrimitive() || !remote.orderId.equals(id.getAsString())) {
            return "IDENTITY_MISMATCH";
        }
        // JsonObject equality is deep, so MATCH means identical content; otherwise the times
        // decide, e.g. local 10:00+02:00 against remote 09:00Z is 08:00Z, earlier, giving
        // REMOTE_NEWER. A missing or unparseable time gives DIFFERENT.
        if (local.equals(object)) return "MATCH";
        try {
            Instant localTime = OffsetDateTime.parse(local.get("last_updated_at").getAsString()).toInstant();
            Instant remoteTime = OffsetDateTime.parse(remote.lastUpdatedAt).toInstant();
            int order = localTime.compareTo(remoteTime);
            return order < 0 ? "REMOTE_NEWER" : order == 0 ? "SAME_TIME_DIFFERENT" : "LOCAL_NEWER";
        } catch (RuntimeException ignored) {
            return "DIFFERENT";
        }
    }

    private static String iso(String moment) {
        try { return OffsetDateTime.parse(moment).toInstant().toString(); }
        catch (RuntimeException ignored) { return "unknown"; }
    }

    private static String serverDate(String value) {
        // Only a space-separated date-time without zone passes; the space becomes T and no zone is
        // added.
        return value != null && value.matches(
                "[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}(\\.[0-9]{1,9})?")
                ? value.replace(' ', 'T') : "unknown";
    }

    private static String machine(String value) {
        return value == null || !value.matches("[A-Z_]{1,80}") ? "UNKNOWN" : value;
    }

    private static String failure(Exception e) {
        // Exception messages never enter the text; an ApiException contributes only its HTTP and
        // API codes.
        return e instanceof ApiException
                ? "UNAVAILABLE(http=" + ((ApiException) e).getHttpCode()
                + ",code=" + ((ApiException) e).getApiCode() + ")" : "UNAVAILABLE";
    }
}
