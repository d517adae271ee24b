/*
 * Works out the line gross for an item whose unit price already includes fixed-price modifier
 * charges, which are billed once per line rather than per unit. amount totals those charges from a
 * modifier snapshot array, using quantity for each modifier's count, and gross applies the line
 * quantity only to the rest of the unit price.
 */
package com.mirafen.pos.order;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

final class FixedModifierCharge {

    static final String LEGACY_MESSAGE = "This order contains an item saved with an older modifier pricing error. Remove the affected item and add it again before payment.";

    /**
     * The snapshot must be a JSON array to count; other shapes give zero and non-object elements
     * are skipped. A modifier in replace mode aborts with LEGACY_MESSAGE, and a fixed modifier
     * adds price times its quantity, e.g. price 1.50 with qty 2 adds 3.00.
     */
    static BigDecimal amount(JsonElement snapshot) {
        BigDecimal total = BigDecimal.ZERO;
        if (snapshot == null || !snapshot.isJsonArray()) {
            return total;
        }
        for (JsonElement element : snapshot.getAsJsonArray()) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject modifier = element.getAsJsonObject();
            String priceMode = modifier.has("priceMode") && !modifier.get("priceMode").isJsonNull()
                    ? modifier.get("priceMode").getAsString() : "";
            if ("replace".equals(priceMode)) {
                throw new OrderValidationException(LEGACY_MESSAGE);
            }
            if ("fixed".equals(priceMode)
                    && modifier.has("price")
                    && !modifier.get("price").isJsonNull()) {
                total = total.add(modifier.get("price").getAsBigDecimal()
                        .multiply(java.math.BigDecimal.valueOf(quantity(modifier))));
            }
        }
        return total;
    }

    /**
     * Uses qty, then modifier_qty, whichever is first present and not null; defaults to 1.
     */
    static int quantity(JsonObject modifier) {
        for (String key : new String[]{"qty", "modifier_qty"}) {
            if (modifier.has(key) && !modifier.get(key).isJsonNull()) {
                return modifier.get(key).getAsInt();
            }
        }
        return 1;
    }

    static BigDecimal gross(
            java.math.BigDecimal baseUnitPrice,
            java.math.BigDecimal quantity,
            JsonElement snapshot) {
        // amount runs before the zero-quantity check, so a replace-mode modifier still throws on a
        // zero-quantity line.
        BigDecimal fixed = amount(snapshot);
        if (quantity.signum() == 0) {
            return java.math.BigDecimal.ZERO.setScale(2);
        }
        // Example: base 12.00 with 2.00 of fixed charges and quantity 3 gives (12.00 - 2.00) × 3 +
        // 2.00 = 32.00.
        return baseUnitPrice.subtract(fixed).multiply(quantity).add(fixed)
                .setScale(2, RoundingMode.HALF_UP);
    }
}
