package com.mirafen.pos.order;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.order.api.CreateOrderRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Validates a combo child against its parent's synced combo groups (sync_product.combosJson: an
 * array of groups, each with an "id" and "items" of objects with "id" and "productId") and prices
 * it. The chosen combo item's own "price", when present, is the child's price before modifiers;
 * without one the child is priced from the menu like any product.
 */
final class ComboRules {
    private ComboRules() {}

    /**
     * Returns a copy of the chosen combo item with the selection keys added, or throws when the
     * parent's combo has no such group and product (and choice id, when one is given).
     */
    static JsonObject select(String parentCombosJson, CreateOrderRequest.Item item) {
        if (item.comboGroupId == null || item.comboGroupId.trim().isEmpty()) {
            throw new OrderValidationException("combo_group_id is required for a combo item");
        }
        try {
            for (JsonElement groupValue : JsonParser.parseString(parentCombosJson).getAsJsonArray()) {
                JsonObject group = groupValue.getAsJsonObject();
                if (!item.comboGroupId.trim().equals(text(group, "id")) || !group.has("items")) continue;
                for (JsonElement choiceValue : group.getAsJsonArray("items")) {
                    JsonObject choice = choiceValue.getAsJsonObject();
                    if (item.productId == null || !item.productId.trim().equals(text(choice, "productId"))
                            || item.comboChoiceId != null && !item.comboChoiceId.trim().equals(text(choice, "id"))) {
                        continue;
                    }
                    JsonObject validated = choice.deepCopy();
                    validated.addProperty("combo_group_id", item.comboGroupId);
                    validated.addProperty("combo_choice_id", item.comboChoiceId);
                    if (item.comboSelectionSeq != null) {
                        validated.addProperty("combo_selection_seq", item.comboSelectionSeq);
                    }
                    return validated;
                }
            }
        } catch (RuntimeException invalidConfiguration) {
            throw new OrderValidationException("Combo configuration is unavailable for this item");
        }
        throw new OrderValidationException("Combo selection is not available for this combo");
    }

    static boolean requiresMenuPrice(JsonObject validatedCombo) {
        JsonElement price = validatedCombo.get("price");
        return price == null || price.isJsonNull();
    }

    static BigDecimal applyChildPrice(JsonObject validatedCombo, BigDecimal base) {
        return requiresMenuPrice(validatedCombo) ? base
                : validatedCombo.get("price").getAsBigDecimal().setScale(2, RoundingMode.HALF_UP);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
