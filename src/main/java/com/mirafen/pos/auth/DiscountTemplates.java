/*
 * Checks that a discount the client applied still matches an active stored template, and returns
 * that template's name. normalizeType lets different type spellings compare equal.
 */
package com.mirafen.pos.auth;

import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.order.OrderValidationException;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;

import java.math.BigDecimal;
import java.util.Locale;

public final class DiscountTemplates {
    /**
     * Scans all templates for the id. The first match must have status 1, the same scope ignoring
     * case (a null template scope accepts any), the same normalized type, and an amount equal by
     * compareTo, so 10 and 10.00 match. A mismatch, or no template with that id, throws
     * OrderValidationException.
     */
    public static String validate(BoxAppDatabase db, Long id, String scope, String discountType, BigDecimal amount) {
        for (PosSettingsEntities.DiscountTemplateEntity r : db.syncDataDao().getDiscountTemplates()) {
            if (!r.id.equals(id)) continue;
            if (!Integer.valueOf(1).equals(r.status) || r.discountScope != null && !scope.equalsIgnoreCase(r.discountScope) || discountType == null || !normalizeType(discountType).equalsIgnoreCase(normalizeType(r.discountType)) || amount == null || r.discountValue == null || amount.compareTo(r.discountValue) != 0) {
                throw new OrderValidationException("Discount template has changed or is unavailable");
            }
            return r.name;
        }
        throw new OrderValidationException("Discount template is unavailable");
    }

    public static String normalizeType(String value) {
        if (value == null) {
            return null;
        }
        // Ignoring case and surrounding spaces, PERCENT or PERCENTAGE becomes PERCENT, and FIXED
        // or FIXED AMOUNT becomes FIXED. Any other value is returned exactly as passed, untrimmed.
        switch (value.trim().toUpperCase(Locale.ROOT)) {
            case "PERCENT":
            case "PERCENTAGE":
                return "PERCENT";
            case "FIXED":
            case "FIXED AMOUNT":
                return "FIXED";
            default:
                return value;
        }
    }
}
