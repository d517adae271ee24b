/*
 * Plain record of one order event, where every field is a nullable String.
 */
package com.mirafen.pos.order.persistence.entity;

public class OrderEventEntity {
    public String eventId;
    public String orderId, eventType, summary, staffId, staffNameSnapshot, eventAt, requestId, reason, metaJson;
}
