/*
 * Checks that a terminal purchase result is a confirmed approval for the stored attempt and
 * terminal, then records it in the gateway approval store and returns the string that store's
 * register call gives back. The checks run in order: approval state, then transaction index and
 * terminal identity, then amount, then currency. Only after all of them pass is the metadata JSON
 * built from the result fields and the POS merchant-copy setting. The amounts, attempt fields and
 * that JSON are then copied into an Approval record.
 */
package com.mirafen.pos.payment.wizarpos

import android.content.Context
import com.google.gson.JsonObject
import com.mirafen.pos.BoxApp.BoxAppDatabase

class WizarPosPurchaseApprovalRegistrar(context: Context) {
    private val approvals = WizarPosGatewayApprovalStore(context.applicationContext)
    private val database = BoxAppDatabase.getInstance(context.applicationContext)

    fun register(
        attempt: WizarPosTransactionAttempt,
        terminal: WizarPosTerminalConfiguration,
        result: WizarPosSocketClient.PurchaseResult
    ): String {
        // A result flagged pending or cancelled is rejected even when approved is true; require
        // throws IllegalArgumentException with the given message.
        require(result.approved && !result.pending && !result.cancelled) {
            "A confirmed terminal approval is required"
        }
        require(result.transIndexCode == attempt.transIndexCode) { "Approval does not match the purchase" }
        require(terminal.id == attempt.terminalConfigurationId) { "Approval does not match the terminal" }
        // addExact throws ArithmeticException on Long overflow instead of wrapping; for example,
        // an attempt of 1000 plus a tip of 150 expects 1150.
        val expectedAmountMinor = Math.addExact(attempt.amountMinor, result.tipAmountMinor)
        // The terminal's reported total must equal sale plus tip exactly, so a null response
        // amount or a negative tip rejects the approval.
        require(
            result.tipAmountMinor >= 0L &&
                result.responseAmountMinor != null &&
                result.responseAmountMinor == expectedAmountMinor
        ) { "Approval amount is inconsistent" }
        // A response without a currency is accepted; only a present currency that differs from the
        // attempt's fails.
        result.responseCurrencyNumeric?.let { response ->
            require(response == attempt.currencyNumeric) { "Approval currency is inconsistent" }
        }
        val safeMetadata = JsonObject().apply {
            addProperty("gateway_provider", "MiraFen")
            addProperty("gateway_driver", "WIZARPOS_PAYWIZARD_SOCKET")
            addProperty("terminal_configuration_id", terminal.id)
            addProperty("terminal_name", terminal.displayName)
            addProperty("trans_index_code", result.transIndexCode)
            // When no settings row exists the result is null, so the flag below becomes false; it
            // is true only when printMerchantCopy equals 1.
            val posSettings = database.syncDataDao().getPosSettings()
            addProperty("merchant_copy_originally_enabled", posSettings?.printMerchantCopy == 1)
            // Optional result fields are written only when non-null, so a missing key means the
            // terminal returned no value for it.
            result.responseCode?.let { addProperty("response_code", it) }
            result.responseDescription?.let { addProperty("response_description", it) }
            result.transactionId?.let { addProperty("transaction_id", it) }
            result.rrn?.let { addProperty("rrn", it) }
            result.approvalCode?.let { addProperty("approval_code", it) }
            result.cardBrand?.let { addProperty("card_brand", it) }
            result.cardLastFour?.let { addProperty("card_last_four", it) }
            result.entryMode?.let { addProperty("entry_mode", it) }
            result.terminalId?.let { addProperty("terminal_id", it) }
            result.merchantId?.let { addProperty("merchant_id", it) }
            result.merchantName?.let { addProperty("merchant_name", it) }
            result.merchantAddress?.let { addProperty("merchant_address", it) }
            result.traceNumber?.let { addProperty("trace_number", it) }
            result.invoiceNumber?.let { addProperty("invoice_number", it) }
            result.transactionDate?.let { addProperty("transaction_date", it) }
            result.transactionTime?.let { addProperty("transaction_time", it) }
        }
        return approvals.register(
            WizarPosGatewayApprovalStore.Approval().apply {
                // The stored amount includes the tip, with the tip also kept separately.
                amountMinor = expectedAmountMinor
                tipAmountMinor = result.tipAmountMinor
                paymentMethodId = attempt.paymentMethodId
                paymentType = attempt.paymentType
                surchargeRate = attempt.surchargeRate
                orderId = attempt.orderId
                terminalConfigurationId = terminal.id
                transactionReference = result.transactionReference
                safeMetaJson = safeMetadata.toString()
            }
        )
    }
}
