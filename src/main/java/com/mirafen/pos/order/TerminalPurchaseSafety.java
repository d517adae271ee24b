/*
 * Guards card-terminal purchase handling. mayRecord decides whether a payment may be recorded for
 * an order from the terminal request state and tokens, and warningTender removes the tip from a
 * tender amount that matches an approved purchase. LOCK is a public shared monitor; this class
 * itself never locks on it.
 */
package com.mirafen.pos.order;

import java.math.BigDecimal;
import java.util.List;

public final class TerminalPurchaseSafety {
    public static final Object LOCK = new Object();

    private TerminalPurchaseSafety() {}

    static boolean mayRecord(String requestState, String responseToken, List<String> orderTokens) {
        // A null state lets recording proceed; otherwise the state must be APPROVED and the
        // non-blank response token must equal one of the order's tokens.
        if (requestState == null) return true;
        return "APPROVED".equals(requestState)
                && responseToken != null
                && !responseToken.trim().isEmpty()
                && orderTokens != null
                && orderTokens.stream().anyMatch(value -> responseToken.equals(value));
    }

    static BigDecimal warningTender(
            BigDecimal amount,
            String orderToken,
            String requestState,
            String purchaseToken,
            Long approvedAmount,
            long responseTipAmount) {
        // The tip is removed only for a matching approved purchase of exactly the approved amount.
        if (amount == null || !"APPROVED".equals(requestState) || purchaseToken == null
                || !purchaseToken.equals(orderToken) || approvedAmount == null
                || amount.movePointRight(2).compareTo(BigDecimal.valueOf(approvedAmount)) != 0
                || responseTipAmount < 0L || responseTipAmount > approvedAmount) {
            // Any mismatch, or a tip outside 0..approvedAmount, returns the amount unchanged,
            // including null.
            return amount;
        }
        // approvedAmount and the tip are in cents: 12.50 matches 1250, and a tip of 200 gives
        // 12.50 - 2.00 = 10.50.
        return amount.subtract(BigDecimal.valueOf(responseTipAmount, 2));
    }
}
