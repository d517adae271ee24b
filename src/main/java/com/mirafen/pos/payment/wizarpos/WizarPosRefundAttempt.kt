/*
 * Holds the persisted state of one refund attempt and builds the socket refund command from it.
 */
package com.mirafen.pos.payment.wizarpos

data class WizarPosRefundAttempt(
    val id: String,
    val transIndexCode: String,
    val orderId: String,
    val terminalConfigurationId: String,
    val amountMinor: Long,
    val currencyNumeric: String,
    val paymentMethodId: String,
    val originalTransactionId: String?,
    val originalTransIndexCode: String? = null,
    val originalRrn: String? = null,
    val originalInvoiceNumber: String? = null,
    val originalTransactionDate: String? = null,
    val originalTransactionTime: String? = null,
    val state: String = STATE_PREPARED,
    val transactionReference: String? = null,
    val responseCode: String? = null,
    val responseDescription: String? = null,
    val approvalToken: String? = null,
    val createdAt: Long,
    val updatedAt: Long,
    val transScheme: String? = null
) {
    /**
     * Copies only the amount, currency, index code, original-transaction references and scheme
     * into the command; state, response fields, token and timestamps are left out.
     */
    fun command(): WizarPosSocketClient.RefundCommand = WizarPosSocketClient.RefundCommand(
        amountMinor = amountMinor,
        currencyNumeric = currencyNumeric,
        transIndexCode = transIndexCode,
        originalTransactionId = originalTransactionId,
        originalTransIndexCode = originalTransIndexCode,
        originalRrn = originalRrn,
        originalInvoiceNumber = originalInvoiceNumber,
        originalTransactionDate = originalTransactionDate,
        originalTransactionTime = originalTransactionTime,
        transScheme = transScheme
    )

    /**
     * State strings for the state field; a new attempt defaults to PREPARED.
     */
    companion object {
        const val STATE_PREPARED = "PREPARED"
        const val STATE_SENT = "SENT"
        const val STATE_APPROVED = "APPROVED"
        const val STATE_DECLINED = "DECLINED"
        const val STATE_UNKNOWN = "UNKNOWN"
    }
}
