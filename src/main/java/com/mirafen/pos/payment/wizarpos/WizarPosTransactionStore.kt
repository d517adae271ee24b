/*
 * Keeps WizarPOS terminal purchase attempts as one JSON map in private shared preferences, keyed
 * by attempt ID, and moves each attempt through named states. Every public method takes the
 * companion lock, reads the whole map, changes it and writes it back with a synchronous commit, so
 * calls from any instance in the process do not interleave. An attempt enters through begin or
 * prepare, may be claimed, is marked sent, and then becomes unknown, not found, retryable or
 * approved. complete, clear and clearPrepared retire it. Pending attempts block conflicting new
 * ones, and prune drops only settled attempts older than thirty days.
 */
package com.mirafen.pos.payment.wizarpos

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class WizarPosTransactionStore(context: Context) {

    /**
     * Taking the application context means the store does not hold on to a shorter-lived context
     * that was passed in.
     */
    private val preferences = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Does not prune, so this can still return a settled attempt past retention until another call
     * prunes and saves.
     */
    fun findById(id: String): WizarPosTransactionAttempt? = synchronized(LOCK) {
        read()[id]
    }

    fun pendingForOrder(orderId: String): WizarPosTransactionAttempt? = synchronized(LOCK) {
        val attempts = read()
        val sizeBeforePrune = attempts.size
        prune(attempts)
        // Writes only when pruning removed something, so a plain lookup does not rewrite
        // preferences.
        if (attempts.size != sizeBeforePrune) save(attempts)

        // Returns the pending attempt for the order with the latest updatedAt; among equal times,
        // maxByOrNull keeps the first in stored order.
        attempts.values
            .filter { it.orderId == orderId && it.state in PENDING_STATES }
            .maxByOrNull { it.updatedAt }
    }

    fun begin(attempt: WizarPosTransactionAttempt): WizarPosTransactionAttempt = synchronized(LOCK) {
        require(attempt.id.isNotBlank() && attempt.transIndexCode.isNotBlank()) {
            "Terminal transaction identity is required"
        }
        require(attempt.orderId.isNotBlank() && attempt.amountMinor > 0) {
            "Terminal order and amount are required"
        }

        val attempts = read()
        // Pruning before the duplicate check lets an ID be reused once its settled attempt has
        // expired; the save below persists the removal.
        prune(attempts)
        require(!attempts.containsKey(attempt.id)) { "Purchase attempt ID already exists" }
        // Any pending attempt blocks the new one if it shares either the order or the terminal
        // configuration. For example, with order A pending on T1, order B on T1 and order A on T2
        // are both rejected.
        require(attempts.values.all { existing ->
            existing.state !in PENDING_STATES ||
                (existing.orderId != attempt.orderId &&
                    existing.terminalConfigurationId != attempt.terminalConfigurationId)
        }) { "A terminal payment still needs to be resolved" }

        attempts[attempt.id] = attempt
        save(attempts)
        attempt
    }

    fun prepare(attempt: WizarPosTransactionAttempt): WizarPosTransactionAttempt = synchronized(LOCK) {
        require(
            attempt.id.isNotBlank() &&
                !attempt.originDeviceId.isNullOrBlank() &&
                attempt.orderId.isNotBlank() &&
                attempt.transIndexCode.isNotBlank() &&
                attempt.terminalConfigurationId.isNotBlank() &&
                attempt.amountMinor > 0 &&
                attempt.state == "PREPARED"
        ) { "Complete purchase preparation is required" }

        val attempts = read()
        prune(attempts)
        // A repeated prepare with identical details returns the stored attempt in whatever state
        // it is now, without saving. State is not part of the comparison.
        attempts[attempt.id]?.let { existing ->
            require(
                existing.originDeviceId == attempt.originDeviceId &&
                    existing.originLeaseId == attempt.originLeaseId &&
                    existing.orderId == attempt.orderId &&
                    existing.terminalConfigurationId == attempt.terminalConfigurationId &&
                    existing.amountMinor == attempt.amountMinor &&
                    existing.currencyNumeric == attempt.currencyNumeric &&
                    existing.paymentMethodId == attempt.paymentMethodId &&
                    existing.paymentType == attempt.paymentType &&
                    existing.surchargeRate == attempt.surchargeRate &&
                    existing.transIndexCode == attempt.transIndexCode
            ) { "Purchase preparation ID was reused with different details" }
            return@synchronized existing
        }
        // Same conflict rule as begin, except that a "DIRECT" lease only conflicts on the same
        // order, so it may share a terminal configuration with another pending attempt.
        require(attempts.values.all { existing ->
            existing.state !in PENDING_STATES ||
                (existing.orderId != attempt.orderId &&
                    (attempt.originLeaseId == "DIRECT" ||
                        existing.terminalConfigurationId != attempt.terminalConfigurationId))
        }) { "A terminal payment still needs to be resolved" }

        attempts[attempt.id] = attempt
        save(attempts)
        attempt
    }

    /**
     * A missing attempt raises IllegalStateException through error, while a mismatch raises
     * IllegalArgumentException through require. A second claim fails because the state is no
     * longer PREPARED.
     */
    fun claimPrepared(id: String, orderId: String, deviceId: String): WizarPosTransactionAttempt = synchronized(LOCK) {
        val attempts = read()
        val current = attempts[id] ?: error("Purchase preparation no longer exists")
        require(
            current.orderId == orderId &&
                current.originDeviceId == deviceId &&
                current.state == "PREPARED"
        ) { "Purchase preparation cannot be sent" }
        current.copy(
            state = "CLAIMED",
            updatedAt = System.currentTimeMillis()
        ).also { claimed ->
            attempts[id] = claimed
            save(attempts)
        }
    }

    /**
     * Unlike claimPrepared, this reports a missing or mismatched attempt as false instead of
     * throwing.
     */
    fun clearPrepared(id: String, orderId: String, deviceId: String): Boolean = synchronized(LOCK) {
        val attempts = read()
        val current = attempts[id] ?: return false
        if (
            current.orderId != orderId ||
            current.originDeviceId != deviceId ||
            current.state != "PREPARED"
        ) {
            return false
        }
        // The attempt is kept as ABANDONED, not removed, so begin still rejects its ID until
        // pruning removes it after retention.
        attempts[id] = current.copy(
            state = "ABANDONED",
            updatedAt = System.currentTimeMillis()
        )
        save(attempts)
        true
    }

    fun markSent(id: String): WizarPosTransactionAttempt = update(id) { current ->
        require(
            current.state == "PREPARED" ||
                current.state == "CLAIMED"
        ) { "Only a prepared purchase can be sent" }
        current.copy(state = "SENT", updatedAt = System.currentTimeMillis())
    }

    /**
     * UNKNOWN to UNKNOWN is allowed, so repeated failed lookups only refresh updatedAt.
     */
    fun markUnknown(id: String): WizarPosTransactionAttempt = update(id) { current ->
        require(
            current.state == "SENT" ||
                current.state == "UNKNOWN"
        ) { "Only a sent purchase can become unresolved" }
        current.copy(state = "UNKNOWN", updatedAt = System.currentTimeMillis())
    }

    fun markNotFound(id: String): WizarPosTransactionAttempt = update(id) { current ->
        require(
            current.state == "SENT" ||
                current.state == "UNKNOWN"
        ) { "Only a sent purchase can be resolved as not found" }
        current.copy(state = "NOT_FOUND", updatedAt = System.currentTimeMillis())
    }

    fun markRetryableInconclusive(id: String): WizarPosTransactionAttempt = update(id) { current ->
        require(
            current.state == "SENT" ||
                current.state == "UNKNOWN"
        ) { "Only a sent purchase can be resolved as retryable" }
        current.copy(
            state = "RETRYABLE_INCONCLUSIVE",
            updatedAt = System.currentTimeMillis()
        )
    }

    fun markApproved(
        id: String,
        approvalToken: String,
        approvedAmountMinor: Long,
        tipAmountMinor: Long
    ): WizarPosTransactionAttempt = update(id) { current ->
        require(approvalToken.isNotBlank()) { "Terminal approval token is required" }
        require(
            current.state == "SENT" ||
                current.state == "UNKNOWN"
        ) { "Only a sent purchase can be approved" }
        current.copy(
            state = "APPROVED",
            approvalToken = approvalToken,
            approvedAmountMinor = approvedAmountMinor,
            tipAmountMinor = tipAmountMinor,
            updatedAt = System.currentTimeMillis()
        )
    }

    /**
     * Works in any state, including pending ones. Attempts with no origin device are deleted, and
     * others become ABANDONED.
     */
    fun clear(id: String): Boolean = synchronized(LOCK) {
        val attempts = read()
        val current = attempts[id]
        val existed = current != null
        if (current != null) {
            if (current.originDeviceId == null) {
                attempts.remove(id)
            } else {
                attempts[id] = current.copy(
                    state = "ABANDONED",
                    updatedAt = System.currentTimeMillis()
                )
            }
        }
        if (existed) save(attempts)
        existed
    }

    fun complete(orderId: String, approvalToken: String?): Boolean = synchronized(LOCK) {
        // A null or blank token returns false without reading preferences, so no unapproved
        // attempt can be matched.
        if (approvalToken.isNullOrBlank()) return@synchronized false

        val attempts = read()
        val matching = attempts.values
            .filter { attempt ->
                attempt.orderId == orderId &&
                    attempt.state == "APPROVED" &&
                    attempt.approvalToken == approvalToken
            }
            .map { it.id }
        // IDs are collected before the loop, so the map is not changed while its values view is
        // being iterated.
        matching.forEach { id ->
            val current = attempts.getValue(id)
            if (current.originDeviceId == null) {
                attempts.remove(id)
            } else {
                attempts[id] = current.copy(
                    state = "ABANDONED",
                    updatedAt = System.currentTimeMillis()
                )
            }
        }
        if (matching.isNotEmpty()) save(attempts)
        matching.isNotEmpty()
    }

    /**
     * Shared read-modify-write for the mark methods. If transform fails its require, it throws
     * before anything is saved. No pruning happens here.
     */
    private fun update(
        id: String,
        transform: (WizarPosTransactionAttempt) -> WizarPosTransactionAttempt
    ): WizarPosTransactionAttempt = synchronized(LOCK) {
        val attempts = read()
        val current = attempts[id] ?: error("Terminal transaction is no longer available")
        transform(current).also { updated ->
            attempts[id] = updated
            save(attempts)
        }
    }

    private fun read(): MutableMap<String, WizarPosTransactionAttempt> {
        // An absent key means nothing is stored yet, so the result is an empty map.
        val payload = preferences.getString(KEY_ATTEMPTS, null) ?: return linkedMapOf()
        // A stored JSON null makes fromJson return null; the error raised then is itself a
        // RuntimeException, so it is wrapped below like malformed JSON.
        return try {
            gson.fromJson<Map<String, WizarPosTransactionAttempt>>(payload, MAP_TYPE)
                ?.let(::LinkedHashMap)
                ?: error("Terminal transaction state is invalid")
        } catch (error: RuntimeException) {
            throw IllegalStateException("Terminal transaction state could not be read", error)
        }
    }

    private fun prune(attempts: MutableMap<String, WizarPosTransactionAttempt>) {
        // RETENTION_MS is 2,592,000,000 ms (30 days). A NOT_FOUND attempt updated 31 days ago is
        // removed, but an APPROVED one of the same age stays because it is pending.
        val oldestAllowed = System.currentTimeMillis() - RETENTION_MS
        attempts.entries.removeAll { (_, attempt) ->
            attempt.state !in PENDING_STATES && attempt.updatedAt < oldestAllowed
        }
    }

    private fun save(attempts: MutableMap<String, WizarPosTransactionAttempt>) {
        // commit writes synchronously and returns false on failure. The exception then leaves the
        // previously stored map as the current state.
        if (!preferences.edit().putString(KEY_ATTEMPTS, gson.toJson(attempts)).commit()) {
            error("Terminal transaction state could not be saved")
        }
    }

    private companion object {
        const val PREFS_NAME = "POS_PAYMENT_TERMINALS"
        const val KEY_ATTEMPTS = "wizarpos_transaction_attempts_v1"
        const val RETENTION_MS = 30L * 24L * 60L * 60L * 1000L
        // Unresolved states: they block new attempts and are never pruned.
        val PENDING_STATES = setOf(
            "PREPARED",
            "CLAIMED",
            "SENT",
            "UNKNOWN",
            "APPROVED"
        )
        /**
         * Living in the companion object, this lock is shared by every store instance in the
         * process.
         */
        val LOCK: Any = Any()
        /**
         * The TypeToken keeps the generic value type, so Gson builds attempt objects rather than
         * generic maps.
         */
        val MAP_TYPE: Type = object : TypeToken<Map<String, WizarPosTransactionAttempt>>() {}.type
    }
}
