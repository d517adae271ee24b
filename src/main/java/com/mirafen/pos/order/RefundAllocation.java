/*
 * Splits an amount over quantities so that repeated partial refunds of one line add up exactly to
 * its original amount. Each portion is the cumulative rounded amount after this return minus the
 * cumulative rounded amount before it.
 */
package com.mirafen.pos.order;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class RefundAllocation {
    private RefundAllocation() {
    }

    /**
     * Allocates a proportional refund portion with half-up rounding.
     */
    public static BigDecimal portion(BigDecimal originalAmount, BigDecimal originalQuantity,
                                     BigDecimal previouslyReturnedQuantity, BigDecimal quantity) {
        // Quantities must be positive, earlier returns may be zero, and earlier returns plus this
        // one may not exceed the quantity sold.
        if (originalAmount == null || originalQuantity == null || previouslyReturnedQuantity == null
                || quantity == null || originalQuantity.signum() <= 0
                || previouslyReturnedQuantity.signum() < 0 || quantity.signum() <= 0
                || previouslyReturnedQuantity.add(quantity).compareTo(originalQuantity) > 0) {
            throw new IllegalArgumentException("Invalid refundable quantity");
        }
        // Taking the difference of rounded cumulative values keeps the total exact. For 10.00 over
        // 3 units, cumulative amounts are 3.33, 6.67 and 10.00, so single returns give 3.33, 3.34
        // and 3.33.
        BigDecimal before = cumulative(originalAmount, originalQuantity, previouslyReturnedQuantity);
        BigDecimal after = cumulative(originalAmount, originalQuantity,
                previouslyReturnedQuantity.add(quantity));
        return after.subtract(before);
    }

    private static BigDecimal cumulative(BigDecimal amount, BigDecimal originalQuantity,
                                         BigDecimal returnedQuantity) {
        return amount.multiply(returnedQuantity).divide(originalQuantity, 2, RoundingMode.HALF_UP);
    }
}
