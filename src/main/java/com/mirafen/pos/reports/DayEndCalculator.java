/*
 * Builds the Day End report offline. One pass over orders filters by store, status and the query's
 * window, then folds each successful, unvoided payment, tax line, fee, discount and item into
 * named Groups and running BigDecimal totals. A second pass sums cash-in and cash-out movements
 * under the same filters. The groups become JSON arrays in first-seen order, and the running
 * totals are combined into sales_summary after the tip and service-fee settings decide which
 * deductions apply. An unsigned refund payment, or a missing timestamp in actual-time mode, aborts
 * the whole calculation with an exception.
 */
package com.mirafen.pos.reports;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirafen.pos.cash.CashMovementEntity;
import com.mirafen.pos.order.persistence.OrderWithItems;
import com.mirafen.pos.order.persistence.entity.OrderEntity;
import com.mirafen.pos.order.persistence.entity.OrderItemEntity;
import com.mirafen.pos.order.persistence.entity.OrderPaymentEntity;
import com.mirafen.pos.order.persistence.entity.OrderTaxEntity;

import java.math.BigDecimal;
import java.time.OffsetDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Builds the Day End report JSON from local orders and cash movements. */
public final class DayEndCalculator {
    /**
     * Rows are keyed by name plus the non-revenue flag, so the same name with flag true and with
     * flag false yields two rows; a null flag keys as "name|null". LinkedHashMap keeps rows in
     * first-seen order.
     */
    private static final class Groups {
        final Map<String, JsonObject> rows = new LinkedHashMap<>();
        /**
         * A null count leaves the row without a count property, and each group passes null either
         * on every call or on none, which the count update relies on. Example: Visa with count 1
         * and amount 10.00, then count 1 and amount 5.50, gives one row with count 2 and amount
         * 15.50.
         */
        void add(String nameKey, String name, BigDecimal count, BigDecimal amount, Boolean nonRevenue) {
            String key = name + '|' + nonRevenue;
            JsonObject row = rows.computeIfAbsent(key, ignored -> {
                JsonObject value = new JsonObject();
                value.addProperty(nameKey, name);
                // Zero seeds let the additions below read an existing value even on the first call
                // for a key.
                if (count != null) value.addProperty("count", BigDecimal.ZERO);
                value.addProperty("amount", BigDecimal.ZERO);
                if (nonRevenue != null) value.addProperty("non_revenue_payment", nonRevenue);
                return value;
            });
            if (count != null) row.addProperty("count", row.get("count").getAsBigDecimal().add(count));
            row.addProperty("amount", row.get("amount").getAsBigDecimal().add(amount));
        }
        JsonArray json() {
            JsonArray out = new JsonArray();
            rows.values().forEach(out::add);
            return out;
        }
    }

    private static BigDecimal orZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Null or empty snapshot text falls back; for example, an unnamed payment method shows its
     * code.
     */
    private static String label(String snapshot, String fallback) {
        return snapshot != null && !snapshot.isEmpty() ? snapshot : fallback;
    }

