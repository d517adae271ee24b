/*
 * Builds the money figures for a refund of selected items. plan prorates each item's net amount
 * and each tax through RefundAllocation for the chosen quantity and totals them in a Plan.
 * withRounding then adds this refund's share of the sale's rounding adjustment, and it rejects
 * refunds that go beyond the item value or the amount paid. Line and Plan work out their totals in
 * their constructors.
 */
package com.mirafen.pos.order;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RefundSelectionPlanner {
    /**
     * One sold line to refund: quantity is taken from it now, on top of returnedQuantity already
     * refunded.
     */
    public static final class Item {
        public final String id;
        public final BigDecimal soldQuantity;
        public final BigDecimal returnedQuantity;
        public final BigDecimal quantity;
        public final BigDecimal netAmount;
        public final List<BigDecimal> taxes;

        public Item(String id, BigDecimal soldQuantity, BigDecimal returnedQuantity,
                    BigDecimal quantity, BigDecimal netAmount, List<BigDecimal> taxes) {
            this.id = id;
            this.soldQuantity = soldQuantity;
            this.returnedQuantity = returnedQuantity;
            this.quantity = quantity;
            this.netAmount = netAmount;
            // Null taxes are read as no taxes.
            this.taxes = taxes == null ? Collections.emptyList() : taxes;
        }
    }

    public static final class Line {
        public final String id;
        public final BigDecimal quantity;
        public final BigDecimal netAmount;
        public final List<BigDecimal> taxes;
        public final BigDecimal taxAmount;

        /**
         * taxAmount is the sum of all tax portions; no taxes gives zero.
         */
        Line(String id, BigDecimal quantity, BigDecimal net, List<BigDecimal> taxes) {
            this.id = id;
            this.quantity = quantity;
            this.netAmount = net;
            this.taxes = Collections.unmodifiableList(taxes);
            BigDecimal tax = BigDecimal.ZERO;
            for (BigDecimal amount : taxes) tax = tax.add(amount);
            this.taxAmount = tax;
        }
    }

    public static final class Plan {
        public final List<Line> lines;
        public final BigDecimal netAmount;
        public final BigDecimal taxAmount;
        public final BigDecimal roundingAdjustment;
        public final BigDecimal amount;

        Plan(List<Line> lines) {
            this(lines, BigDecimal.ZERO);
        }

        /**
         * amount is net plus tax plus the rounding adjustment.
         */
        Plan(List<Line> lines, BigDecimal roundingAdjustment) {
            this.lines = Collections.unmodifiableList(lines);
            BigDecimal net = BigDecimal.ZERO;
            BigDecimal tax = BigDecimal.ZERO;
            for (Line line : lines) {
                net = net.add(line.netAmount);
                tax = tax.add(line.taxAmount);
            }
            this.netAmount = net;
            this.taxAmount = tax;
            this.roundingAdjustment = roundingAdjustment;
            this.amount = netAmount.add(taxAmount).add(roundingAdjustment);
        }
    }

    private RefundSelectionPlanner() {
    }

    /** Allocates the sale-level rounding correction in proportion to the cumulative refunded item value. */
    public static Plan withRounding(Plan itemPlan, BigDecimal eligibleItemTotal,
                                    BigDecimal refundedItemTotal, BigDecimal saleRoundingAdjustment,
                                    BigDecimal refundedRoundingAdjustment,
                                    BigDecimal totalPaid, BigDecimal previouslyRefunded) {
        if (eligibleItemTotal.signum() <= 0 || refundedItemTotal.signum() < 0
                || previouslyRefunded.signum() < 0) {
            throw new IllegalArgumentException("Invalid refund balance");
        }
        // Item value refunded once this plan goes through, counted with the refunds made before
        // it.
        BigDecimal afterItems = refundedItemTotal.add(itemPlan.netAmount).add(itemPlan.taxAmount);
        if (afterItems.compareTo(eligibleItemTotal) > 0) {
            throw new IllegalArgumentException("Refund exceeds original item value");
        }
        // The adjustment is allocated on the cumulative value and the part already refunded is
        // then removed, so across all refunds the sale's adjustment is used exactly once. For an
        // adjustment of 0.02 on 100.00, with 40.00 already refunded and 60.00 in this plan, the
        // cumulative share is 0.02; minus 0.01 already refunded, this refund gets 0.01.
        BigDecimal cumulativeAdjustment = saleRoundingAdjustment.multiply(afterItems)
                .divide(eligibleItemTotal, 2, RoundingMode.HALF_UP);
        Plan adjusted = new Plan(itemPlan.lines,
                cumulativeAdjustment.subtract(refundedRoundingAdjustment));
        // The adjusted amount must be positive and, added to earlier refunds, may not exceed
        // totalPaid.
        if (adjusted.amount.signum() <= 0
                || previouslyRefunded.add(adjusted.amount).compareTo(totalPaid) > 0) {
            throw new IllegalArgumentException("Refund exceeds the original paid amount");
        }
        return adjusted;
    }

    /** Prorates each item's net amount and taxes for the selected quantity. */
    public static Plan plan(List<Item> items) {
        if (items == null || items.isEmpty()) {
            throw new IllegalArgumentException("Select refundable items");
        }
        Set<String> ids = new HashSet<>();
        List<Line> lines = new ArrayList<>();
        for (Item item : items) {
            // Ids must be non-blank and unique; duplicates are compared as the exact strings,
            // without trimming.
            if (item == null || item.id == null || item.id.trim().isEmpty() || !ids.add(item.id)) {
                throw new IllegalArgumentException("Refund items must be distinct");
            }
            // Each tax is prorated on its own with the same quantities, so tax rounding stays
            // exact across partial refunds.
            BigDecimal net = RefundAllocation.portion(item.netAmount, item.soldQuantity,
                    item.returnedQuantity, item.quantity);
            List<BigDecimal> taxes = new ArrayList<>();
            for (BigDecimal tax : item.taxes) {
                taxes.add(RefundAllocation.portion(tax, item.soldQuantity, item.returnedQuantity,
                        item.quantity));
            }
            lines.add(new Line(item.id, item.quantity, net, taxes));
        }
        Plan result = new Plan(lines);
        // A refund whose items all prorate to zero is rejected.
        if (result.amount.signum() <= 0) throw new IllegalArgumentException("No refundable balance");
        return result;
    }
}
