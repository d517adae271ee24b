/*
 * Holds one order line as public fields: product, variant and category snapshots, quantity and
 * money amounts, discount and tax details, kitchen and void state, combo links and seat. Only
 * revenueSnapshot has a non-default initial value.
 */
package com.mirafen.pos.order.persistence.entity;

import java.math.BigDecimal;

public class OrderItemEntity {
    public String orderItemId;
    public String orderId; public String originalOrderItemId, clientLineId, productId, variantId, productTypeSnapshot;
    public String productPluSnapshot, productName1Snapshot, productName2Snapshot, variantName1Snapshot, variantName2Snapshot;
    public Long categoryId;
    public String categoryName1Snapshot, categoryName2Snapshot, categoryPathSnapshot;
    /**
     * All quantities and amounts are BigDecimal and start null, so arithmetic on an unset field
     * throws NullPointerException.
     */
    public BigDecimal quantity, unitPriceSnapshot, itemSubtotal, itemDiscountAmount, itemTaxTotal, itemTotal;
    public BigDecimal priceOverrideUnitPrice, allocatedBaseGross, allocatedOverrideGross;
    public String itemDiscountType; public Long itemDiscountTemplateId; public String itemDiscountNameSnapshot;
    public BigDecimal itemDiscountValue;
    public String taxClassCodeSnapshot;
    public boolean discountableSnapshot, weighted, itemToGo;
    public String weightUnit, weightEntryMode, itemNote, kitchenStatus, printerIdsSnapshotJson, delaySendAt;
    public String modifierSnapshotJson, modifierOriginJson, attributeSnapshot, splitSourceJson, itemStatus;
    public String voidReason, voidByStaffId, voidByStaffNameSnapshot, voidedAt, adjustedByStaffId, adjustedByStaffNameSnapshot, adjustedAt;
    public String comboGroupId, comboChoiceId, comboParentClientLineId;
    public String menuProductLinkId;
    public String comboSnapshotJson;
    /**
     * seatNo is boxed, so it may stay null. revenueSnapshot starts true, while the other booleans
     * in this class start false.
     */
    public Integer seatNo; public boolean revenueSnapshot = true;
    public String sendToKitchenAt;
}
