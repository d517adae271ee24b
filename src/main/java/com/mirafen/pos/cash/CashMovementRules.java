/*
 * Static checks and derivations for recording a cash movement: normalising the amount, validating
 * id, type and reason, choosing the accounting date from a business-day cut-off, and comparing the
 * identifying fields of two rows.
 */
package com.mirafen.pos.cash;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.UUID;

public final class CashMovementRules {
    private CashMovementRules() {}

    public static String amount(String raw) {
        // The pattern allows at most nine integer digits and two decimals, so setScale(2) never
        // has to round: "5" becomes "5.00" and "12.3" becomes "12.30", while "0.00" passes the
        // pattern and is rejected by the sign check.
        if (raw == null || !raw.matches("[0-9]{1,9}(\\.[0-9]{1,2})?"))
            throw new IllegalArgumentException("Enter a positive amount with at most two decimal places");
        BigDecimal value = new BigDecimal(raw);
        if (value.signum() <= 0) throw new IllegalArgumentException("Amount must be positive");
        return value.setScale(2).toPlainString();
    }

    public static void validate(String movementId, String type, String reason) {
        // UUID.fromString throws IllegalArgumentException on malformed text; the round-trip
        // comparison also rejects text that parses but is not in the canonical form.
        if (movementId == null || !UUID.fromString(movementId).toString().equalsIgnoreCase(movementId))
            throw new IllegalArgumentException("A UUID movement_id is required");
        if (!"CASH_IN".equals(type) && !"CASH_OUT".equals(type))
            throw new IllegalArgumentException("Invalid movement type");
        if (reason == null || reason.trim().isEmpty() || reason.length() > 500)
            throw new IllegalArgumentException("A reason of 1 to 500 characters is required");
    }

    public static String accountingDate(ZonedDateTime now, String cutTime) {
        LocalTime cut = LocalTime.parse(cutTime == null || cutTime.trim().isEmpty() ? "06:00" : cutTime);
        LocalDate date = now.toLocalDate();
        // Times before the cut belong to the previous day: with the default 06:00, 02:30 on the
        // 10th gives the 9th, while exactly 06:00 gives the 10th.
        return (now.toLocalTime().isBefore(cut) ? date.minusDays(1) : date).toString();
    }

    public static boolean same(CashMovementEntity left, CashMovementEntity right) {
        return left.storeCode.equals(right.storeCode) && left.deviceId.equals(right.deviceId)
                && left.staffId.equals(right.staffId) && left.type.equals(right.type)
                && left.amount.equals(right.amount) && left.reason.equals(right.reason);
    }
}
