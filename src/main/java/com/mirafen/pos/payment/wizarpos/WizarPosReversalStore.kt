/*
 * Keeps terminal reversal attempts as one JSON map keyed by attempt id in private shared
 * preferences, so an interrupted refund can be found again. Callers begin an attempt, mark it
 * SENT, record APPROVED, DECLINED or UNKNOWN, then clear it. Each read-modify-write runs under one
 * class-wide lock, so store instances in one process do not overwrite each other.
 */
package com.mirafen.pos.payment.wizarpos

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class WizarPosReversalStore(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("POS_PAYMENT_TERMINALS", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Returns the stored attempt for the order in any state, or null.
     */
    fun pending(orderId: String): WizarPosReversalAttempt? = synchronized(LOCK) { read().values.firstOrNull { it.orderId == orderId } }

    fun begin(attempt: WizarPosReversalAttempt): WizarPosReversalAttempt = synchronized(LOCK) {
        require(
                attempt.state == "PREPARED" &&
                        attempt.id.isNotBlank() &&
                        attempt.trace.isNotBlank() &&
                        attempt.orderId.isNotBlank() &&
                        attempt.paymentId.isNotBlank() &&
                        attempt.terminalId.isNotBlank() &&
                        attempt.originalReference.isNotBlank() &&
                        attempt.amountMinor > 0 &&
                        attempt.scheme in setOf("Credit", "Debit")
        ) { "Reversal details are incomplete" }
        val all = read()
        // An order or terminal can hold only one attempt; another fails until the first is
        // cleared, whatever its state.
        require(all.values.none { it.orderId == attempt.orderId || it.terminalId == attempt.terminalId }) {
            "A terminal reversal still needs to be resolved"
        }
        all[attempt.id] = attempt
        save(all)
        attempt
    }

    fun sent(id: String): WizarPosReversalAttempt = transition(id, setOf("PREPARED"), "SENT")

    fun unknown(id: String): WizarPosReversalAttempt = transition(id, setOf("SENT", "UNKNOWN"), "UNKNOWN")

    fun approved(id: String, reference: String): WizarPosReversalAttempt =
            transition(id, setOf("SENT", "UNKNOWN"), "APPROVED", reference)

    fun declined(id: String): WizarPosReversalAttempt =
            transition(id, setOf("SENT", "UNKNOWN"), "DECLINED")

    private fun transition(
            id: String,
            allowed: Set<String>,
            state: String,
            reference: String? = null
    ): WizarPosReversalAttempt = synchronized(LOCK) {
        val all = read()
        val current = all[id] ?: throw IllegalStateException("Reversal attempt is unavailable")
        require(current.state in allowed) { "Reversal state changed" }
        if (state == "APPROVED") require(!reference.isNullOrBlank()) { "Reversal reference is required" }
        // Transitions other than approval pass no reference, so resultReference becomes null.
        current.copy(state = state, resultReference = reference, updatedAt = System.currentTimeMillis()).also {
            all[id] = it
            save(all)
        }
    }

    /**
     * Returns false when the id is absent; throws, keeping the record, if its current state is not
     * among the caller's allowed states.
     */
    fun clear(id: String, allowedStates: Set<String>): Boolean = synchronized(LOCK) {
        val all = read()
        val current = all[id] ?: return@synchronized false
        require(current.state in allowedStates) { "Resolve the terminal reversal before clearing it" }
        all.remove(id)
        save(all)
        true
    }

    private fun read(): MutableMap<String, WizarPosReversalAttempt> {
        val raw = prefs.getString(KEY, null) ?: return linkedMapOf()
        // Gson yields null for empty or null JSON, which is treated as corrupt state rather than
        // an empty map.
        return (gson.fromJson<Map<String, WizarPosReversalAttempt>>(raw, TYPE)
                ?: throw IllegalStateException("Terminal reversal state is invalid"))
                .toMutableMap()
    }

    private fun save(attempts: Map<String, WizarPosReversalAttempt>) {
        // commit writes synchronously and reports failure, so a lost write throws instead of
        // leaving stale state.
        check(prefs.edit().putString(KEY, gson.toJson(attempts)).commit()) {
            "Terminal reversal could not be saved"
        }
    }

    companion object {
        /**
         * Shared by all instances because they all use the same preferences file and key.
         */
        private val LOCK = Any()
        private const val KEY = "wizarpos_reversal_attempts_v1"
        private val TYPE = object : TypeToken<Map<String, WizarPosReversalAttempt>>() {}.type
    }
}