    public static JsonObject calculate(DayEndQuery query, List<OrderWithItems> orders,
            List<CashMovementEntity> movements, String storeCode, String storeName,
            boolean foodcourtStore, boolean deductTipsSetting, boolean excludeServiceFee) {
        Groups serviceTypeSales = new Groups();
        Groups operatingIncome = new Groups();
        Groups refunds = new Groups();
        Groups tax = new Groups();
        Groups serviceFee = new Groups();
        Groups surcharge = new Groups();
        Groups nonRevenueItems = new Groups();
        Groups nonRevenuePayments = new Groups();
        Groups discounts = new Groups();
        BigDecimal grossSales = BigDecimal.ZERO;
        BigDecimal cashSales = BigDecimal.ZERO;
        BigDecimal nonCashTips = BigDecimal.ZERO;
        BigDecimal tax0 = BigDecimal.ZERO;
        BigDecimal serviceFee0 = BigDecimal.ZERO;
        BigDecimal surcharge0 = BigDecimal.ZERO;
        BigDecimal refund0 = BigDecimal.ZERO;
        BigDecimal nonRevenueItem0 = BigDecimal.ZERO;
        BigDecimal nonRevenuePayment0 = BigDecimal.ZERO;

        for (OrderWithItems aggregate : orders) {
            OrderEntity order = aggregate.order;
            // Only this store's PAID or REFUNDED orders count; any other status or store is
            // skipped.
            if (!storeCode.equals(order.storeCode)
                    || !("PAID".equals(order.orderStatus) || "REFUNDED".equals(order.orderStatus))) {
                continue;
            }
            String businessDate = order.accountingDate;
            // closedAt stands in when paidAt is missing; in actual-time mode includes throws if
            // both are null.
            String timestamp = order.paidAt != null ? order.paidAt : order.closedAt;
            if (!query.includes(businessDate, timestamp)) continue;

            boolean refund = "REFUND".equals(order.orderType);
            boolean included = false;
            for (OrderPaymentEntity payment : aggregate.payments) {
                if (!"SUCCESS".equals(payment.paymentStatus) || payment.voidedAt != null) continue;
                included = true;
                // Net tendered amount: tendered 20.00 with change 3.50 counts as 16.50; null parts
                // count as zero.
                BigDecimal amount = orZero(payment.tenderedAmount).subtract(orZero(payment.changeAmount));
                // Refund payments must already be zero or negative; a positive one aborts the
                // whole report rather than inflating sales.
                if (refund && amount.signum() > 0) {
                    throw new IllegalArgumentException("Local refund payment is not signed");
                }
                boolean cash = "CASH".equalsIgnoreCase(payment.paymentMethodType);
                String paymentName = label(payment.paymentMethodNameSnapshot, payment.paymentMethodCode);
                // Refunds add their negative amounts here, so gross sales is already net of
                // refunds; refund0 is reported separately and is not subtracted again.
                grossSales = grossSales.add(amount);
                if (cash) cashSales = cashSales.add(amount);
                else nonCashTips = nonCashTips.add(orZero(payment.tipAmount));
                if (refund) {
                    refund0 = refund0.add(amount);
                    refunds.add("payment_method", paymentName, BigDecimal.ONE, amount, null);
                } else {
                    // Non-revenue payments stay in operating income, flagged true, and are also
                    // listed again below.
                    operatingIncome.add("payment_method", paymentName, BigDecimal.ONE, amount,
                            !payment.revenue);
                }
                if (!payment.revenue) {
                    nonRevenuePayment0 = nonRevenuePayment0.add(amount);
                    nonRevenuePayments.add("payment_method", paymentName, BigDecimal.ONE, amount, true);
                }
            }
            // An order with no successful, unvoided payment contributes nothing, not even its
            // taxes or items.
            if (!included) continue;
            // Order-type sales exclude refunds and foodcourt stores and are net of tips: a final
            // total of 25.00 with a 3.00 tip adds 22.00.
            if (!refund && !foodcourtStore) {
                serviceTypeSales.add("order_type", label(order.serviceTypeSnapshot, "Other"),
                        BigDecimal.ONE, orZero(order.finalTotal).subtract(orZero(order.tipTotal)), null);
            }
            // Tax, service-fee and surcharge totals include refund orders, unlike discounts and
            // order-type sales.
            tax0 = tax0.add(orZero(order.taxTotal));
            serviceFee0 = serviceFee0.add(orZero(order.serviceChargeTotal));
            surcharge0 = surcharge0.add(orZero(order.surchargeTotal));
            for (OrderTaxEntity appliedTax : aggregate.orderTaxes) {
                tax.add("name", label(appliedTax.taxNameSnapshot, appliedTax.taxCode), null,
                        orZero(appliedTax.taxAmount), null);
            }
            // Fee and surcharge rows appear only for nonzero amounts, merged under one fixed name
            // each.
            if (orZero(order.serviceChargeTotal).signum() != 0) {
                serviceFee.add("name", "Service Fee", null, order.serviceChargeTotal, null);
            }
            if (orZero(order.surchargeTotal).signum() != 0) {
                surcharge.add("name", "Surcharge", null, order.surchargeTotal, null);
            }
            // Discounts are reported only for non-refund orders, each occurrence counting 1.
            if (orZero(order.orderDiscountAmount).signum() != 0 && !refund) {
                discounts.add("name", "Order Discount: " + label(order.orderDiscountNameSnapshot,
                        "Open Discount"), BigDecimal.ONE, order.orderDiscountAmount, null);
            }
            for (OrderItemEntity item : aggregate.items) {
                // Only ACTIVE items count, and a non-revenue item's count is its quantity, not 1.
                if (!"ACTIVE".equals(item.itemStatus)) continue;
                if (!item.revenueSnapshot) {
                    BigDecimal amount = orZero(item.itemTotal);
                    nonRevenueItem0 = nonRevenueItem0.add(amount);
                    nonRevenueItems.add("name", label(item.productName1Snapshot, "Item"),
                            orZero(item.quantity), amount, null);
                }
                if (!refund && orZero(item.itemDiscountAmount).signum() != 0) {
                    discounts.add("name", "Item Discount: " + label(item.itemDiscountNameSnapshot,
                            "Open Discount"), BigDecimal.ONE, item.itemDiscountAmount, null);
                }
            }
        }

        BigDecimal cashIn = BigDecimal.ZERO, cashOut = BigDecimal.ZERO;
        int cashInCount = 0, cashOutCount = 0;
        // Types other than CASH_IN and CASH_OUT are ignored.
        for (CashMovementEntity movement : movements) {
            if (!storeCode.equals(movement.storeCode)
                    || !query.includes(movement.accountingDate, movement.occurredAt)) continue;
            if ("CASH_IN".equals(movement.type)) { cashIn = cashIn.add(new BigDecimal(movement.amount)); cashInCount++; }
            else if ("CASH_OUT".equals(movement.type)) { cashOut = cashOut.add(new BigDecimal(movement.amount)); cashOutCount++; }
        }

        JsonObject root = new JsonObject();
        JsonObject header = new JsonObject();
        header.addProperty("report_name", "Day End Report");
        header.addProperty("store_name", storeName);
        header.addProperty("store_code", storeCode);
        header.addProperty("from", query.from);
        header.addProperty("to", query.to);
        header.addProperty("station", "All");
        header.addProperty("cashier", "All");
        // Print time comes from the device clock, so two runs over the same data differ here.
        header.addProperty("print_date", OffsetDateTime.now().toString());
        header.addProperty("time_basis", query.accounting ? "Accounting Day" : "Actual Time");
        header.addProperty("language", "English");
        header.addProperty("output_format", "RECEIPT_80MM");
        root.add("header", header);
        root.add("order_summary", serviceTypeSales.json());
        root.add("operating_income", operatingIncome.json());
        root.add("refund", refunds.json());
        root.add("taxes", tax.json());
        root.add("service_fee", serviceFee.json());
        root.add("surcharge", surcharge.json());
        root.add("non_revenue_items", nonRevenueItems.json());
        root.add("non_revenue_payments", nonRevenuePayments.json());
        root.add("discount_detail", discounts.json());
        JsonObject tips = new JsonObject();
        tips.addProperty("non_cash_tips", nonCashTips);
        // Only non-cash tips are known, so the total equals them.
        tips.addProperty("total_tips", nonCashTips);
        tips.addProperty("deduct_setting", deductTipsSetting);
        root.add("tips", tips);
        JsonObject cash = new JsonObject();
        cash.addProperty("cash_in_count", cashInCount);
        cash.addProperty("cash_in_amount", cashIn);
        cash.addProperty("cash_out_count", cashOutCount);
        cash.addProperty("cash_out_amount", cashOut);
        cash.addProperty("net_cash_movement", cashIn.subtract(cashOut));
        cash.addProperty("data_status", "AVAILABLE");
        root.add("cash_in_out", cash);
        // This runs after the tips section is written, so tips still shows the full amount while
        // the totals below use zero when the setting is off; likewise the service fee is deducted
        // only when excludeServiceFee is true.
        if (!excludeServiceFee) serviceFee0 = BigDecimal.ZERO;
        if (!deductTipsSetting) nonCashTips = BigDecimal.ZERO;
        JsonObject totals = new JsonObject();
        totals.addProperty("gross_sales", grossSales);
        totals.addProperty("refund", refund0);
        totals.addProperty("non_revenue_items", nonRevenueItem0);
        totals.addProperty("non_revenue_payments", nonRevenuePayment0);
        totals.addProperty("excluded_service_fee", serviceFee0);
        totals.addProperty("net_taxes", tax0);
        totals.addProperty("non_cash_tips_deducted", nonCashTips);
        totals.addProperty("surcharge", surcharge0);
        // Example: gross 100, non-revenue items 5, non-revenue payments 10, tax 8, excluded fee 0
        // and deducted tips 2 give net sales 75.
        totals.addProperty("net_sales", grossSales.subtract(nonRevenueItem0).subtract(nonRevenuePayment0)
                .subtract(tax0).subtract(serviceFee0).subtract(nonCashTips));
        // Cash sales 60, deducted tips 2, cash in 20 and cash out 5 give 73 in the drawer.
        totals.addProperty("net_cash_in_cash_drawer",
                cashSales.subtract(nonCashTips).add(cashIn).subtract(cashOut));
        root.add("sales_summary", totals);
        return root;
    }
}
