/*
 * Keeps approved terminal payment results in shared preferences as a JSON map from a random token
 * to an Approval, so that a later payment can claim one by token. register validates an approval,
 * stores it and returns its token. claim checks the order, the amount, and the optional method,
 * type and surcharge, then records the claiming request id. claimedBy and claimedRequest inspect a
 * claim, and releaseUncommittedClaim undoes it. Every method that writes does so under one static
 * lock and rewrites the whole map with a synchronous commit, throwing if the commit fails. Entries
 * older than 30 days are pruned on register and claim, unless their order still has a pending
 * terminal transaction.
 */
package com.mirafen.pos.payment.wizarpos;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/** Stores approved WizarPos terminal results until a payment claims them. */
public final class WizarPosGatewayApprovalStore {
    private static final String PREFS = "POS_PAYMENT_TERMINALS";
    private static final String KEY = "wizarpos_approvals_v1";
    /**
     * Thirty days in milliseconds, 2,592,000,000; the 30L keeps the product in long arithmetic.
     */
    private static final long RETENTION_MS = 30L * 24 * 60 * 60 * 1000;
    /**
     * Static, so all instances in the process serialize their reads and writes of the shared JSON
     * entry.
     */
    private static final Object LOCK = new Object();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Approval>>() {}.getType();
    private final SharedPreferences preferences;
    /**
     * The application context is kept so prune can open a WizarPosTransactionStore.
     */
    private final Context context;
    private final Gson gson = new Gson();

