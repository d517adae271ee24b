/*
 * Holds one order-level tax total, with the same shape as OrderItemTaxEntity but without
 * orderItemId.
 */
package com.mirafen.pos.order.persistence.entity;

import java.math.BigDecimal;

public class OrderTaxEntity {
    public String orderTaxId;
    public String orderId; public String taxClassCode, taxCode, taxNameSnapshot, taxTypeSnapshot, rateTypeSnapshot;
    public BigDecimal rateSnapshot, taxableAmount, taxAmount;
}
