/*
 * Splits one order item into 2 to 100 portion rows and keeps them consistent afterwards. split
 * copies the item into portion rows, divides quantity and money fields with portion, and stores a
 * Source snapshot of the original item and its taxes on each row as JSON. PricingGroups turns a
 * row list back into originals, and distribute then spreads those originals' money and tax rows
 * back onto the portions. requireEditable, expandKitchenSelection and labelItems make other code
 * treat the portions as one unit when editing, selecting for the kitchen and merging them into one
 * line.
 */
package com.mirafen.pos.order;

import com.google.gson.Gson;
import com.mirafen.pos.order.persistence.entity.OrderItemEntity;
import com.mirafen.pos.order.persistence.entity.OrderItemTaxEntity;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Splits are stored as ordinary order-item rows, but each row carries
 * a snapshot of its source item and tax rows.
 */
public final class ItemSplit {

    public static final int MAX_PORTIONS = 100;
    private static final Gson JSON = new Gson();

    /**
     * Snapshot stored as JSON in splitSourceJson of each portion: the unsplit item, its tax rows,
     * the number of portions and this row's zero-based index, which together fix its share of
     * every divided value.
     */
    public static final class Source {
        public OrderItemEntity item;
        public List<OrderItemTaxEntity> taxes;
        public int portions;
        public int index;
    }

    /**
     * Rebuilds the pre-split view of a row list. Inactive and unsplit rows pass into originals as
     * they are; for each source item a copy of its snapshot takes the place of its first portion,
     * and the portion rows are grouped under the source id.
     */
    public static final class PricingGroups {
        public final List<OrderItemEntity> originals = new ArrayList<>();
        private final Map<String, List<OrderItemEntity>> groups = new LinkedHashMap<>();

        public PricingGroups(List<OrderItemEntity> rows) {
            for (OrderItemEntity row : rows) {
                if (!"ACTIVE".equals(row.itemStatus)) {
                    originals.add(row);
                    continue;
                }
                Source source = source(row);
                if (source == null) {
                    originals.add(row);
                    continue;
                }
                List<OrderItemEntity> portion = groups.get(source.item.orderItemId);
                if (portion == null) {
                    portion = new ArrayList<>();
                    groups.put(source.item.orderItemId, portion);
                    originals.add(copy(source.item, OrderItemEntity.class));
                }
                portion.add(row);
            }
            for (List<OrderItemEntity> portion : groups.values()) {
                // Each group must hold exactly as many rows as were created, and inactive portions
                // are not grouped, so removing or voiding one portion fails here. Example: a 3-way
                // split with one portion voided leaves 2 grouped rows and throws.
                if (portion.size() != source(portion.get(0)).portions) {
                    throw new OrderValidationException(
                            "Undo Split before removing individual portions");
                }
            }
        }

        /**
         * Tax rows keyed by a grouped source id are replaced by fresh per-portion rows built from
         * the passed list, not from the snapshot's taxes; all other tax rows pass through. Money
         * on each portion is re-divided from the matching entry in originals, so changes made to
         * those originals after construction reach the portions.
         */
        public List<OrderItemTaxEntity> distribute(
                List<OrderItemTaxEntity> taxes) {
            List<OrderItemTaxEntity> out = new ArrayList<>();
            for (OrderItemTaxEntity tax : taxes) {
                if (!groups.containsKey(tax.orderItemId)) {
                    out.add(tax);
                }
            }
            for (OrderItemEntity original : originals) {
                List<OrderItemEntity> portion = groups.get(original.orderItemId);
                if (portion == null) {
                    continue;
                }
                List<OrderItemTaxEntity> source = new ArrayList<>();
                for (OrderItemTaxEntity tax : taxes) {
                    if (original.orderItemId.equals(tax.orderItemId)) {
                        source.add(tax);
                    }
                }
                for (OrderItemEntity row : portion) {
                    Source item = source(row);
                    allocateMoney(original, row, item.portions, item.index);
                }
                out.addAll(taxes(source, portion));
            }
            return out;
        }
    }

