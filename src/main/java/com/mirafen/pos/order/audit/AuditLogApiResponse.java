/*
 * Builds the response bodies of the audit log API, serialized by Gson with the snake_case keys
 * given in the annotations. The detail, list and error factories all start from base, which sets
 * only code and message, and then fill either the single log or the paged list. Each stored entity
 * becomes a nested AuditLog, whose snapshot strings are parsed into JSON trees so they appear as
 * nested objects instead of quoted text.
 */
package com.mirafen.pos.order.audit;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.mirafen.pos.order.persistence.entity.PosOperationLogEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AuditLogApiResponse {
    public int code;
    public String message;
    public AuditLog log;
    public List<AuditLog> logs;
    public int page;

    @SerializedName("page_size")
    public int pageSize;

    public int total;

    @SerializedName("total_pages")
    public int totalPages;

    public static AuditLogApiResponse detail(PosOperationLogEntity entity) {
        AuditLogApiResponse response = base(200, "success");
        response.log = AuditLog.from(entity);
        return response;
    }

    /**
     * Null entities give an empty list rather than null, and the list is wrapped read-only before
     * it is exposed.
     */
    public static AuditLogApiResponse list(List<PosOperationLogEntity> entities, int page, int pageSize, int total) {
        AuditLogApiResponse response = base(200, "success");
        List<AuditLog> logs = new ArrayList<>();
        if (entities != null) {
            for (PosOperationLogEntity entity : entities) {
                logs.add(AuditLog.from(entity));
            }
        }
        response.logs = Collections.unmodifiableList(logs);
        response.page = page;
        response.pageSize = pageSize;
        response.total = total;
        // Ceiling division without floating point: a total of 45 with pageSize 20 gives (45 + 19)
        // / 20 = 3 pages, and a zero total reports zero pages.
        response.totalPages = total == 0 ? 0 : ((total + pageSize - 1) / pageSize);
        return response;
    }

    /**
     * Leaves log and logs null and every paging field at 0.
     */
    public static AuditLogApiResponse error(int code, String message) {
        return base(code, message);
    }

    private static AuditLogApiResponse base(int code, String message) {
        AuditLogApiResponse response = new AuditLogApiResponse();
        response.code = code;
        response.message = message;
        return response;
    }

    public static final class AuditLog {
        @SerializedName("log_id") public String logId;
        @SerializedName("event_type") public String eventType;
        public String outcome;
        @SerializedName("order_id") public String orderId;
        @SerializedName("entity_type") public String entityType;
        @SerializedName("entity_id") public String entityId;
        @SerializedName("staff_id") public String staffId;
        @SerializedName("staff_name") public String staffName;
        @SerializedName("device_id") public String deviceId;
        @SerializedName("before_snapshot") public JsonElement beforeSnapshot;
        @SerializedName("after_snapshot") public JsonElement afterSnapshot;
        @SerializedName("created_at") public String createdAt;

        /**
         * Copies entity fields one to one, except the actor staff fields, which are exposed as
         * staff_id and staff_name.
         */
        static AuditLog from(PosOperationLogEntity entity) {
            AuditLog log = new AuditLog();
            log.logId = entity.logId;
            log.eventType = entity.eventType;
            log.outcome = entity.outcome;
            log.orderId = entity.orderId;
            log.entityType = entity.entityType;
            log.entityId = entity.entityId;
            log.staffId = entity.actorStaffId;
            log.staffName = entity.actorStaffName;
            log.deviceId = entity.deviceId;
            log.beforeSnapshot = jsonOrNull(entity.beforeSnapshotJson);
            log.afterSnapshot = jsonOrNull(entity.afterSnapshotJson);
            log.createdAt = entity.createdAt;
            return log;
        }

        /**
         * Blank text and text Gson cannot parse both yield null, so one malformed snapshot blanks
         * only that field instead of failing the whole response.
         */
        private static JsonElement jsonOrNull(String value) {
            if (value == null || value.trim().isEmpty()) return null;
            try {
                return JsonParser.parseString(value);
            } catch (RuntimeException ignored) {
                return null;
            }
        }
    }
}
