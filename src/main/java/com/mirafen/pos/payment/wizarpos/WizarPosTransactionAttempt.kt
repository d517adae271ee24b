/*
 * Holds one immutable record of a payment attempt, with amounts in minor currency units, a state
 * string that starts as PREPARED and approval fields left null until set, so a change means
 * building a new copy.
 */
package com.mirafen.pos.payment.wizarpos

data class WizarPosTransactionAttempt(
    val id: String,
    val transIndexCode: String,
    val orderId: String,
    val terminalConfigurationId: String,
    val amountMinor: Long,
    val currencyNumeric: String,
    val paymentMethodId: String,
    val paymentMethodName: String,
    val paymentType: String,
    val state: String = STATE_PREPARED,
    val approvalToken: String? = null,
    val approvedAmountMinor: Long? = null,
    val tipAmountMinor: Long = 0,
    val surchargeRate: String? = null,
    val originDeviceId: String? = null,
    val originLeaseId: String? = null,
    val orderRevision: Long? = null,
    val createdAt: Long,
    val updatedAt: Long,
) {
    /**
     * The state field is a plain String, so these constants are named values rather than a closed
     * set the type enforces.
     */
    companion object {
        const val STATE_PREPARED = "PREPARED"
        const val STATE_CLAIMED = "CLAIMED"
        const val STATE_SENT = "SENT"
        const val STATE_APPROVED = "APPROVED"
        const val STATE_UNKNOWN = "UNKNOWN"
        const val STATE_NOT_FOUND = "NOT_FOUND"
        const val STATE_ABANDONED = "ABANDONED"
        /**
         * The stored text differs from the constant's name, so compare against the constant, not
         * against "RETRYABLE".
         */
        const val STATE_RETRYABLE = "RETRYABLE_INCONCLUSIVE"
    }
}
