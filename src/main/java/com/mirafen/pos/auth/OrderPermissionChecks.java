/*
 * Decides which price and discount permissions an order edit needs. It compares each incoming line
 * with the stored line that has the same client line id. items walks the request and calls
 * adjustments for each line. adjustments compares the override price and the discount value, type
 * and template, and asks PermissionPolicy for the matching key when anything differs. A line with
 * no stored counterpart is compared against nulls, so any price or discount on a new line needs
 * permission.
 */
package com.mirafen.pos.auth;

import com.mirafen.pos.MyApp;
import com.mirafen.pos.order.api.CreateOrderRequest;
import com.mirafen.pos.order.persistence.OrderWithItems;
import com.mirafen.pos.order.persistence.entity.OrderItemEntity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class OrderPermissionChecks {
    private OrderPermissionChecks() {}

    public static void items(
            StaffIdentity actor,
            List<CreateOrderRequest.Item> incoming,
            OrderWithItems before
    ) {
        // If two stored items share a client line id, the later one overwrites the earlier.
        Map<String, OrderItemEntity> previous = new HashMap<>();
        if (before != null) {
            for (OrderItemEntity item : before.items) {
                previous.put(item.clientLineId, item);
            }
        }
        for (CreateOrderRequest.Item item : incoming) {
            if (item == null) continue;
            OrderItemEntity old = previous.get(item.clientLineId);
            adjustments(actor, old,
                    item.priceOverrideUnitPrice,
                    item.itemDiscountType,
                    item.itemDiscountValue,
                    item.itemDiscountTemplateId);
            // A discounted line whose quantity or modifiers changed needs the discount permission
            // again, even when its discount fields are unchanged.
            if (old != null && item.itemDiscountType != null
                    && (!same(old.quantity, item.quantity)
                    || !Objects.equals(old.modifierSnapshotJson, item.modifierSnapshot == null
                    ? null : item.modifierSnapshot.toString()))) {
                PermissionPolicy.require(actor, item.itemDiscountTemplateId == null
                        ? "pos.price.item_open" : "pos.price.item");
            }
        }
    }

    public static void adjustments(
            StaffIdentity actor,
            OrderItemEntity old,
            BigDecimal price,
            String discountType,
            BigDecimal discount
    ) {
        // This overload passes no template id, so a template on the old line counts as a change.
        adjustments(actor, old, price, discountType, discount, null);
    }

    public static void adjustments(
            StaffIdentity actor,
            OrderItemEntity old,
            BigDecimal price,
            String discountType,
            BigDecimal discount,
            Long discountTemplateId
    ) {
        if (!same(old == null ? null : old.priceOverrideUnitPrice, price)) {
            PermissionPolicy.require(actor, "pos.price.change");
        }
        if (!same(old == null ? null : old.itemDiscountValue, discount)
                || !Objects.equals(old == null ? null : old.itemDiscountType,
                discountType)
                || !Objects.equals(old == null ? null : old.itemDiscountTemplateId,
                discountTemplateId)) {
            // Template rules are checked before the permission, and only when a template is
            // chosen.
            if (discountTemplateId != null) {
                DiscountTemplates.validate(MyApp.getInstance().getBoxAppDatabase(),
                        discountTemplateId, "ITEM", discountType,
                        discount);
            }
            // The open permission is needed unless a template is set, or unless the discount is
            // being removed from a line that had a template. For example, clearing a template
            // discount needs "pos.price.item", while clearing an open one needs
            // "pos.price.item_open".
            PermissionPolicy.require(actor, discountTemplateId == null
                    && (discountType != null
                    || old == null || old.itemDiscountTemplateId == null)
                    ? "pos.price.item_open" : "pos.price.item");
        }
    }

    /**
     * compareTo ignores scale, so 5.0 and 5.00 count as the same; null equals only null.
     */
    private static boolean same(BigDecimal first, BigDecimal second) {
        return first == null ? second == null : second != null && first.compareTo(second) == 0;
    }
}
