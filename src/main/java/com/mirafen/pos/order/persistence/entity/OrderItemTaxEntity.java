/*
 * Holds one tax line for an order item, keyed by orderId and orderItemId, with its rate and
 * amounts as BigDecimal.
 */
package com.mirafen.pos.order.persistence.entity;

import java.math.BigDecimal;

public class OrderItemTaxEntity {
    public String orderItemTaxId;
    public String orderId, orderItemId, taxClassCode, taxCode, taxNameSnapshot, taxTypeSnapshot, rateTypeSnapshot;
    public BigDecimal rateSnapshot, taxableAmount, taxAmount;
}
