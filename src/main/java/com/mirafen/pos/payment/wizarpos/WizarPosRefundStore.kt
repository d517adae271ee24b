/*
 * Keeps WizarPos terminal refund attempts on disk as one JSON map from attempt id to attempt,
 * stored in private shared preferences. Every public method takes the shared lock, reads the whole
 * map, changes it and writes it back with a synchronous commit, so concurrent calls cannot lose
 * each other's writes. begin admits a new attempt only when no unresolved one exists for its order
 * or terminal. The mark and attach methods move an attempt between states through update. clear
 * and complete remove finished attempts.
 */
package com.mirafen.pos.payment.wizarpos

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal class WizarPosRefundStore(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Returns the most recently updated attempt of the order. DECLINED counts here, so a declined
     * refund is still reported until it is cleared.
     */
    fun pendingForOrder(orderId: String): WizarPosRefundAttempt? = synchronized(LOCK) {
        read().values.filter { it.orderId == orderId && it.state in PENDING_STATES }
            .maxByOrNull { it.updatedAt }
    }

    /**
     * If several blocking attempts match, the oldest by createdAt is returned.
     */
    fun blockingForTerminal(terminalId: String): WizarPosRefundAttempt? = synchronized(LOCK) {
        read().values.filter { it.terminalConfigurationId == terminalId && it.state in BLOCKING_STATES }
            .minByOrNull { it.createdAt }
    }

    fun begin(attempt: WizarPosRefundAttempt) = synchronized(LOCK) {
        require(
            attempt.id.isNotBlank() &&
                attempt.transIndexCode.isNotBlank() &&
                attempt.orderId.isNotBlank() &&
                attempt.amountMinor > 0
        ) { "Terminal refund identity is incomplete" }
        // Reusing the id of a stored non-blocking attempt, such as a DECLINED one, passes the
        // check below and overwrites that attempt.
        val all = read()
        // Only one unresolved refund per order and per terminal at a time.
        require(
            all.values.none {
                it.state in BLOCKING_STATES &&
                    (it.orderId == attempt.orderId ||
                        it.terminalConfigurationId == attempt.terminalConfigurationId)
            }
        ) { "A terminal refund still needs to be resolved" }
        all[attempt.id] = attempt
        save(all)
    }

    fun markSent(id: String): WizarPosRefundAttempt =
        update(id) { it.copy(state = "SENT", updatedAt = System.currentTimeMillis()) }

    fun markUnknown(id: String): WizarPosRefundAttempt =
        update(id) { it.copy(state = "UNKNOWN", updatedAt = System.currentTimeMillis()) }

    fun markApproved(
        id: String,
        result: WizarPosSocketClient.PurchaseResult,
        approvalToken: String
    ): WizarPosRefundAttempt = update(id) {
        // This check runs inside update before anything is saved, so a failure leaves the stored
        // attempt unchanged.
        require(result.approved && result.transactionReference.isNotBlank() && approvalToken.isNotBlank()) {
            "Approved refund result is incomplete"
        }
        it.copy(
            state = "APPROVED",
            transactionReference = result.transactionReference,
            responseCode = result.responseCode,
            responseDescription = result.responseDescription,
            approvalToken = approvalToken,
            updatedAt = System.currentTimeMillis()
        )
    }

    fun markDeclined(
        id: String,
        result: WizarPosSocketClient.PurchaseResult,
        token: String
    ): WizarPosRefundAttempt = update(id) {
        // Without a message, a failure throws IllegalArgumentException with Kotlin's default text.
        require(!result.approved && !result.pending && token.isNotBlank())
        it.copy(
            state = "DECLINED",
            responseCode = result.responseCode,
            responseDescription = result.responseDescription,
            approvalToken = token,
            updatedAt = System.currentTimeMillis()
        )
    }

    fun attachApprovalToken(
        id: String,
        approvalToken: String
    ): WizarPosRefundAttempt = update(id) {
        // The approval token can only be added to an attempt that is already APPROVED and has a
        // transaction reference.
        require(
            it.state == "APPROVED" &&
                !it.transactionReference.isNullOrBlank() &&
                approvalToken.isNotBlank()
        ) { "Approved refund result is incomplete" }
        it.copy(approvalToken = approvalToken, updatedAt = System.currentTimeMillis())
    }

    fun clear(id: String): Boolean = synchronized(LOCK) {
        val all = read()
        val removed = all.remove(id) != null
        if (removed) save(all)
        removed
    }

    fun complete(orderId: String, transactionReference: String?): Boolean = synchronized(LOCK) {
        val all = read()
        // A blank reference removes every attempt of the order.
        val ids = all.values.filter {
            // With reference "A", an order holding attempts with references "A" and null loses
            // only the first one.
            it.orderId == orderId && (transactionReference.isNullOrBlank() || it.transactionReference == transactionReference)
        }.map { it.id }
        ids.forEach(all::remove)
        if (ids.isNotEmpty()) save(all)
        ids.isNotEmpty()
    }

    private fun update(
        id: String,
        transform: (WizarPosRefundAttempt) -> WizarPosRefundAttempt
    ): WizarPosRefundAttempt = synchronized(LOCK) {
        val all = read()
        // A missing id throws IllegalStateException, which is what the mark methods raise for a
        // cleared attempt.
        val current = all[id] ?: error("Terminal refund is no longer available")
        val next = transform(current)
        all[id] = next
        save(all)
        next
    }

    private fun read(): MutableMap<String, WizarPosRefundAttempt> {
        // When nothing has been stored yet, the store starts empty.
        val value = preferences.getString(KEY_ATTEMPTS, null) ?: return mutableMapOf()
        // Stored JSON that decodes to null gives an empty map. Gson parse failures become
        // IllegalStateException, so callers never act on partly read state.
        return try { gson.fromJson<Map<String, WizarPosRefundAttempt>>(value, MAP_TYPE)?.toMutableMap() ?: mutableMapOf() }
        catch (error: RuntimeException) { throw IllegalStateException("Terminal refund state could not be read", error) }
    }

    private fun save(values: Map<String, WizarPosRefundAttempt>) {
        // commit() writes synchronously and returns false on failure. That lets a lost write throw
        // here instead of failing silently.
        check(preferences.edit().putString(KEY_ATTEMPTS, gson.toJson(values)).commit()) {
            "Terminal refund state could not be saved"
        }
    }

    private companion object {
        private const val PREFS_NAME = "POS_PAYMENT_TERMINALS"
        private const val KEY_ATTEMPTS = "wizarpos_refund_attempts_v1"
        /**
         * The lock lives in the companion, so every instance in the process shares it.
         */
        private val LOCK = Any()
        private val PENDING_STATES = setOf("PREPARED", "SENT", "UNKNOWN", "APPROVED", "DECLINED")
        /**
         * DECLINED is pending but not blocking, so a declined refund does not prevent a new
         * attempt.
         */
        private val BLOCKING_STATES = PENDING_STATES - "DECLINED"
        /**
         * The TypeToken keeps the generic map type, which erasure would otherwise hide from Gson.
         */
        private val MAP_TYPE = object : TypeToken<Map<String, WizarPosRefundAttempt>>() {}.type
    }
}
