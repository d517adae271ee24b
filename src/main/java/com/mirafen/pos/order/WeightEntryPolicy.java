/*
 * Checks weight data on order items against terminal settings. validate checks the entry mode,
 * unit and quantity and returns the normalized values, and validateCatalogUnit checks the supplied
 * unit against the product's catalog unit. validateDuplicate compares each item's key with the one
 * a DuplicateTracker holds from the previous item. The tracker must be passed every item of one
 * order in sequence, because it remembers only the item just before.
 */
package com.mirafen.pos.order;

import com.mirafen.pos.order.api.CreateOrderRequest;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;

import java.math.BigDecimal;
import java.util.Locale;

/** Validation rules for weighted order items. */
final class WeightEntryPolicy {
    /**
     * Accepted mode names after upper-casing; SCALE is recognized only to be rejected.
     */
    static final String MANUAL = "MANUAL";
    static final String QUANTITY = "QUANTITY";
    static final String DELAYED = "DELAYED";

    /**
     * For non-weighted items, unit and mode are null and quantity is passed through unchecked.
     */
    static final class Result {
        final BigDecimal quantity;
        final String unit;
        final String mode;
        Result(BigDecimal quantity, String unit, String mode) {
            this.quantity = quantity;
            this.unit = unit;
            this.mode = mode;
        }
    }

    /**
     * Holds only the last item's key, so only adjacent duplicates are detected, and a null key
     * breaks the chain.
     */
    static final class DuplicateTracker { String previousKey; }

    private WeightEntryPolicy() {}

    static Result validate(boolean weighted, CreateOrderRequest.Item item, PosSettingsEntities.PosSettingsEntity terminal, String path) {
        // Delayed entry then requires the terminal's delayedWeightEntry flag.
        return validate(weighted, item, terminal, path, false);
    }

    static Result validate(
            boolean weighted,
            CreateOrderRequest.Item item,
            PosSettingsEntities.PosSettingsEntity terminal,
            String path,
            boolean allowDelayedWithExistingResolution) {
        // Non-weighted items may carry no mode or unit at all, not even blank-trimmed ones.
        if (!weighted) {
            if (trimToNull(item.weightEntryMode) != null || trimToNull(item.weightUnit) != null) {
                throw new OrderValidationException(path + " cannot include weight data for a non-weighted product");
            }
            return new Result(item.quantity, null, null);
        }
        String mode = trimToNull(item.weightEntryMode);
        if (mode == null) {
            throw new OrderValidationException(path + ".weight_entry_mode is required for a weighted product");
        }
        mode = mode.toUpperCase(Locale.US);
        // MANUAL, QUANTITY, and DELAYED with a positive quantity all need manualWeight first, so
        // QUANTITY mode also needs useQuantityAsWeight below.
        if ((MANUAL.equals(mode) || QUANTITY.equals(mode)
                || (DELAYED.equals(mode) && item.quantity != null && item.quantity.compareTo(BigDecimal.ZERO) > 0))
                && (terminal == null || !Integer.valueOf(1).equals(terminal.manualWeight))) {
            throw new OrderValidationException("Manual weight entry is disabled");
        }
        // Scale entries are rejected because no trusted scale adapter is configured.
        if ("SCALE".equals(mode)) {
            throw new OrderValidationException("Scale weight is unavailable because no trusted scale adapter is configured");
        }
        if (DELAYED.equals(mode)) {
            // The flag lets DELAYED pass without delayedWeightEntry, though a positive quantity
            // still needed manualWeight above.
            if (!allowDelayedWithExistingResolution
                    && (terminal == null || !Integer.valueOf(1).equals(terminal.delayedWeightEntry))) {
                throw new OrderValidationException("Delayed weight entry is disabled");
            }
        } else if (MANUAL.equals(mode)) {
            if (terminal == null || !Integer.valueOf(1).equals(terminal.manualWeight)) {
                throw new OrderValidationException("Manual weight entry is disabled");
            }
        } else if (QUANTITY.equals(mode)) {
            if (terminal == null || !Integer.valueOf(1).equals(terminal.useQuantityAsWeight)) {
                throw new OrderValidationException("Quantity-as-weight entry is disabled");
            }
        } else {
            // Any other mode, after the SCALE check, reaches here.
            throw new OrderValidationException(path + ".weight_entry_mode must be MANUAL, QUANTITY, or DELAYED");
        }
        String unit = trimToNull(item.weightUnit);
        if (unit == null) {
            throw new OrderValidationException(path + ".weight_unit is required for a weighted product");
        }
        BigDecimal quantity = item.quantity;
        // A null quantity gets the negative-quantity message.
        if (quantity == null || quantity.compareTo(BigDecimal.ZERO) < 0) {
            throw new OrderValidationException(path + ".quantity cannot be negative");
        }
        // Only DELAYED may carry a zero quantity.
        if (!DELAYED.equals(mode) && quantity.compareTo(BigDecimal.ZERO) == 0) {
            throw new OrderValidationException(path + ".quantity must be greater than zero");
        }
        return new Result(quantity, unit, mode);
    }

    /**
     * Non-weighted items are skipped; a product with no catalog unit fails before the item's unit
     * is compared, trimmed and case-insensitively.
     */
    static void validateCatalogUnit(boolean weighted, CreateOrderRequest.Item item, String catalogUnit, String path) {
        if (!weighted) return;
        String expected = trimToNull(catalogUnit);
        if (expected == null) {
            throw new OrderValidationException("Weighted product " + item.productId + " has no configured weight unit");
        }
        String supplied = trimToNull(item.weightUnit);
        if (supplied == null || !expected.equalsIgnoreCase(supplied)) {
            throw new OrderValidationException(path + ".weight_unit must match the product unit " + expected);
        }
    }

    static void validateDuplicate(
            boolean weighted,
            String productId,
            String productLinkId,
            CreateOrderRequest.Item item,
            PosSettingsEntities.PosSettingsEntity terminal,
            DuplicateTracker tracker,
            String path) {
        String key = duplicateKey(weighted, productId, productLinkId, item);
        boolean duplicate = key != null && key.equals(tracker.previousKey);
        // Stored before the check below, so an item rejected as a duplicate still becomes the
        // previous item.
        tracker.previousKey = key;
        // Enforced only when the terminal's duplicateWeightWarning is 1 and the item is not
        // acknowledged.
        if (duplicate && terminal != null && Integer.valueOf(1).equals(terminal.duplicateWeightWarning)
                && !item.duplicateWeightAcknowledged) {
            throw new OrderValidationException(path + ".duplicate_weight_acknowledged is required for a consecutive item with the same product and weight");
        }
    }

    static String duplicateKey(boolean weighted, String productId, String productLinkId, CreateOrderRequest.Item item) {
        // No key, and so no duplicate, for non-weighted items, a null item, a non-positive
        // quantity or a blank unit.
        if (!weighted || item == null || item.quantity == null || item.quantity.compareTo(BigDecimal.ZERO) <= 0) return null;
        String unit = trimToNull(item.weightUnit);
        if (unit == null) return null;
        // Fields are joined with a control separator; trailing zeros are stripped and the unit is
        // lower-cased, so 1.50 KG and 1.5 kg give the same key.
        return productId + '\u001f' + productLinkId + '\u001f' + item.quantity.stripTrailingZeros().toPlainString()
                + '\u001f' + unit.toLowerCase(Locale.US);
    }

    private static String trimToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }
}
