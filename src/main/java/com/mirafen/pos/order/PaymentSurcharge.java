/*
 * Finds how much of a sale a tendered amount can cover once a percentage surcharge is added on
 * top, working in whole cents.
 */
package com.mirafen.pos.order;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class PaymentSurcharge {
    private PaymentSurcharge() {}

    // Binary search in cents for the largest base whose surcharged total fits the tender.
    public static BigDecimal affordableBase(BigDecimal counted, BigDecimal rate) {
        BigDecimal low = BigDecimal.ZERO;
        // A negative tender gives a negative upper bound, so the loop is skipped and 0.00 is
        // returned.
        BigDecimal high = counted.movePointRight(2).setScale(0, RoundingMode.DOWN);
        while (low.compareTo(high) < 0) {
            BigDecimal mid = low.add(high).add(BigDecimal.ONE)
                    .divide(new BigDecimal("2"), 0, RoundingMode.DOWN);
            // Example: 10.00 tendered at rate 3 settles on 971 cents, since 971 + 29 = 1000 fits
            // and 972 + 29 = 1001 does not.
            BigDecimal grossCents = mid.add(mid.multiply(rate).divide(
                    new BigDecimal("100"), 0, RoundingMode.HALF_UP));
            if (grossCents.compareTo(counted.movePointRight(2)) <= 0) low = mid;
            else high = mid.subtract(BigDecimal.ONE);
        }
        return low.movePointLeft(2).setScale(2);
    }
}
