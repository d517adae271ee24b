/*
 * Records a terminal approval against an existing purchase attempt. Under
 * TerminalPurchaseSafety.LOCK it checks that the attempt came from the calling device, matches the
 * transaction index code, and has a confirmed approval. An attempt that is already APPROVED is
 * only checked against the result. A SENT or UNKNOWN attempt gets a token from the registrar and
 * is then marked approved.
 */
package com.mirafen.pos.payment.wizarpos

import android.content.Context
import com.mirafen.pos.order.TerminalPurchaseSafety

class WizarPosDirectApprovalHandoff(context: Context) {
    private val app = context.applicationContext
    private val attempts = WizarPosTransactionStore(app)
    private val terminals = WizarPosTerminalStore(app)
    private val registrar = WizarPosPurchaseApprovalRegistrar(app)

    fun register(
        attemptId: String,
        deviceId: String,
        result: WizarPosSocketClient.PurchaseResult
    ): WizarPosTransactionAttempt = synchronized(TerminalPurchaseSafety.LOCK) {
        var attempt = attempts.findById(attemptId)
            ?: throw IllegalArgumentException("Purchase attempt was not found")
        require(deviceId.isNotBlank() && attempt.originDeviceId == deviceId) {
            "Purchase belongs to another POS"
        }
        require(attempt.transIndexCode == result.transIndexCode) {
            "Approval does not match the purchase"
        }
        require(result.approved && !result.cancelled && !result.pending) {
            "A confirmed approval is required"
        }
        // A repeated handoff returns the stored attempt without registering again, as long as the
        // token and amounts agree.
        if (attempt.state == "APPROVED") {
            require(attempt.approvalToken?.isNotBlank() == true &&
                attempt.approvedAmountMinor == result.responseAmountMinor &&
                attempt.tipAmountMinor == result.tipAmountMinor) {
                "Approval does not match the recorded purchase"
            }
        } else {
            require(attempt.state == "SENT" || attempt.state == "UNKNOWN") {
                "Purchase was not sent"
            }
            val configuration = terminals.all.firstOrNull { it.id == attempt.terminalConfigurationId }
                ?: throw IllegalStateException("Payment terminal was not found")
            val token = registrar.register(attempt, configuration, result)
            attempt = attempts.markApproved(
                id = attempt.id,
                approvalToken = token,
                approvedAmountMinor = Math.addExact(attempt.amountMinor, result.tipAmountMinor),
                tipAmountMinor = result.tipAmountMinor
            )
        }
        attempt
    }
}
