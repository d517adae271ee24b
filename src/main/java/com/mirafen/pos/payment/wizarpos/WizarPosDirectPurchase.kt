/*
 * Runs one blocking purchase through a WizarPosSocketClient and turns both a result and an
 * exception into an Outcome. The sent flag records whether the client's callback fired, so the
 * display can tell a failure before the request went out from one after it.
 */
package com.mirafen.pos.payment.wizarpos

import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicBoolean

class WizarPosDirectPurchase(
    private val client: WizarPosSocketClient = WizarPosSocketClient(timeoutMs = 175_000)
) {
    data class Outcome(
        val display: WizarPosPurchaseDisplayOutcome.Outcome,
        val requestSent: Boolean,
        val result: WizarPosSocketClient.PurchaseResult? = null,
        val failure: Throwable? = null
    )

    fun run(
        host: String,
        port: Int,
        command: WizarPosSocketClient.PurchaseCommand,
        onRequestSent: () -> Unit
    ): Outcome {
        val sent = AtomicBoolean(false)
        return try {
            val result = client.purchase(host, port, command) {
                // The caller's callback runs before the flag is set, so if it throws, the request
                // counts as not sent.
                onRequestSent()
                sent.set(true)
            }
            Outcome(
                display = WizarPosPurchaseDisplayOutcome.fromResponse(
                    approved = result.approved,
                    cancelled = result.cancelled
                ),
                requestSent = sent.get(),
                result = result
            )
        } catch (error: Exception) {
            Outcome(
                display = WizarPosPurchaseDisplayOutcome.fromFailure(
                    requestSent = sent.get(),
                    timedOut = error is SocketTimeoutException
                ),
                requestSent = sent.get(),
                failure = error
            )
        }
    }

    /**
     * Delegates to the same client instance used by run, so it can act on a purchase that is in
     * progress.
     */
    fun cancel(): Boolean = client.cancelActivePurchase()
}
