/*
 * Holds one stored refund reversal for a terminal payment, starting in PREPARED, and turns its
 * fields into the socket client's refund command.
 */
package com.mirafen.pos.payment.wizarpos

data class WizarPosReversalAttempt(
        val id: String,
        val trace: String,
        val orderId: String,
        val paymentId: String,
        val refundSessionId: String?,
        val terminalId: String,
        val originalReference: String,
        val scheme: String,
        val amountMinor: Long,
        val currency: String,
        val state: String = "PREPARED",
        val resultReference: String? = null,
        val updatedAt: Long = System.currentTimeMillis()
) {
    /**
     * Trace becomes the transaction index code, originalReference names the transaction being
     * refunded, and currency is passed through unchanged as the numeric code.
     */
    fun command() =
            WizarPosSocketClient.RefundCommand(
                    amountMinor = amountMinor,
                    currencyNumeric = currency,
                    transIndexCode = trace,
                    originalTransactionId = originalReference,
                    transScheme = scheme
            )
}
