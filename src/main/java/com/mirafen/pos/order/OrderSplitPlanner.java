/*
 * Turns one open, unpaid order into 2 to 10 held bills, split evenly, by entered amounts, or by
 * assigning each active item to a bill. plan checks the order and the request, then derives
 * per-bill weights called capacities. It divides money and quantities with allocate, a
 * largest-remainder split that keeps every unit. In even and amount modes, line totals, line
 * taxes, leftover order taxes and the service charge are queued as Components, and
 * allocateComponents fills them against each bill's share of the final total. finish then rebuilds
 * each bill's tax rows and header totals, and plan checks that the bills add up to the source
 * total.
 */
package com.mirafen.pos.order;

import com.google.gson.JsonParser;
import com.mirafen.pos.order.api.SplitOrderRequest;
import com.mirafen.pos.order.persistence.OrderWithItems;
import com.mirafen.pos.order.persistence.entity.OrderEntity;
import com.mirafen.pos.order.persistence.entity.OrderItemEntity;
import com.mirafen.pos.order.persistence.entity.OrderItemTaxEntity;
import com.mirafen.pos.order.persistence.entity.OrderTaxEntity;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiConsumer;

/** Plans how an order is split into several bills, reusing its saved item and tax rows. */
public final class OrderSplitPlanner {
    /**
     * Zero at scale 2, so sums started from it keep cent scale; orZero also returns it for null
     * amounts.
     */
    private static final BigDecimal ZERO = new BigDecimal("0.00");
    private OrderSplitPlanner() {}

    /**
     * Nulls count as zero cents wherever money fields are read.
     */
    private static BigDecimal orZero(BigDecimal value) { return value == null ? ZERO : value; }
    /**
     * Fresh random UUID string, used for every new bill, line and tax row id.
     */
    private static String id() { return UUID.randomUUID().toString(); }

    /**
     * Splits total into one part per weight at the given scale using largest remainders; the parts
     * always sum exactly to total. Example: 10.00 over weights 1,1,1 is 1000 cents, so each part
     * starts at 333 with 1 left behind; the single leftover cent goes to index 0, giving 3.34,
     * 3.33, 3.33.
     */
    public static List<BigDecimal> allocate(BigDecimal total, List<BigDecimal> weights, int scale) {
        // Works in integer units of the target scale; UNNECESSARY makes a total with more decimals
        // than scale throw ArithmeticException instead of rounding.
        BigInteger units = orZero(total).setScale(scale, RoundingMode.UNNECESSARY).unscaledValue();
        if (units.signum() < 0) throw new OrderValidationException("Negative amounts cannot be split");
        BigDecimal weightSum = weights.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        if (weightSum.signum() <= 0) throw new OrderValidationException("Split amounts must be positive");
        List<BigInteger> out = new ArrayList<>();
        List<BigDecimal> fraction = new ArrayList<>();
        BigInteger allocated = BigInteger.ZERO;
        for (BigDecimal w : weights) {
            if (w.signum() < 0) throw new OrderValidationException("Split amounts cannot be negative");
            BigDecimal exact = new BigDecimal(units).multiply(w);
            // Floor of units*w/weightSum, so the bases never add up to more than units.
            BigInteger base = exact.divide(weightSum, 0, RoundingMode.DOWN).toBigIntegerExact();
            // The fraction is what the floor dropped, kept over the shared weightSum denominator
            // so entries compare directly without another division.
            out.add(base); fraction.add(exact.subtract(new BigDecimal(base).multiply(weightSum)));
            allocated = allocated.add(base);
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < weights.size(); i++) order.add(i);
        // Largest leftovers come first; List.sort is stable, so ties favour earlier indices.
        order.sort((a, b) -> fraction.get(b).compareTo(fraction.get(a)));
        // Fractions sum to remainder*weightSum and each is below weightSum, so remainder is
        // smaller than the count of nonzero fractions and a zero weight never receives an extra
        // unit.
        BigInteger remainder = units.subtract(allocated);
        for (int i = 0; i < remainder.intValueExact(); i++) out.set(order.get(i), out.get(order.get(i)).add(BigInteger.ONE));
        List<BigDecimal> result = new ArrayList<>();
        // Unscaled units go back to decimals at scale, e.g. 334 at scale 2 is 3.34.
        for (BigInteger unit : out) result.add(new BigDecimal(unit, scale));
        return result;
    }

