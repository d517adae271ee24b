/*
 * Holds one payment against an order as public fields: method snapshot, tendered, applied and
 * change amounts, tip and surcharge details, void state and staff. RecalledPaymentEntity.from
 * copies every one of these fields.
 */
package com.mirafen.pos.order.persistence.entity;

import java.math.BigDecimal;

public class OrderPaymentEntity {
    public String paymentId;
    public String orderId; public int paymentSequence; public String paymentMethodId, paymentMethodCode, paymentMethodNameSnapshot, paymentMethodType;
    public BigDecimal tenderedAmount, appliedAmount, changeAmount, tipAmount;
    public String tipSource;
    public BigDecimal surchargeAmount, surchargeRateSnapshot, surchargeBaseAmountSnapshot;
    public String surchargeNameSnapshot;
    public boolean revenue;
    public String transactionRef, createdByStaffId, createdByStaffNameSnapshot, metaJson, cashDrawerId, shiftId, paymentStatus, paidAt, voidedAt, voidedByStaffId, voidedByStaffNameSnapshot, voidReason, voidSource;
}
