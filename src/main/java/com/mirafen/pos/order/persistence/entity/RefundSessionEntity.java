/*
 * Refund session state, with selection and legs as JSON strings, totalAmount as a String, and
 * version and saleRevision as longs.
 */
package com.mirafen.pos.order.persistence.entity;

public class RefundSessionEntity {
    public String sessionId;
    public String orderId; public String activeOrderId, selectionJson, legsJson, totalAmount, state;
    public long version, saleRevision;
    public String createdAt, updatedAt;
}
