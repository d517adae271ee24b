/*
 * Scheduled work record for an order, with its state, last error and an attempt counter starting
 * at 0.
 */
package com.mirafen.pos.order.persistence.entity;

public class OrderWorkIntentEntity {
    public String workIntentId;
    public String orderId, workType, sourceRequestId, scheduledAt, createdAt, updatedAt;
    public String state, lastError;
    public int attemptCount;
    public String printSnapshotJson;
}