    /**
     * Returns null for a row that is not a portion.
     */
    public static Source source(OrderItemEntity item) {
        return item.splitSourceJson == null ? null
                : JSON.fromJson(item.splitSourceJson, Source.class);
    }

    /**
     * Deep copy by a Gson round trip, so the result shares no nested objects with the input.
     */
    public static <T> T copy(T value, Class<T> type) {
        return JSON.fromJson(JSON.toJson(value), type);
    }

    /**
     * Divides exactly: the unscaled integer is split by count and each of the first |remainder|
     * indexes gets one extra unit in the value's sign. Example: 10.00 over 3 at scale 2 is 1000 ÷
     * 3 = 333 remainder 1, giving 3.34, 3.33, 3.33, which sum back to 10.00; -10.00 gives -3.34,
     * -3.33, -3.33. UNNECESSARY makes setScale throw ArithmeticException when the value has more
     * decimals than scale. Null stays null.
     */
    public static BigDecimal portion(
            BigDecimal value, int count, int index, int scale) {
        if (value == null) {
            return null;
        }
        BigInteger scaled = value.setScale(scale, RoundingMode.UNNECESSARY)
                .unscaledValue();
        BigInteger[] parts = scaled.divideAndRemainder(
                BigInteger.valueOf(count));
        BigInteger out = index < parts[1].abs().intValue()
                ? parts[0].add(BigInteger.valueOf(scaled.signum())) : parts[0];
        return new BigDecimal(out, scale);
    }

