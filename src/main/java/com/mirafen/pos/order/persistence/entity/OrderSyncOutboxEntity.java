/*
 * Queued payload for one order revision, with attempt and failure counters that start at 0.
 */
package com.mirafen.pos.order.persistence.entity;

public class OrderSyncOutboxEntity {
    public String orderId;
    public long revision; public String payloadJson; public int attemptCount; public int serverFailureCount;
    public String state; public String lastError, createdAt, updatedAt;
}
