/*
 * Log record with before and after JSON snapshots. deviceId is initialised non-null, while every
 * other field starts null.
 */
package com.mirafen.pos.order.persistence.entity;

public class PosOperationLogEntity {
    public String logId;
    public String createdAt, deviceId = "", eventType, actorStaffId, actorStaffName, entityType, entityId, orderId, outcome, beforeSnapshotJson, afterSnapshotJson, detailsJson, expiresAt;
}
