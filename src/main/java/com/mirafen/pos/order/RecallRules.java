/*
 * Decides whether a paid order may be recalled and how each of its payments is given back. blocked
 * returns the first reason that stops a recall, or null when the recall is allowed. handling,
 * tookMoney and collected are combined in cashToReturn to total the cash that has to leave the
 * drawer. paymentSummary builds one JSON object per payment, with amounts at two decimals and a
 * masked reference.
 */
package com.mirafen.pos.order;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirafen.pos.order.persistence.entity.OrderEntity;
import com.mirafen.pos.order.persistence.entity.OrderPaymentEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

public final class RecallRules {
    /**
     * Reasons a recall is refused; message holds the text meant to be shown to the user.
     */
    public enum Blocked {
        NOT_PAID("Only paid orders can be recalled."),
        REFUND_ORDER("A refund cannot be recalled."),
        NOT_CURRENT_ACCOUNTING_DAY("Only today's orders can be recalled. Use Refund for older orders.");

        public final String message;

        Blocked(String message) {
            this.message = message;
        }
    }

    /**
     * How a payment's money goes back on recall; NOT_REVERSED covers any method that is neither an
     * account payment nor cash.
     */
    public enum Handling {RETURN_CASH, RETURN_TO_ACCOUNT, NOT_REVERSED}

    private RecallRules() {
    }

    /**
     * Checks run in a fixed order and the first match wins, so an unpaid refund order reports
     * REFUND_ORDER. A null accounting date on either side also blocks.
     */
    public static Blocked blocked(OrderEntity order, String currentAccountingDate) {
        if ("REFUND".equals(order.orderType)) return Blocked.REFUND_ORDER;
        if (!"PAID".equals(order.orderStatus)) return Blocked.NOT_PAID;
        if (order.accountingDate == null || currentAccountingDate == null
                || !order.accountingDate.equals(currentAccountingDate)) {
            return Blocked.NOT_CURRENT_ACCOUNTING_DAY;
        }
        return null;
    }

    public static Handling handling(OrderPaymentEntity p) {
        // The account check runs before the cash check, so a payment that matches both is returned
        // to the account.
        if (isAccountPayment(p)) return Handling.RETURN_TO_ACCOUNT;
        if (isCash(p)) return Handling.RETURN_CASH;
        return Handling.NOT_REVERSED;
    }

    /**
     * A payment counts only if it succeeded and was not voided afterwards; any other status counts
     * as no money taken.
     */
    public static boolean tookMoney(OrderPaymentEntity p) {
        return "SUCCESS".equals(p.paymentStatus) && p.voidedAt == null;
    }

    /**
     * Tendered minus change, with nulls read as zero; for example tendered 50.00 and change 12.35
     * give 37.65.
     */
    public static BigDecimal collected(OrderPaymentEntity p) {
        return money(amount(p.tenderedAmount).subtract(amount(p.changeAmount)));
    }

    /**
     * An empty list, or a list with no successful unvoided cash payment, gives 0.00.
     */
    public static BigDecimal cashToReturn(List<OrderPaymentEntity> payments) {
        BigDecimal total = BigDecimal.ZERO;
        for (OrderPaymentEntity p : payments) {
            if (tookMoney(p) && handling(p) == Handling.RETURN_CASH)
                total = total.add(collected(p));
        }
        return money(total);
    }

    /**
     * Every payment is listed in its list order, including failed and voided ones, and each gets a
     * handling value.
     */
    public static JsonArray paymentSummary(List<OrderPaymentEntity> payments) {
        JsonArray result = new JsonArray();
        for (OrderPaymentEntity p : payments) {
            JsonObject o = new JsonObject();
            o.addProperty("payment_id", p.paymentId);
            o.addProperty("payment_sequence", p.paymentSequence);
            o.addProperty("payment_method_id", p.paymentMethodId);
            o.addProperty("payment_method_name_snapshot", p.paymentMethodNameSnapshot);
            o.addProperty("payment_method_type", p.paymentMethodType);
            o.addProperty("status", p.paymentStatus);
            o.addProperty("collected_amount", collected(p));
            o.addProperty("tendered_amount", money(amount(p.tenderedAmount)));
            o.addProperty("change_amount", money(amount(p.changeAmount)));
            o.addProperty("tip_amount", money(amount(p.tipAmount)));
            o.addProperty("surcharge_amount", money(amount(p.surchargeAmount)));
            o.addProperty("paid_at", p.paidAt);
            o.addProperty("transaction_ref", maskReference(p.transactionRef));
            o.addProperty("handling", handling(p).name());
            result.add(o);
        }
        return result;
    }

    /**
     * Blank gives null; otherwise the trimmed value keeps only its last four characters
     * ("AB-123456" becomes "****3456"), and four characters or fewer become just "****".
     */
    static String maskReference(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        s = s.trim();
        return s.length() <= 4 ? "****" : "****" + s.substring(s.length() - 4);
    }

    private static boolean isCash(OrderPaymentEntity p) {
        // Locale.US keeps the uppercase step independent of the default locale, so " cash "
        // matches too.
        return p.paymentMethodType != null && "CASH".equals(p.paymentMethodType.trim().toUpperCase(Locale.US));
    }

    static boolean isAccountPayment(OrderPaymentEntity payment) {
        return false;
    }

    private static BigDecimal amount(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

    private static BigDecimal money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }
}
