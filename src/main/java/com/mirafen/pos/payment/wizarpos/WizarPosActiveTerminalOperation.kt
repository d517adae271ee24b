/*
 * Holds two process-wide atomic slots: the socket client currently in use, and an optional owner
 * record that ties a preparation, order, device, terminal and lease to a client.
 */
package com.mirafen.pos.payment.wizarpos

import java.util.concurrent.atomic.AtomicReference

object WizarPosActiveTerminalOperation {
    data class RemoteOwner(
        val preparationId: String,
        val orderId: String,
        val deviceId: String,
        val terminalId: String,
        val leaseId: String,
        val client: WizarPosSocketClient
    )

    val client: AtomicReference<WizarPosSocketClient?> = AtomicReference(null)
    val remoteOwner: AtomicReference<RemoteOwner?> = AtomicReference(null)
}