    /**
     * Fills each bill's capacity by taking the components in list order, splitting each one in
     * proportion to what each bill still has left, then subtracting that share. Every capacity
     * must end at exactly zero, which holds only when the components add up to the total the
     * capacities were split from.
     */
    private static void allocateComponents(List<Component> components, List<BigDecimal> capacities) {
        List<BigDecimal> remaining = new ArrayList<>(capacities);
        for (Component component : components) {
            // A zero component is still written as ZERO to every bill so placeholders get set, and
            // skipping allocate avoids its positive-weight check once all capacity is used up.
            if (component.amount.signum() == 0) {
                for (int i = 0; i < capacities.size(); i++) component.apply.accept(i, ZERO);
                continue;
            }
            // Weights are the remaining capacities, so a bill with nothing left gets no part of
            // later components.
            List<BigDecimal> parts = allocate(component.amount, remaining, 2);
            for (int i = 0; i < capacities.size(); i++) {
                if (parts.get(i).compareTo(remaining.get(i)) > 0)
                    throw new OrderValidationException("Split allocation exceeds bill amount");
                component.apply.accept(i, parts.get(i));
                remaining.set(i, remaining.get(i).subtract(parts.get(i)));
            }
        }
        // Leftover capacity means the saved line, tax and service amounts don't add up to the
        // order's final total.
        for (BigDecimal d : remaining) if (d.signum() != 0)
            throw new OrderValidationException("Order totals do not match its saved item and tax amounts");
    }

    /**
     * Gross base price of a line. A line that ItemSplit.source links to an earlier split takes its
     * portion of that line's recomputed gross. Otherwise a stored allocatedBaseGross wins, and
     * failing that the unit price, quantity and parsed modifier snapshot go to
     * FixedModifierCharge.gross.
     */
    public static BigDecimal baseGross(OrderItemEntity item) {
        ItemSplit.Source old = ItemSplit.source(item);
        if (old != null) return ItemSplit.portion(baseGross(old.item), old.portions, old.index, 2);
        if (item.allocatedBaseGross != null) return item.allocatedBaseGross;
        return FixedModifierCharge.gross(item.unitPriceSnapshot, item.quantity,
                item.modifierSnapshotJson == null ? null : JsonParser.parseString(item.modifierSnapshotJson));
    }

    /**
     * Same lookup for the override price, null when the line has no override unit price; the
     * fallback is override unit price times quantity rounded half-up to cents, e.g. 1.255 × 3 =
     * 3.765 gives 3.77.
     */
    public static BigDecimal overrideGross(OrderItemEntity item) {
        if (item.priceOverrideUnitPrice == null) return null;
        ItemSplit.Source old = ItemSplit.source(item);
        if (old != null) return ItemSplit.portion(overrideGross(old.item), old.portions, old.index, 2);
        return item.allocatedOverrideGross != null ? item.allocatedOverrideGross
                : item.priceOverrideUnitPrice.multiply(item.quantity).setScale(2, RoundingMode.HALF_UP);
    }

