/*
 * Turns a refund selection of top-level order lines into quantities for those lines and for every
 * line hanging under them. Parents are found through a combo parent id or the host id in a line's
 * modifier JSON. The loop repeats until a full pass adds nothing, so lines nested several levels
 * deep are also reached.
 */
package com.mirafen.pos.order;

import com.google.gson.JsonParser;
import com.mirafen.pos.order.persistence.entity.OrderItemEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RefundItemSelection {
    private RefundItemSelection() {
    }

    /**
     * Expands explicit top-level selections to all descendant component/modifier
     * lines. Child quantities are re-based to the parent's original quantity, so
     * partial parent refunds refund the child proportionally instead of fully.
     */
    static Map<String, BigDecimal> expand(List<OrderItemEntity> items,
                                          Map<String, BigDecimal> selection) {
        Map<String, OrderItemEntity> lines = new LinkedHashMap<>();
        // Lines without a client id cannot be looked up as parents.
        for (OrderItemEntity item : items) if (item.clientLineId != null) lines.put(item.clientLineId, item);

        Map<String, BigDecimal> result = new LinkedHashMap<>();
        for (Map.Entry<String, BigDecimal> entry : selection.entrySet()) {
            OrderItemEntity line = lines.get(entry.getKey());
            BigDecimal qty = entry.getValue();
            // Unknown ids, child lines, and null or non-positive quantities all fail with the same
            // error.
            if (line == null || parent(line) != null || qty == null || qty.signum() <= 0)
                throw new OrderValidationException("Select top-level items only");
            result.put(entry.getKey(), qty);
        }

        boolean changed;
        // A pass can add a child whose own children appear earlier in the list, so the loop runs
        // again until nothing is added. Each pass adds a new key or stops, so it ends.
        do {
            changed = false;
            for (OrderItemEntity child : items) {
                String parentId = parent(child);
                if (parentId == null || result.containsKey(child.clientLineId) || !result.containsKey(parentId))
                    continue;
                OrderItemEntity parent = lines.get(parentId);
                if (parent == null || parent.quantity == null || parent.quantity.signum() <= 0
                        || child.quantity == null)
                    throw new OrderValidationException("Invalid refund item relationship");
                BigDecimal qty;
                try {
                    // The child's share matches the parent's refunded share: child 4 under parent
                    // 2 with 1 selected gives 2. With child 1 under parent 3 and 1 selected, the
                    // result 1/3 is not exact at six decimals, so the call throws.
                    qty = child.quantity.multiply(result.get(parentId))
                            .divide(parent.quantity, 6, RoundingMode.UNNECESSARY)
                            .stripTrailingZeros();
                } catch (ArithmeticException e) {
                    throw new OrderValidationException("Refund item quantities cannot be allocated exactly");
                }
                if (qty.signum() <= 0)
                    throw new OrderValidationException("Invalid refund item quantity");
                result.put(child.clientLineId, qty);
                changed = true;
            }
        } while (changed);
        return result;
    }

    private static String parent(OrderItemEntity line) {
        // A combo parent id takes precedence over the modifier origin. Malformed JSON or a missing
        // host id throws a runtime error, which is rethrown as a validation error.
        if (line.comboParentClientLineId != null) return line.comboParentClientLineId;
        if (line.modifierOriginJson == null) return null;
        try {
            return JsonParser.parseString(line.modifierOriginJson).getAsJsonObject()
                    .get("host_client_line_id").getAsString();
        } catch (RuntimeException e) {
            throw new OrderValidationException("Invalid refund modifier relationship");
        }
    }
}
