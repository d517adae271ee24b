/*
 * All selection, ordering and sending happens in deliver. Each failure message is collected for
 * the final error, and only a possibly-sent failure ends the loop early.
 */
package com.mirafen.pos.printer

import java.util.Locale

/**
 * Delivers a job for a role to the printers assigned to it, trying primary
 * assignments before backups (then lowest priority value, name breaking ties),
 * and stepping to the next printer only when the current one failed without
 * possibly having printed.
 */
object PrinterFailover {
    @Throws(DeliveryUncertainException::class)
    fun deliver(
        printers: List<PrinterConfiguration>,
        role: String,
        payload: (PrinterConfiguration, String?) -> ByteArray?,
        transport: PrinterTransport,
    ): Boolean {
        // Priorities below 1 sort as 1, so 0 ties with 1, and a primary at priority 3 still
        // precedes a backup at priority 1.
        val eligible = printers
            .filter { role in it.roles || role in it.backupRoles }
            .sortedWith(
                compareByDescending<PrinterConfiguration> { role in it.roles }
                    .thenBy { it.priority.coerceAtLeast(1) }
                    .thenBy { it.displayName.lowercase(Locale.US) },
            )
        if (eligible.isEmpty()) {
            if (printers.any { role in it.roles || role in it.backupRoles }) {
                error("The ${role.lowercase()} printer assignment is not identity-safe. Confirm its MAC address and stable IP in Hardware Setup.")
            }
            error("No configured printer is assigned to ${role.lowercase()} jobs")
        }

        val primary = eligible.first()
        val errors = mutableListOf<String>()
        eligible.forEachIndexed { index, printer ->
            val notice = if (index == 0) null else "${primary.displayName} was unreachable"
            try {
                // A null payload returns false without trying the remaining printers.
                val bytes = payload(printer, notice) ?: return false
                transport.send(printer, bytes)
                return true
            } catch (error: PrinterTransportException) {
                // A blank message falls back to the exception class name.
                val message = error.message?.trim()?.takeIf { it.isNotEmpty() } ?: error.javaClass.simpleName
                val failure = "${printer.displayName}: ${message.take(500)}"
                if (error.certainty == DeliveryCertainty.POSSIBLY_SENT) {
                    throw DeliveryUncertainException(
                        "$failure. The ticket may have printed; automatic failover was stopped to avoid a duplicate.",
                        error,
                    )
                }
                errors += failure
            }
        }
        // Reached when no eligible printer succeeded and none reported POSSIBLY_SENT.
        error("No ${role.lowercase()} printer could be reached. ${errors.joinToString("; ")}")
    }
}
