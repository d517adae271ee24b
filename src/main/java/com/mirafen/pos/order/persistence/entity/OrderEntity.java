/*
 * Holds one order's header as public mutable fields: identity and numbering, store, menu and tax
 * snapshots, money totals, notes, sync status, timestamps and staff. The class has no behaviour,
 * so callers must keep totals and statuses consistent themselves.
 */
package com.mirafen.pos.order.persistence.entity;

import java.math.BigDecimal;

public class OrderEntity {
    public String orderId;
    public String orderNo, orderStatus, orderType, orderSource, serviceTypeSnapshot, businessTypeSnapshot, sourceEntryMode;
    public String storeCode, storeCodeSnapshot, accountingDate, schemaVersion;
    /**
     * ticketNumber is a primitive, so an unset ticket number reads as 0 rather than null, unlike
     * the boxed menuId below.
     */
    public int ticketNumber;
    public String ticketNumberSnapshot, stationNumberSnapshot, deviceId;
    public Long menuId;
    public String menuNameSnapshot, priceGroupSnapshot, receiptProvinceSnapshot;
    public boolean taxIncludedSnapshot, taxExempt;
    public String taxExemptReason, taxExemptApprovedByStaffId, taxExemptApprovedByStaffNameSnapshot, taxExemptAt;
    public String externalOrderId, externalOrderStatusSnapshot;
    /**
     * Money is held as BigDecimal, while every date and timestamp field in the class is a String.
     */
    public BigDecimal itemsSubtotal, discountTotal, taxTotal, serviceChargeTotal;
    public BigDecimal tipTotal, surchargeTotal;
    public BigDecimal cashRoundingAmount, finalTotal, amountCollected, changeTotal, amountDue;
    public String currencyCode, orderNote, kitchenNote, deliveryNote, orderDiscountType;
    public Long orderDiscountTemplateId; public String orderDiscountNameSnapshot;
    public BigDecimal orderDiscountValue, orderDiscountAmount;
    public boolean offlineCreated; public String syncStatus; public int syncAttemptCount;
    public String syncErrorMessage, lastUpdatedAt, syncedAt, sendKitchenAt, holdAt, paidAt, closedAt, pickupReadyAt, pickupClearedAt;
    public String originalOrderId; public String refundReason;
    public String createdByStaffId, createdByStaffNameSnapshot, closedByStaffId, closedByStaffNameSnapshot;
    /**
     * revision is a primitive long that starts at 0, and nothing in this class changes it.
     */
    public String createdAt, serviceChargeSettingsSnapshotJson; public long revision;
    public String sourceDataVersionsJson;
}
