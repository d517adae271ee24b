/*
 * Maps terminal purchase responses and failures to screen outcomes. Approval takes precedence over
 * cancellation, a failure before sending means the terminal is unavailable, and a sent request
 * that did not time out is shown as declined.
 */
package com.mirafen.pos.payment.wizarpos

object WizarPosPurchaseDisplayOutcome {
    enum class Outcome { APPROVED, DECLINED, TIMEOUT, CANCELLED, TERMINAL_UNAVAILABLE }

    fun fromResponse(approved: Boolean, cancelled: Boolean): Outcome {
        return when {
            approved -> Outcome.APPROVED
            cancelled -> Outcome.CANCELLED
            else -> Outcome.DECLINED
        }
    }

    fun fromFailure(requestSent: Boolean, timedOut: Boolean): Outcome {
        return when {
            !requestSent -> Outcome.TERMINAL_UNAVAILABLE
            timedOut -> Outcome.TIMEOUT
            else -> Outcome.DECLINED
        }
    }
}
