/*
 * Renders stored audit log rows as a plain-text export: a header with store, generation time,
 * range and record counts, then one block per row with its fields and pretty-printed before and
 * after snapshots, each block closed by a rule line. Every single-line value goes through line,
 * which substitutes a fallback for blank values and flattens line breaks, while snapshots go
 * through appendSnapshot. The output depends only on the arguments and keeps the order of the
 * given list.
 */
package com.mirafen.pos.order.audit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mirafen.pos.order.persistence.entity.PosOperationLogEntity;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Creates a deterministic, human-readable plain-text monitoring export. */
public final class AuditLogTextFormatter {
    private static final String RULE = "================================================================================";
    /**
     * Shared Gson instance with pretty printing, used only to reformat snapshot JSON.
     */
    private static final Gson PRETTY_JSON = new GsonBuilder().setPrettyPrinting().create();

    private AuditLogTextFormatter() {}

    public static String format(List<PosOperationLogEntity> logs,
            int totalMatching, String storeName, String startAt, String endAt,
            Date generatedAt) {
        List<PosOperationLogEntity> logEntries = logs == null ? Collections.emptyList() : logs;
        StringBuilder text = new StringBuilder();
        text.append("Android POS Monitoring Log\n");
        text.append("Store: ").append(line(storeName, "Unknown")).append('\n');
        text.append("Generated: ").append(AuditLogService.timestamp(generatedAt)).append('\n');
        text.append("Range: ").append(line(startAt, "All retained records"))
                .append(" to ").append(line(endAt, "Now")).append('\n');
        // totalMatching comes from the caller; when the passed list is shorter, for example 500
        // rows with a total of 1200, the header reads "500 of 1200" and the notice line below is
        // added.
        text.append("Records: ").append(logEntries.size()).append(" of ").append(totalMatching).append('\n');
        if (logEntries.size() < totalMatching) {
            text.append("NOTICE: Export limited to the newest ")
                    .append(logEntries.size()).append(" records.\n");
        }
        text.append(RULE).append("\n\n");

        for (PosOperationLogEntity record : logEntries) {
            text.append('[').append(line(record.createdAt, "Unknown time")).append("] ")
                    .append(line(record.eventType, "UNKNOWN_EVENT")).append(" \u2014 ")
                    .append(line(record.outcome, "UNKNOWN")).append('\n');
            text.append("Log ID: ").append(line(record.logId, "-")).append('\n');
            text.append("Staff: ").append(line(record.actorStaffId, "-"))
                    .append(" | ").append(line(record.actorStaffName, "Unknown")).append('\n');
            text.append("Device: ").append(line(record.deviceId, "Unknown")).append('\n');
            text.append("Order: ").append(line(record.orderId, "-")).append('\n');
            text.append("Entity: ").append(line(record.entityType, "-"))
                    .append(" | ").append(line(record.entityId, "-")).append('\n');
            appendSnapshot(text, "Before", record.beforeSnapshotJson);
            appendSnapshot(text, "After", record.afterSnapshotJson);
            text.append('\n').append(RULE).append("\n\n");
        }
        // An empty or null list still yields the full header, followed by this message.
        if (logEntries.isEmpty()) text.append("No audit records matched this range.\n");
        return text.toString();
    }

    private static void appendSnapshot(StringBuilder text, String label, String json) {
        text.append(label).append(":\n");
        if (json == null || json.trim().isEmpty()) {
            text.append("  (not available)\n");
            return;
        }
        try {
            JsonElement parsed = JsonParser.parseString(json);
            // Every line after the first is indented two spaces to match the leading indent added
            // below, so the whole JSON block sits under its label.
            String pretty = PRETTY_JSON.toJson(parsed).replace("\n", "\n  ");
            text.append("  ").append(pretty).append('\n');
        } catch (RuntimeException ignored) {
            text.append("  (snapshot could not be read)\n");
        }
    }

    private static String line(String value, String fallback) {
        if (value == null || value.trim().isEmpty()) return fallback;
        // Replacing CR and LF with spaces keeps each field on its own labelled line even when the
        // stored text contains line breaks.
        return value.trim().replace('\r', ' ').replace('\n', ' ');
    }
}
