/*
 * Keeps a payment row together with who recalled it and when. The static from method builds one by
 * copying all thirty fields of an OrderPaymentEntity and adding four recall fields from its
 * arguments. The no-argument constructor leaves everything at Java defaults, for callers that fill
 * the fields directly. A copy shares its String and BigDecimal references with the source, which
 * is harmless because both types are immutable.
 */
package com.mirafen.pos.order.persistence.entity;

import java.math.BigDecimal;

public class RecalledPaymentEntity {
    public String paymentId;

    public String orderId;
    public int paymentSequence;
    public String paymentMethodId;
    public String paymentMethodCode;
    public String paymentMethodNameSnapshot;
    public String paymentMethodType;
    public BigDecimal tenderedAmount;
    public BigDecimal appliedAmount;
    public BigDecimal changeAmount;
    public String transactionRef;

    public String createdByStaffId;
    public String createdByStaffNameSnapshot;

    public String cashDrawerId;
    public String shiftId;
    public String metaJson;

    public String voidedAt;
    public String voidedByStaffId;
    public String voidedByStaffNameSnapshot;
    public String voidReason;
    public String voidSource;

    public String paymentStatus;
    public String paidAt;

    /**
     * The recall fields come only from the arguments to from and have no counterpart in
     * OrderPaymentEntity.
     */
    public String recallEventId;
    public String recalledAt;
    public String recalledByStaffId;
    public String recalledByStaffNameSnapshot;
    /**
     * The tip, surcharge and revenue fields are declared after the recall block, but from still
     * copies them from the source.
     */
    public BigDecimal tipAmount;
    public String tipSource;
    public BigDecimal surchargeAmount;
    public String surchargeNameSnapshot;
    public BigDecimal surchargeRateSnapshot;
    public BigDecimal surchargeBaseAmountSnapshot;
    public boolean revenue;

    /**
     * Leaves objects null, numbers 0 and revenue false, so a bare instance has no paymentId.
     */
    public RecalledPaymentEntity() {
    }

    /**
     * A null source throws NullPointerException at the first field read. The recall arguments are
     * stored as given, null included, with no validation.
     */
    public static RecalledPaymentEntity from(
            OrderPaymentEntity source,
            String recallEventId,
            String recalledAt,
            String recalledByStaffId,
            String recalledByStaffNameSnapshot) {
        RecalledPaymentEntity e = new RecalledPaymentEntity();
        e.paymentId = source.paymentId;
        e.orderId = source.orderId;
        e.paymentSequence = source.paymentSequence;
        e.paymentMethodId = source.paymentMethodId;
        e.paymentMethodCode = source.paymentMethodCode;
        e.paymentMethodNameSnapshot = source.paymentMethodNameSnapshot;
        e.paymentMethodType = source.paymentMethodType;
        e.tenderedAmount = source.tenderedAmount;
        e.appliedAmount = source.appliedAmount;
        e.changeAmount = source.changeAmount;
        e.tipAmount = source.tipAmount;
        e.tipSource = source.tipSource;
        e.surchargeAmount = source.surchargeAmount;
        e.surchargeNameSnapshot = source.surchargeNameSnapshot;
        e.surchargeRateSnapshot = source.surchargeRateSnapshot;
        e.surchargeBaseAmountSnapshot = source.surchargeBaseAmountSnapshot;
        e.revenue = source.revenue;
        e.transactionRef = source.transactionRef;
        e.createdByStaffId = source.createdByStaffId;
        e.createdByStaffNameSnapshot = source.createdByStaffNameSnapshot;
        e.cashDrawerId = source.cashDrawerId;
        e.shiftId = source.shiftId;
        e.metaJson = source.metaJson;
        e.voidedAt = source.voidedAt;
        e.voidedByStaffId = source.voidedByStaffId;
        e.voidedByStaffNameSnapshot = source.voidedByStaffNameSnapshot;
        e.voidReason = source.voidReason;
        e.voidSource = source.voidSource;
        e.paymentStatus = source.paymentStatus;
        e.paidAt = source.paidAt;
        // Only these four assignments use the arguments, and every assignment above reads from the
        // source.
        e.recallEventId = recallEventId;
        e.recalledAt = recalledAt;
        e.recalledByStaffId = recalledByStaffId;
        e.recalledByStaffNameSnapshot = recalledByStaffNameSnapshot;
        return e;
    }
}