    public static List<OrderItemEntity> split(
            OrderItemEntity original, List<OrderItemTaxEntity> taxes,
            int count) {
        if (count < 2 || count > MAX_PORTIONS) {
            throw new OrderValidationException("Enter between 2 and 100 portions");
        }
        if (original.quantity == null || original.quantity.signum() <= 0) {
            throw new OrderValidationException("Enter the item quantity before splitting");
        }
        if (original.splitSourceJson != null) {
            throw new OrderValidationException("Undo this split before splitting it again");
        }
        // Non-weighted quantities split to cents; weighted ones keep at least three decimals, or
        // more if the quantity already has them.
        int scale = original.weighted ? Math.max(3, original.quantity.scale()) : 2;
        // The last index gets the smallest share, so checking it alone proves every portion
        // positive. Example: quantity 0.01 in 2 gives 0.01 and 0.00 and is rejected.
        if (portion(original.quantity, count, count - 1, scale).signum() <= 0) {
            throw new OrderValidationException("Too many portions for this quantity");
        }
        List<OrderItemEntity> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Source snapshot = new Source();
            // Each snapshot holds the unsplit original, serialised straight away; this is what
            // PricingGroups restores.
            snapshot.item = original;
            snapshot.taxes = taxes;
            snapshot.portions = count;
            snapshot.index = i;
            OrderItemEntity row = copy(original, OrderItemEntity.class);
            row.orderItemId = UUID.randomUUID().toString();
            // Each portion gets a fresh id and a client line id built from it, so portions never
            // share the source line's ids.
            row.clientLineId = "split-" + row.orderItemId;
            row.splitSourceJson = JSON.toJson(snapshot);
            row.quantity = portion(original.quantity, count, i, scale);
            allocateMoney(original, row, count, i);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Each money field is divided at scale 2 with the same index, so the portions of every field
     * add up to the original. The discount value is divided only for FIXED discounts; any other
     * type keeps the original value on each portion.
     */
    public static void allocateMoney(
            OrderItemEntity original, OrderItemEntity row,
            int count, int index) {
        row.allocatedBaseGross = portion(original.allocatedBaseGross,
                count, index, 2);
        row.allocatedOverrideGross = portion(original.allocatedOverrideGross,
                count, index, 2);
        row.itemSubtotal = portion(original.itemSubtotal, count, index, 2);
        row.itemTotal = portion(original.itemTotal, count, index, 2);
        row.itemTaxTotal = portion(original.itemTaxTotal, count, index, 2);
        row.itemDiscountAmount = portion(original.itemDiscountAmount,
                count, index, 2);
        if ("FIXED".equals(original.itemDiscountType)) {
            row.itemDiscountValue = portion(original.itemDiscountValue,
                    count, index, 2);
        }
    }

    /**
     * Each row must be a portion, since its own snapshot supplies the count and index. Every
     * original tax row is copied once per portion with a new id, dividing the tax amount to cents
     * and the taxable amount at its own scale, minimum 2. itemTaxTotal is then reset to the sum of
     * that row's tax copies, replacing the value set by allocateMoney.
     */
    public static List<OrderItemTaxEntity> taxes(
            List<OrderItemTaxEntity> original, List<OrderItemEntity> rows) {
        List<OrderItemTaxEntity> out = new ArrayList<>();
        for (OrderItemEntity row : rows) {
            Source source = source(row);
            BigDecimal rowTax = BigDecimal.ZERO.setScale(2);
            for (OrderItemTaxEntity tax : original) {
                OrderItemTaxEntity copy = copy(
                        tax, OrderItemTaxEntity.class);
                copy.orderItemId = row.orderItemId;
                copy.orderItemTaxId = UUID.randomUUID().toString();
                copy.taxAmount = portion(tax.taxAmount, source.portions,
                        source.index, 2);
                int taxScale = tax.taxableAmount == null ? 2
                        : Math.max(2, tax.taxableAmount.scale());
                copy.taxableAmount = portion(tax.taxableAmount,
                        source.portions, source.index, taxScale);
                if (copy.taxAmount != null) {
                    rowTax = rowTax.add(copy.taxAmount);
                }
                out.add(copy);
            }
            row.itemTaxTotal = rowTax;
        }
        return out;
    }

    /**
     * A null item passes; any portion is rejected, so a single portion cannot be edited on its
     * own.
     */
    public static void requireEditable(OrderItemEntity item) {
        if (item != null && item.splitSourceJson != null) {
            throw new OrderValidationException(
                    "Undo Split before changing or removing individual portions");
        }
    }

    /**
     * Mutates selected: choosing any portion adds every active portion of the same source item, in
     * row order and without duplicates, so the whole item is selected together.
     */
    public static void expandKitchenSelection(
            List<OrderItemEntity> rows, List<String> selected) {
        Set<String> sources = new HashSet<>();
        for (OrderItemEntity row : rows) {
            if (selected.contains(row.clientLineId) && row.splitSourceJson != null) {
                sources.add(source(row).item.orderItemId);
            }
        }
        for (OrderItemEntity row : rows) {
            if (row.splitSourceJson != null && "ACTIVE".equals(row.itemStatus)
                    && sources.contains(source(row).item.orderItemId)
                    && !selected.contains(row.clientLineId)) {
                selected.add(row.clientLineId);
            }
        }
    }

    /**
     * Returns only active rows; unsplit rows pass through, and portions of one source merge into a
     * copy of the first portion placed where it appears, with quantity summed and every other
     * field kept from that first portion.
     */
    public static List<OrderItemEntity> labelItems(List<OrderItemEntity> rows) {
        List<OrderItemEntity> out = new ArrayList<>();
        Map<String, OrderItemEntity> display = new LinkedHashMap<>();
        for (OrderItemEntity row : rows) {
            if (!"ACTIVE".equals(row.itemStatus)) {
                continue;
            }
            Source source = source(row);
            if (source == null) {
                out.add(row);
                continue;
            }
            OrderItemEntity combined = display.get(source.item.orderItemId);
            if (combined == null) {
                combined = copy(row, OrderItemEntity.class);
                combined.quantity = BigDecimal.ZERO;
                display.put(source.item.orderItemId, combined);
                out.add(combined);
            }
            combined.quantity = combined.quantity.add(row.quantity);
        }
        return out;
    }
}