    /** Returns one draft per bill; the first keeps the original order id. */
    public static List<OrderWithItems> plan(OrderWithItems source, SplitOrderRequest request, String now) {
        if (request == null || request.method == null) throw new OrderValidationException("Choose a split method");
        // Only OPEN orders with no payments and no tip, surcharge or cash rounding qualify, since
        // those amounts are zeroed on the bills and never split.
        if (!"OPEN".equals(source.order.orderStatus)) throw new OrderValidationException("Only active unpaid orders can be split");
        if (source.payments != null && !source.payments.isEmpty())
            throw new OrderValidationException("An order with payments cannot be split");
        if (orZero(source.order.tipTotal).signum() != 0 || orZero(source.order.surchargeTotal).signum() != 0
            || orZero(source.order.cashRoundingAmount).signum() != 0)
            throw new OrderValidationException("Split the order before taking payment");

        // Only ACTIVE lines are divided; each must already be K or MANUAL_K and have a positive
        // quantity, because quantities become allocation totals.
        List<OrderItemEntity> billable = new ArrayList<>();
        for (OrderItemEntity item : source.items) {
            if (!"ACTIVE".equals(item.itemStatus)) continue;
            if (!"K".equals(item.kitchenStatus) && !"MANUAL_K".equals(item.kitchenStatus))
                throw new OrderValidationException("Send all items to the kitchen or mark them K before splitting the order");
            if (item.quantity == null || item.quantity.signum() <= 0)
                throw new OrderValidationException("Resolve item quantities before splitting");
            billable.add(item);
        }
        // A zero or negative final total would leave nothing to share out.
        if (billable.isEmpty() || orZero(source.order.finalTotal).signum() <= 0)
            throw new OrderValidationException("Add billable items before splitting");

        // AMOUNT takes its bill count from the list of amounts; EVEN and ITEM use billCount.
        int count = "AMOUNT".equals(request.method)
            ? (request.amounts == null ? 0 : request.amounts.size()) : (request.billCount == null ? 0 : request.billCount);
        if (count < 2 || count > 10) throw new OrderValidationException("Choose between 2 and 10 bills");
        boolean item = "ITEM".equals(request.method);
        if (!item && !"EVEN".equals(request.method) && !"AMOUNT".equals(request.method))
            throw new OrderValidationException("Unknown split method");

        // Capacities are the per-bill weights used by every later allocate call: each bill's item
        // totals plus item taxes for ITEM, equal ones for EVEN, or the entered amounts for AMOUNT.
        List<BigDecimal> capacities = new ArrayList<>();
        for (int i = 0; i < count; i++) capacities.add(item ? ZERO : BigDecimal.ONE);
        if (item) {
            // The size must equal the number of active lines, and each line below must then find
            // its own key.
            if (request.assignments == null || request.assignments.size() != billable.size())
                throw new OrderValidationException("Assign every active item exactly once");
            for (OrderItemEntity line : billable) {
                Integer bill = request.assignments.get(line.clientLineId);
                if (bill == null || bill < 0 || bill >= count)
                    throw new OrderValidationException("Assign every active item to a valid bill");
                // A combo child must share its parent's bill, which lets the later combo
                // re-pointing find the parent copy on that same bill.
                if (line.comboParentClientLineId != null
                    && !Objects.equals(bill, request.assignments.get(line.comboParentClientLineId)))
                    throw new OrderValidationException("Keep a combo and its included items on the same bill");
                capacities.set(bill, capacities.get(bill).add(orZero(line.itemTotal)).add(orZero(line.itemTaxTotal)));
            }
            // A bill whose assigned lines total zero would have nothing to pay and is rejected.
            for (BigDecimal capacity : capacities)
                if (capacity.signum() <= 0) throw new OrderValidationException("Every bill must contain a payable item");
        } else if ("AMOUNT".equals(request.method)) {
            capacities = new ArrayList<>();
            for (BigDecimal amount : request.amounts) {
                // stripTrailingZeros lets 5.000 pass as two decimals while 5.001 fails, so
                // setScale(2) cannot lose digits.
                if (amount == null || amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 2)
                    throw new OrderValidationException("Enter positive bill amounts with at most two decimals");
                capacities.add(amount.setScale(2));
            }
            // Because the amounts sum exactly to finalTotal, allocating finalTotal by them returns
            // the amounts unchanged.
            if (capacities.stream().reduce(ZERO, BigDecimal::add).compareTo(source.order.finalTotal) != 0)
                throw new OrderValidationException("Bill amounts must add up to the original order total");
        }
        // Per-bill shares of the final total for EVEN and AMOUNT, e.g. 10.00 over 3 even bills
        // gives 3.34, 3.33, 3.33; allocateComponents must fill these exactly.
        List<BigDecimal> chargeShares = item ? null : allocate(source.order.finalTotal, capacities, 2);
        // A 0.00 share appears when the total has fewer cents than there are bills, e.g. 0.01 over
        // 2 bills.
        if (chargeShares != null) for (BigDecimal share : chargeShares)
            if (share.signum() <= 0) throw new OrderValidationException("Every bill must have a positive amount");

        List<OrderWithItems> bills = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            OrderWithItems b = new OrderWithItems();
            b.order = ItemSplit.copy(source.order, OrderEntity.class);
            OrderEntity o = b.order;
            // Bill 0 keeps the source id and number with its revision bumped; the other bills get
            // new ids, a preview number, no ticket and revision 1.
            if (i > 0) {
                o.orderId = id(); o.orderNo = "Preview " + (i + 1);
                o.ticketNumber = 0; o.ticketNumberSnapshot = "—"; o.revision = 1L;
            } else o.revision++;
            // Every bill goes on hold, and the header totals are zeroed below so finish can
            // rebuild them from the copied rows.
            o.originalOrderId = null; o.orderStatus = "HOLD"; o.holdAt = now;
            o.lastUpdatedAt = OrderNumberGenerator.nextUpdate(source.order.lastUpdatedAt, now);
            if (i > 0) { o.createdAt = now; o.externalOrderId = null; o.externalOrderStatusSnapshot = null; }
            // Bills start local-only, with no sync record.
            o.syncStatus = "LOCAL_ONLY"; o.syncedAt = null; o.syncErrorMessage = null; o.syncAttemptCount = 0;
            o.itemsSubtotal = o.discountTotal = o.taxTotal = o.serviceChargeTotal = o.finalTotal = o.amountDue
                = o.amountCollected = o.changeTotal = o.tipTotal = o.surchargeTotal = o.cashRoundingAmount = ZERO;
            b.items = new ArrayList<>(); b.itemTaxes = new ArrayList<>(); b.orderTaxes = new ArrayList<>(); b.payments = new ArrayList<>();
            bills.add(b);
        }

