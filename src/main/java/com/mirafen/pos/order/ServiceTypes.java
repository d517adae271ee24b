/*
 * Normalizes service-type strings by trimming and upper-casing them, then classifies them for Food
 * Court orders, receipt copy counts and receipt markers. foodcourt maps a request to one of three
 * constants, while isDelivery and isTakeout use substring checks that receiptCopies and callers
 * rely on.
 */
package com.mirafen.pos.order;

import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;

import java.util.Locale;

/** Service type normalization and related helpers, including Food Court aliases. */
public final class ServiceTypes {
    public static final String FOODCOURT_DINE_IN = "FOODCOURT_DINE_IN";
    public static final String FOODCOURT_TOGO = "FOODCOURT_TOGO";
    public static final String FOODCOURT_DELIVERY = "FOODCOURT_DELIVERY";

    private ServiceTypes() {
    }

    /**
     * A null or blank value and plain DINE_IN default to FOODCOURT_DINE_IN; plain TOGO or DELIVERY
     * are rejected, and the message quotes the raw input.
     */
    public static String foodcourt(String requested) {
        String value = normalized(requested);
        switch (value) {
            case "":
            case "DINE_IN":
            case FOODCOURT_DINE_IN:
                return FOODCOURT_DINE_IN;
            case FOODCOURT_TOGO:
                return FOODCOURT_TOGO;
            case FOODCOURT_DELIVERY:
                return FOODCOURT_DELIVERY;
            default:
                throw new OrderValidationException("Unsupported Food Court order type: " + requested);
        }
    }

    public static boolean isDelivery(String serviceType) {
        return normalized(serviceType).contains("DELIVERY");
    }

    public static boolean isTakeout(String serviceType) {
        String value = normalized(serviceType);
        // Substring checks, so FOODCOURT_TOGO and TAKE_OUT both count as takeout.
        return value.contains("TOGO") || value.contains("TO_GO") || value.contains("TAKE") || value.contains("PICKUP");
    }

    public static int receiptCopies(PosSettingsEntities.PosSettingsEntity settings, String serviceType) {
        if (settings == null) return 1;
        // Delivery is tested first, so a value containing both words uses the delivery count;
        // everything else uses dine-in.
        Integer value = isDelivery(serviceType) ? settings.receiptCopiesDelivery
                : isTakeout(serviceType) ? settings.receiptCopiesTakeout : settings.receiptCopiesDineIn;
        // A null setting means 1 copy, and the count is clamped to 0..10, e.g. 15 gives 10 and -2
        // gives 0.
        return Math.max(0, Math.min(10, value == null ? 1 : value));
    }

    /**
     * Only the full Food Court delivery and to-go constants get a marker; dine-in and all other
     * values give null.
     */
    public static String foodcourtMarker(String serviceType) {
        switch (normalized(serviceType)) {
            case FOODCOURT_DELIVERY: return "\u2605 DELIVERY";
            case FOODCOURT_TOGO: return "\u2605 TOGO";
            default: return null;
        }
    }

    private static String normalized(String serviceType) {
        return serviceType == null ? "" : serviceType.trim().toUpperCase(Locale.US);
    }
}
