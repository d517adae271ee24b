/*
 * Decides whether a submitted order line matches a stored item row, field by field. samePricing
 * compares every field that feeds the price after normalising each kind of value, and unchanged
 * adds the to-go flag and the note on top of it. Text is trimmed with blank treated as absent,
 * decimals are compared by value rather than by scale, and stored JSON columns are parsed before
 * being compared with the request's JSON trees.
 */
package com.mirafen.pos.order;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mirafen.pos.order.api.CreateOrderRequest;
import com.mirafen.pos.order.persistence.entity.OrderItemEntity;

import java.math.BigDecimal;
import java.util.Objects;

final class DraftItemSnapshot {
    /**
     * Null-safe decimal equality by compareTo, so 2.5 and 2.50 count as equal and null only
     * matches null.
     */
    private static boolean number(java.math.BigDecimal a, java.math.BigDecimal b) {
        return a == null ? b == null : b != null && a.compareTo(b) == 0;
    }

    /**
     * Trims text and maps null, empty and whitespace-only to null, so "  " and null compare as
     * equal.
     */
    private static String text(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static boolean noModifiers(JsonElement value) {
        return value == null || value.isJsonNull()
                || (value.isJsonArray() && value.getAsJsonArray().size() == 0);
    }

    /**
     * Null, JSON null and an empty array all mean no modifiers, so a submitted [] matches a stored
     * null column; otherwise the parsed saved string must equal the submitted tree structurally.
     */
    private static boolean modifiers(JsonElement submitted, String saved) {
        JsonElement existing = saved == null ? null : JsonParser.parseString(saved);
        return (noModifiers(submitted) && noModifiers(existing))
                || Objects.equals(submitted, existing);
    }

    /**
     * Returns false when there is no stored row; item itself must be non-null. The combo selection
     * sequence is not a column but is read from the combo_selection_seq key of the stored combo
     * snapshot object, and is null when the snapshot or the key is absent. Modifier origin is
     * compared as parsed JSON.
     */
    static boolean samePricing(CreateOrderRequest.Item item, OrderItemEntity existing) {
        return existing != null
                && Objects.equals(item.productId, existing.productId)
                && Objects.equals(text(item.menuProductLinkId), text(existing.menuProductLinkId))
                && Objects.equals(text(item.variantId), text(existing.variantId))
                && number(item.quantity, existing.quantity)
                && number(item.unitPrice, existing.unitPriceSnapshot)
                && number(item.priceOverrideUnitPrice, existing.priceOverrideUnitPrice)
                && Objects.equals(text(item.itemDiscountType), text(existing.itemDiscountType))
                && number(item.itemDiscountValue, existing.itemDiscountValue)
                && Objects.equals(item.itemDiscountTemplateId, existing.itemDiscountTemplateId)
                && Objects.equals(item.comboParentClientLineId, existing.comboParentClientLineId)
                && Objects.equals(item.comboGroupId, existing.comboGroupId)
                && Objects.equals(item.comboChoiceId, existing.comboChoiceId)
                && Objects.equals(item.comboSelectionSeq,
                existing.comboSnapshotJson == null ? null
                        : JsonParser.parseString(existing.comboSnapshotJson).getAsJsonObject()
                                .has("combo_selection_seq")
                                ? JsonParser.parseString(existing.comboSnapshotJson).getAsJsonObject()
                                        .get("combo_selection_seq").getAsInt() : null)
                && Objects.equals(item.modifierOrigin, existing.modifierOriginJson == null ? null
                        : JsonParser.parseString(existing.modifierOriginJson))
                && Objects.equals(item.seatNo, existing.seatNo)
                && Objects.equals(text(item.weightUnit), text(existing.weightUnit))
                && Objects.equals(text(item.weightEntryMode), text(existing.weightEntryMode))
                && modifiers(item.modifierSnapshot, existing.modifierSnapshotJson);
    }

    /**
     * A line counts as unchanged when the pricing fields match and the to-go flag and note also
     * match, with the note normalised like other text.
     */
    static boolean unchanged(CreateOrderRequest.Item item, OrderItemEntity existing) {
        return samePricing(item, existing)
                && item.itemToGo == existing.itemToGo
                && Objects.equals(text(item.itemNote), text(existing.itemNote));
    }
}