        // The order discount amount is split by bill weights; for a FIXED discount the stored
        // value is split too, so each bill carries its own slice.
        List<BigDecimal> amountDiscount = allocate(orZero(source.order.orderDiscountAmount), capacities, 2);
        List<BigDecimal> fixedDiscountValues = "FIXED".equals(source.order.orderDiscountType)
            ? allocate(orZero(source.order.orderDiscountValue), capacities, 2) : null;
        for (int i = 0; i < count; i++) {
            bills.get(i).order.orderDiscountAmount = amountDiscount.get(i);
            if (fixedDiscountValues != null) bills.get(i).order.orderDiscountValue = fixedDiscountValues.get(i);
        }

        List<Component> components = new ArrayList<>();
        List<Map<String, OrderItemEntity>> itemMap = new ArrayList<>();
        for (int i = 0; i < count; i++) itemMap.add(new HashMap<>());
        // For EVEN and AMOUNT, every active line is copied onto every bill with each figure split
        // by bill weights; for ITEM, the line is copied whole onto its assigned bill only.
        for (OrderItemEntity line : billable) {
            // Quantity keeps at least 6 decimals so small shares stay positive: quantity 1 over 3
            // even bills gives 0.333334, 0.333333, 0.333333.
            List<BigDecimal> qty = item ? null : allocate(line.quantity, capacities, Math.max(6, line.quantity.scale()));
            // This splits only the gap between subtotal and total; the line total itself is added
            // to itemSubtotal later by the line's Component.
            List<BigDecimal> subtotalExtra = item ? null
                : allocate(orZero(line.itemSubtotal).subtract(orZero(line.itemTotal)), capacities, 2);
            List<BigDecimal> discount = item ? null : allocate(orZero(line.itemDiscountAmount), capacities, 2);
            List<BigDecimal> base = item ? null : allocate(baseGross(line), capacities, 2);
            List<BigDecimal> overrideBase = item || line.priceOverrideUnitPrice == null ? null
                : allocate(overrideGross(line), capacities, 2);
            for (int billIndex = 0; billIndex < count; billIndex++) {
                // In ITEM mode this skips every bill except the one the line is assigned to.
                if (item && request.assignments.get(line.clientLineId) != billIndex) continue;
                OrderItemEntity copy = ItemSplit.copy(line, OrderItemEntity.class);
                copy.orderId = bills.get(billIndex).order.orderId;
                // Stores the line's gross, whole in ITEM mode and a share otherwise, which
                // baseGross returns for this copy whenever ItemSplit.source finds no earlier
                // split.
                copy.allocatedBaseGross = item ? baseGross(line) : base.get(billIndex);
                copy.allocatedOverrideGross = item ? overrideGross(line) : overrideBase == null ? null : overrideBase.get(billIndex);
                copy.splitSourceJson = null;
                if (!item) {
                    // Split copies get a new id and a clientLineId built from it, since the source
                    // clientLineId would otherwise repeat across bills.
                    copy.orderItemId = id(); copy.clientLineId = "bill-" + copy.orderItemId;
                    copy.quantity = qty.get(billIndex);
                    // Fails when the quantity is too small to give every bill a positive share at
                    // that scale, e.g. 0.000001 over 2 bills.
                    if (copy.quantity.signum() <= 0)
                        throw new OrderValidationException("Too many bills for an item's quantity");
                    // itemTotal and itemTaxTotal start as zero placeholders that
                    // allocateComponents fills, after which itemSubtotal equals discount gap plus
                    // total share.
                    copy.itemTotal = ZERO; copy.itemSubtotal = subtotalExtra.get(billIndex);
                    copy.itemTaxTotal = ZERO; copy.itemDiscountAmount = discount.get(billIndex);
                    if ("FIXED".equals(copy.itemDiscountType))
                        copy.itemDiscountValue = allocate(orZero(line.itemDiscountValue), capacities, 2).get(billIndex);
                }
                // itemMap is keyed by the source clientLineId for each bill, so later steps find a
                // line's copy on a given bill regardless of its new id.
                itemMap.get(billIndex).put(line.clientLineId, copy);
                bills.get(billIndex).items.add(copy);
            }
            // Each line total becomes a Component whose callback sets the copy's itemTotal and
            // adds the same share onto its itemSubtotal.
            if (!item) components.add(new Component(line.itemTotal, (b, v) -> {
                OrderItemEntity copy = itemMap.get(b).get(line.clientLineId);
                copy.itemTotal = v; copy.itemSubtotal = copy.itemSubtotal.add(v);
            }));
            // Copies each of this line's item tax rows onto every bill that holds a copy of the
            // line, pointing it at that copy's order and line ids.
            for (OrderItemTaxEntity oldTax : source.itemTaxes) {
                if (!line.orderItemId.equals(oldTax.orderItemId)) continue;
                // Taxable amounts keep their own scale, at least 2, so the UNNECESSARY rescale in
                // allocate does not throw.
                List<BigDecimal> taxable = item ? null
                    : allocate(orZero(oldTax.taxableAmount), capacities, Math.max(2, orZero(oldTax.taxableAmount).scale()));
                // Sized to count with nulls so callbacks can index by bill; in EVEN and AMOUNT
                // modes every slot is filled before any callback runs.
                List<OrderItemTaxEntity> taxCopies = new ArrayList<>(Collections.nCopies(count, null));
                for (int billIndex = 0; billIndex < count; billIndex++) {
                    OrderItemEntity lineCopy = itemMap.get(billIndex).get(line.clientLineId);
                    if (lineCopy == null) continue;
                    OrderItemTaxEntity tax = ItemSplit.copy(oldTax, OrderItemTaxEntity.class);
                    tax.orderId = lineCopy.orderId; tax.orderItemId = lineCopy.orderItemId; tax.orderItemTaxId = id();
                    // In ITEM mode the tax copy keeps its full amounts; otherwise its amount is a
                    // zero placeholder filled by the Component below, which also adds the share to
                    // the line copy's itemTaxTotal.
                    if (!item) { tax.taxAmount = ZERO; tax.taxableAmount = taxable.get(billIndex); }
                    taxCopies.set(billIndex, tax); bills.get(billIndex).itemTaxes.add(tax);
                }
                if (!item) components.add(new Component(oldTax.taxAmount, (b, v) -> {
                    taxCopies.get(b).taxAmount = v; itemMap.get(b).get(line.clientLineId).itemTaxTotal
                        = itemMap.get(b).get(line.clientLineId).itemTaxTotal.add(v);
                }));
            }
        }
        // Re-points combo children at the parent copy on the same bill: in EVEN and AMOUNT modes
        // that parent has a new clientLineId, while in ITEM mode it keeps its id and sits on the
        // same bill because of the earlier check.
        for (int i = 0; i < count; i++) for (OrderItemEntity line : billable) {
            OrderItemEntity copy = itemMap.get(i).get(line.clientLineId);
            if (copy != null && line.comboParentClientLineId != null)
                copy.comboParentClientLineId = itemMap.get(i).get(line.comboParentClientLineId).clientLineId;
        }
        // Allocate only the part of each order-level tax not already represented by item taxes.
        for (OrderTaxEntity oldTotal : source.orderTaxes) {
            // Item taxes match an order tax by taxKey, so the same class, code, rate and rate type
            // count as one tax.
            BigDecimal lineTax = ZERO, lineTaxable = ZERO;
            for (OrderItemTaxEntity tax : source.itemTaxes) if (taxKey(oldTotal).equals(taxKey(tax))) {
                lineTax = lineTax.add(orZero(tax.taxAmount)); lineTaxable = lineTaxable.add(orZero(tax.taxableAmount));
            }
            // Example: an order tax of 5.00 with 4.20 already on item taxes leaves 0.80 to split;
            // a result of exactly 0.00 means the item taxes cover it, so no leftover row is made
            // here.
            BigDecimal remainingTax = orZero(oldTotal.taxAmount).subtract(lineTax);
            if (remainingTax.signum() < 0) throw new OrderValidationException("Saved taxes are inconsistent; review the order before splitting");
            if (remainingTax.signum() == 0) continue;
            // Leftover taxable is floored at zero because allocate rejects negative totals.
            BigDecimal leftoverTaxable = orZero(oldTotal.taxableAmount).subtract(lineTaxable).max(ZERO);
            List<BigDecimal> taxable = allocate(leftoverTaxable, capacities, Math.max(2, leftoverTaxable.scale()));
            // ITEM mode splits the leftover tax directly by bill weights; the other modes hand it
            // to a Component that writes into these copies.
            List<BigDecimal> tax = item ? allocate(remainingTax, capacities, 2) : null;
            List<OrderTaxEntity> taxCopies = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                OrderTaxEntity copy = ItemSplit.copy(oldTotal, OrderTaxEntity.class);
                copy.orderTaxId = id(); copy.orderId = bills.get(i).order.orderId;
                copy.taxAmount = item ? tax.get(i) : ZERO; copy.taxableAmount = taxable.get(i);
                taxCopies.add(copy); bills.get(i).orderTaxes.add(copy);
            }
            if (!item) components.add(new Component(remainingTax, (b, v) -> taxCopies.get(b).taxAmount = v));
        }
        // ITEM bills take the service charge in proportion to their contents; other modes add it
        // as the last Component, so it is split against whatever capacity the lines and taxes
        // left.
        if (item) {
            List<BigDecimal> service = allocate(orZero(source.order.serviceChargeTotal), capacities, 2);
            for (int i = 0; i < count; i++) bills.get(i).order.serviceChargeTotal = service.get(i);
        } else {
            components.add(new Component(source.order.serviceChargeTotal,
                (b, v) -> bills.get(b).order.serviceChargeTotal = v));
            // Runs the queued Components in the order they were added: each line total with its
            // taxes, then the leftover order taxes, then the service charge.
            allocateComponents(components, chargeShares);
        }
        // Non-active rows stay on the first bill; active rows were already distributed.
        for (OrderItemEntity line : source.items) if (!"ACTIVE".equals(line.itemStatus))
            bills.get(0).items.add(ItemSplit.copy(line, OrderItemEntity.class));
        // finish turns the copied rows into header totals; the sum check that follows matters most
        // in ITEM mode, where allocateComponents never forced the bills to add up.
        for (OrderWithItems b : bills) finish(b);
        BigDecimal totalOut = bills.stream().map(b -> b.order.finalTotal).reduce(ZERO, BigDecimal::add);
        if (totalOut.compareTo(source.order.finalTotal) != 0)
            throw new OrderValidationException("Split totals do not match the original order");
        return bills;
    }

    /**
     * Joins class code, tax code, rate with trailing zeros stripped (7.50 and 7.5 both give 7.5; a
     * null rate gives 0) and rate type; both overloads must build it the same way for rows to
     * match.
     */
    private static String taxKey(OrderItemTaxEntity tax) {
        return tax.taxClassCode + "|" + tax.taxCode + "|" + orZero(tax.rateSnapshot).stripTrailingZeros().toPlainString()
            + "|" + tax.rateTypeSnapshot;
    }
    private static String taxKey(OrderTaxEntity tax) {
        return tax.taxClassCode + "|" + tax.taxCode + "|" + orZero(tax.rateSnapshot).stripTrailingZeros().toPlainString()
            + "|" + tax.rateTypeSnapshot;
    }
    /**
     * Rebuilds one bill's tax rows and header totals from its own rows. Leftover order tax copies
     * come first; each item tax is added into the row with its key, or into a new row. Active
     * lines then give itemsSubtotal and discountTotal (subtotal minus total), tax rows give
     * taxTotal, and finalTotal = subtotal − discount + tax + service charge, copied into
     * amountDue.
     */
    private static void finish(OrderWithItems b) {
        Map<String, OrderTaxEntity> totalsByTax = new LinkedHashMap<>();
        for (OrderTaxEntity oldTotal : b.orderTaxes) totalsByTax.put(taxKey(oldTotal), oldTotal);
        for (OrderItemTaxEntity itemTax : b.itemTaxes) {
            OrderTaxEntity total = totalsByTax.get(taxKey(itemTax));
            if (total == null) {
                total = new OrderTaxEntity(); total.orderTaxId = id(); total.orderId = b.order.orderId;
                total.taxClassCode = itemTax.taxClassCode; total.taxCode = itemTax.taxCode;
                total.taxNameSnapshot = itemTax.taxNameSnapshot; total.taxTypeSnapshot = itemTax.taxTypeSnapshot;
                total.rateSnapshot = itemTax.rateSnapshot; total.rateTypeSnapshot = itemTax.rateTypeSnapshot;
                total.taxableAmount = total.taxAmount = ZERO; totalsByTax.put(taxKey(itemTax), total);
            }
            total.taxAmount = total.taxAmount.add(orZero(itemTax.taxAmount));
            total.taxableAmount = total.taxableAmount.add(orZero(itemTax.taxableAmount));
        }
        b.orderTaxes = new ArrayList<>(totalsByTax.values());
        // Only ACTIVE lines count, so the inactive rows kept on bill 0 don't change its totals.
        for (OrderItemEntity item : b.items) if ("ACTIVE".equals(item.itemStatus)) {
            b.order.itemsSubtotal = b.order.itemsSubtotal.add(orZero(item.itemSubtotal));
            b.order.discountTotal = b.order.discountTotal.add(orZero(item.itemSubtotal).subtract(orZero(item.itemTotal)));
        }
        for (OrderTaxEntity tax : b.orderTaxes) b.order.taxTotal = b.order.taxTotal.add(orZero(tax.taxAmount));
        b.order.finalTotal = b.order.itemsSubtotal.subtract(b.order.discountTotal).add(b.order.taxTotal)
            .add(b.order.serviceChargeTotal);
        b.order.amountDue = b.order.finalTotal;
    }

    /**
     * One amount to spread across bills, plus the callback that writes bill b's share v into the
     * right copies; a null amount counts as zero.
     */
    private static final class Component {
        final BigDecimal amount; final BiConsumer<Integer, BigDecimal> apply;
        Component(BigDecimal amount, BiConsumer<Integer, BigDecimal> apply) {
            this.amount = orZero(amount); this.apply = apply;
        }
    }
}