    public WizarPosGatewayApprovalStore(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String register(Approval approval) {
        // Amount must be positive, and the order id, transaction reference and configuration id
        // must be non-blank after trimming; nothing is stored otherwise.
        if (approval == null || approval.amountMinor <= 0L
                || blank(approval.orderId) || blank(approval.transactionReference)
                || blank(approval.terminalConfigurationId)) {
            throw new IllegalArgumentException("Approved terminal result is incomplete");
        }
        synchronized (LOCK) {
            Map<String, Approval> approvals = read();
            prune(approvals);
            // Two random UUIDs joined into one 72-character token.
            String token = UUID.randomUUID() + "" + UUID.randomUUID();
            // The caller's object is changed in place: its creation time is set to now and any
            // prior claim is cleared.
            approval.createdAt = System.currentTimeMillis();
            approval.claimedByRequestId = null;
            approvals.put(token, approval);
            save(approvals);
            return token;
        }
    }

    public Approval claim(String token, String requestId, String orderId, long amountMinor) {
        // Passing null for method, type and surcharge skips those three checks.
        return claim(token, requestId, orderId, amountMinor, null, null, null);
    }

    public boolean claimedBy(String token, String requestId, String orderId) {
        if (blank(token) || blank(requestId) || blank(orderId)) return false;
        synchronized (LOCK) {
            // Reads without pruning, so an expired entry that has not yet been pruned still
            // answers.
            Approval approval = read().get(token.trim());
            // Inputs are trimmed but stored values are compared as saved.
            return approval != null && orderId.trim().equals(approval.orderId)
                    && requestId.trim().equals(approval.claimedByRequestId);
        }
    }

    public String claimedRequest(String token, String orderId) {
        if (blank(token) || blank(orderId)) return null;
        synchronized (LOCK) {
            Approval approval = read().get(token.trim());
            // Null means unknown token, another order, or no claim yet.
            return approval != null && orderId.trim().equals(approval.orderId)
                    ? approval.claimedByRequestId : null;
        }
    }

    /**
     * Clears a claim only for the same order and the same request, so another request can claim
     * the approval afterwards.
     */
    public boolean releaseUncommittedClaim(
            String token,
            String orderId,
            String requestId) {
        if (blank(token) || blank(orderId) || blank(requestId)) return false;
        synchronized (LOCK) {
            Map<String, Approval> approvals = read();
            Approval approval = approvals.get(token.trim());
            if (approval != null
                    && orderId.trim().equals(approval.orderId)
                    && requestId.trim().equals(approval.claimedByRequestId)) {
                approval.claimedByRequestId = null;
                save(approvals);
                return true;
            }
            return false;
        }
    }

    public Approval claim(
            String token,
            String requestId,
            String orderId,
            long amountMinor,
            String paymentMethodId,
            String paymentType,
            BigDecimal surchargeRate) {
        if (blank(token) || blank(requestId) || blank(orderId)) {
            throw new IllegalArgumentException("Terminal approval is required");
        }
        synchronized (LOCK) {
            Map<String, Approval> approvals = read();
            prune(approvals);
            // The lookup runs after pruning, so an expired entry with no pending transaction reads
            // as invalid.
            Approval approval = approvals.get(token.trim());
            if (approval == null) {
                throw new IllegalArgumentException("Terminal approval has expired or is invalid");
            }
            if (!orderId.trim().equals(approval.orderId)) {
                throw new IllegalArgumentException("Terminal approval belongs to another order");
            }
            // Exact match in minor units, so an approval for 1050 cannot pay 1000.
            if (approval.amountMinor != amountMinor) {
                throw new IllegalArgumentException("Terminal approval amount does not match the payment");
            }
            // Each optional check applies only when both the request and the stored approval have
            // a value.
            if (paymentMethodId != null && approval.paymentMethodId != null
                    && !paymentMethodId.equals(approval.paymentMethodId)) {
                throw new IllegalArgumentException(
                        "Terminal approval payment method does not match");
            }
            if (paymentType != null && approval.paymentType != null
                    && !paymentType.equals(approval.paymentType)) {
                throw new IllegalArgumentException("Terminal approval payment type changed");
            }
            if (surchargeRate != null && approval.surchargeRate != null &&
                    surchargeRate.compareTo(new BigDecimal(approval.surchargeRate)) != 0) {
                throw new IllegalArgumentException(
                        "Terminal payment surcharge rate changed after the request");
            }
            // A claim by the same request id is accepted again, so retries are idempotent.
            if (approval.claimedByRequestId != null
                    && !approval.claimedByRequestId.equals(requestId.trim())) {
                throw new IllegalArgumentException(
                        "Terminal approval was already used by another payment");
            }
            approval.claimedByRequestId = requestId.trim();
            approvals.put(token.trim(), approval);
            save(approvals);
            return approval;
        }
    }

    private Map<String, Approval> read() {
        try {
            String json = preferences.getString(KEY, null);
            if (json == null) return new HashMap<>();
            Map<String, Approval> approvals = gson.fromJson(json, MAP_TYPE);
            // A stored JSON null yields a null map; this is rethrown by the catch below with the
            // could-not-be-read message.
            if (approvals == null) throw new IllegalStateException(
                    "Terminal approval state is invalid");
            // Copied into a mutable HashMap so callers can prune and put.
            return new HashMap<>(approvals);
        } catch (RuntimeException error) {
            throw new IllegalStateException("Terminal approval state could not be read", error);
        }
    }

    private void prune(Map<String, Approval> approvals) {
        long cutoff = System.currentTimeMillis() - RETENTION_MS;
        Iterator<Map.Entry<String, Approval>> iterator = approvals.entrySet().iterator();
        while (iterator.hasNext()) {
            Approval approval = iterator.next().getValue();
            // One null entry fails the whole operation instead of being dropped.
            if (approval == null) throw new IllegalStateException(
                    "Terminal approval state is invalid");
            // Recent entries, and entries without an order id, are always kept.
            if (approval.createdAt >= cutoff || blank(approval.orderId)) continue;
            // Expired approvals are kept while the order still has a pending terminal transaction.
            if (new WizarPosTransactionStore(context).pendingForOrder(
                    approval.orderId) != null) continue;
            iterator.remove();
        }
    }

    private void save(Map<String, Approval> approvals) {
        // commit writes synchronously and reports failure, so register never returns a token that
        // was not saved.
        if (!preferences.edit().putString(KEY, gson.toJson(approvals)).commit()) {
            throw new IllegalStateException("Terminal approval could not be saved");
        }
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static final class Approval {
        public String orderId;
        /**
         * createdAt is epoch milliseconds, set by register.
         */
        public long amountMinor, tipAmountMinor, createdAt;
        public String transactionReference, terminalConfigurationId, claimedByRequestId;
        /**
         * surchargeRate is kept as a string and parsed as a BigDecimal only when compared in
         * claim.
         */
        public String paymentMethodId, paymentType, surchargeRate;
        public String safeMetaJson;
    }
}
