/*
 * A counter for each store and accounting date, like OrderNumberSequenceEntity, but lastAllocated
 * is an int.
 */
package com.mirafen.pos.order.persistence.entity;

public class TicketSequenceEntity {
    public String storeCode;
    public String accountingDate;
    public int lastAllocated;
}
