/*
 * Tracks the last number allocated for each store and accounting date, held as a long.
 */
package com.mirafen.pos.order.persistence.entity;

public class OrderNumberSequenceEntity {
    public String storeCode;
    public String accountingDate;
    public long lastAllocated;
}
