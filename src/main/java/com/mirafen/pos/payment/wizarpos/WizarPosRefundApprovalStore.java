/*
 * Keeps WizarPOS refund results, both approvals and declines, in shared preferences as a JSON map
 * from a random token to an Approval, under its own key. register stores a result and returns its
 * token; declines may omit the transaction reference. claim accepts only approvals that match the
 * order, amount, payment method, original transaction and reference. claimDecline accepts only
 * declines with the same order, amount and method and no original transaction. Writes run under
 * one static lock with a synchronous commit, and pruning drops null entries and entries older than
 * 30 days.
 */
package com.mirafen.pos.payment.wizarpos;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** Stores WizarPOS refund approvals and declines until a refund claims them. */
public final class WizarPosRefundApprovalStore {
    private static final String PREFS = "POS_PAYMENT_TERMINALS";
    private static final String KEY = "wizarpos_refund_approvals_v1";
    private static final long RETENTION_MS = 30L * 24 * 60 * 60 * 1000;
    private static final Object LOCK = new Object();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Approval>>() {}.getType();
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public WizarPosRefundApprovalStore(Context context) {
        // Same preferences file as the payment approval store, with a separate key, so the two
        // maps never overwrite each other.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String register(Approval approval) {
        if (approval == null || approval.amountMinor <= 0L || blank(approval.orderId)
                || blank(approval.paymentMethodId)
                || (!approval.declined && blank(approval.transactionReference))
                || blank(approval.terminalConfigurationId)) {
            throw new IllegalArgumentException("Approved terminal refund is incomplete");
        }
        synchronized (LOCK) {
            Map<String, Approval> values = read();
            prune(values);
            // Two random UUIDs joined into one 72-character token.
            String token = UUID.randomUUID() + "" + UUID.randomUUID();
            // The caller's object is changed in place: its creation time is set and any prior
            // claim is cleared.
            approval.createdAt = System.currentTimeMillis();
            approval.claimedByRequestId = null;
            values.put(token, approval);
            save(values);
            return token;
        }
    }

    public Approval claim(
            String token,
            String requestId,
            String orderId,
            long amountMinor,
            String paymentMethodId,
            String originalTransactionId,
            String transactionReference) {
        // A reference is required here even though stored declines may lack one; declines go
        // through claimDecline instead.
        if (blank(token) || blank(requestId) || blank(orderId)
                || blank(paymentMethodId) || blank(transactionReference)) {
            throw new IllegalArgumentException("Terminal refund approval is required");
        }
        synchronized (LOCK) {
            Map<String, Approval> values = read();
            prune(values);
            Approval approval = values.get(token.trim());
            if (approval == null) {
                throw new IllegalArgumentException(
                        "Terminal refund approval has expired or is invalid");
            }
            // A stored decline cannot be claimed as a refund approval, even when every other field
            // matches.
            if (approval.declined) {
                throw new IllegalArgumentException("Refund was not approved");
            }
            if (!orderId.trim().equals(approval.orderId)) {
                throw new IllegalArgumentException("Terminal refund approval belongs to another order");
            }
            if (approval.amountMinor != amountMinor) {
                throw new IllegalArgumentException("Terminal refund approval amount does not match");
            }
            // The input is trimmed but the stored method id is compared as saved.
            if (!paymentMethodId.trim().equals(approval.paymentMethodId)) {
                throw new IllegalArgumentException(
                        "Terminal refund approval uses another payment method");
            }
            // Blank and missing both become null, so "" matches a stored null, while "A" against a
            // stored null fails.
            String requestedOriginal = blank(originalTransactionId)
                    ? null : originalTransactionId.trim();
            String approvedOriginal = blank(approval.originalTransactionId)
                    ? null : approval.originalTransactionId.trim();
            if (!Objects.equals(requestedOriginal, approvedOriginal)) {
                throw new IllegalArgumentException(
                        "Terminal refund approval belongs to another payment");
            }
            if (!transactionReference.trim().equals(approval.transactionReference)) {
                throw new IllegalArgumentException("Terminal refund reference does not match");
            }
            // The same request id may claim again; a different one is rejected.
            if (approval.claimedByRequestId != null
                    && !approval.claimedByRequestId.equals(requestId.trim())) {
                throw new IllegalArgumentException(
                        "Terminal refund approval was already used by another refund");
            }
            approval.claimedByRequestId = requestId.trim();
            values.put(token.trim(), approval);
            save(values);
            return approval;
        }
    }

    public Approval claimDecline(String token, String requestId, String orderId, long amountMinor,
            String paymentMethodId) {
        if (blank(token) || blank(requestId) || blank(orderId) || blank(paymentMethodId)) {
            throw new IllegalArgumentException("Terminal decline proof is required");
        }
        synchronized (LOCK) {
            Map<String, Approval> values = read();
            prune(values);
            Approval approval = values.get(token.trim());
            // All mismatches share one message, so the caller cannot tell which field differed.
            if (approval == null || !approval.declined
                    || !orderId.trim().equals(approval.orderId)
                    || amountMinor != approval.amountMinor
                    || !paymentMethodId.trim().equals(approval.paymentMethodId)
                    || !blank(approval.originalTransactionId)) {
                throw new IllegalArgumentException("Terminal decline proof does not match this refund");
            }
            if (approval.claimedByRequestId != null
                    && !approval.claimedByRequestId.equals(requestId.trim())) {
                throw new IllegalArgumentException("Terminal decline proof was already used");
            }
            approval.claimedByRequestId = requestId.trim();
            values.put(token.trim(), approval);
            save(values);
            return approval;
        }
    }

    public boolean isClaimed(String token) {
        if (blank(token)) return false;
        synchronized (LOCK) {
            Approval approval = read().get(token.trim());
            // A blank claimed id counts as unclaimed.
            return approval != null && !blank(approval.claimedByRequestId);
        }
    }

    private Map<String, Approval> read() {
        try {
            // With no stored key, getString returns null and Gson returns null for null input,
            // which becomes an empty map.
            Map<String, Approval> values = gson.fromJson(
                    preferences.getString(KEY, null), MAP_TYPE);
            return values == null ? new HashMap<>() : new HashMap<>(values);
        } catch (RuntimeException error) {
            throw new IllegalStateException(
                    "Terminal refund approval state could not be read", error);
        }
    }

    private void prune(Map<String, Approval> values) {
        long cutoff = System.currentTimeMillis() - RETENTION_MS;
        Iterator<Map.Entry<String, Approval>> iterator = values.entrySet().iterator();
        while (iterator.hasNext()) {
            Approval value = iterator.next().getValue();
            // Null entries are removed rather than failing, and expiry has no pending-transaction
            // exception.
            if (value == null || value.createdAt < cutoff) iterator.remove();
        }
    }

    private void save(Map<String, Approval> values) {
        // commit is synchronous, so a failed write throws instead of returning an unsaved token or
        // claim.
        if (!preferences.edit().putString(KEY, gson.toJson(values)).commit()) {
            throw new IllegalStateException("Terminal refund approval could not be saved");
        }
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static final class Approval {
        public String orderId;
        public long amountMinor, createdAt;
        public String transactionReference, terminalConfigurationId, claimedByRequestId;
        /**
         * True for a terminal decline kept as proof that the refund was refused.
         */
        public boolean declined;
        public String paymentMethodId, originalTransactionId, safeMetaJson;
    }
}
