/*
 * Builds cash-in and cash-out slips and sends them over raw TCP sockets to the printers routed to
 * the movement's device, optionally pulsing a cash drawer first. Printer lists come from the
 * active PrinterSetupStore configuration, narrowed by DevicePrinterRouting for movement.deviceId.
 * slip builds a PrintDocument, printSlip encodes it per printer with StyledPrintEncoder, and send
 * opens a fresh socket per attempt. Failures are logged to DiagnosticLog, not thrown.
 */
package com.mirafen.pos.printer

import android.content.Context
import com.mirafen.pos.cash.CashMovementEntity
import com.mirafen.pos.diagnostics.DiagnosticLog
import java.net.InetSocketAddress
import java.net.Socket
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Prints cash movement slips and opens the device's cash drawer. */
object CashMovementPrinting {
    /**
     * Bounds only the TCP connect; no read or write timeout is set on the socket.
     */
    private const val CONNECT_TIMEOUT_MS = 3_000
    /**
     * The pattern has no zone field; slip applies the zone before formatting.
     */
    private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /** Pulses the drawer with the lowest priority value, then prints the slip. */
    @JvmStatic
    fun openDrawerAndPrintSlip(context: Context, movement: CashMovementEntity, storeName: String?, timeZone: String?) {
        // minByOrNull keeps the first drawer among equal priorities and returns null for an empty
        // list, which skips the pulse.
        val drawer = DevicePrinterRouting.drawersForDevice(
            PrinterSetupStore(context).getActive(),
            movement.deviceId,
        ).minByOrNull { it.priority }
        // A drawer failure is only logged; the slip still prints, and printSlip's Boolean result
        // is discarded.
        if (drawer != null) runCatching {
            send(drawer, AndroidPrinterEscPos.drawerPulse(drawer.profile))
        }.onFailure {
            DiagnosticLog.event("CASH_DRAWER_FAILED", "PRINTER", "CashMovementPrinting", it)
        }
        printSlip(context, movement, storeName, timeZone, reprint = false)
    }

    /** Tries primary receipt printers before backups, by priority; returns true on the first successful print. */
    @JvmStatic
    fun printSlip(context: Context, movement: CashMovementEntity, storeName: String?, timeZone: String?, reprint: Boolean): Boolean {
        // Primaries sort before backups because true ranks first under compareByDescending, then
        // lower priority first: a backup at priority 1 is tried after a primary at priority 5. The
        // label profile is excluded since this path always uses StyledPrintEncoder.
        val printers = DevicePrinterRouting.forDevice(
            PrinterSetupStore(context).getActive(),
            movement.deviceId,
            "RECEIPT",
        ).filter {
            (it.roles.contains("RECEIPT") || it.backupRoles.contains("RECEIPT")) &&
                it.profile != "ECLINE_EC_3150D"
        }
            .sortedWith(
                compareByDescending<PrinterConfiguration> { it.roles.contains("RECEIPT") }
                    .thenBy { it.priority },
            )
        for (printer in printers) {
            // The slip is rebuilt and encoded for each printer, and runCatching catches encoding
            // and network errors alike, so one bad printer moves on to the next.
            val result = runCatching {
                send(printer, StyledPrintEncoder.encode(slip(movement, storeName, timeZone, reprint), printer.cutPaper, printer.profile))
            }
            if (result.isSuccess) return true
            DiagnosticLog.event("CASH_SLIP_FAILED", "PRINTER", "CashMovementPrinting", result.exceptionOrNull())
        }
        // Reached when no printer matched or every attempt failed.
        return false
    }

    internal fun slip(movement: CashMovementEntity, storeName: String?, timeZone: String?, reprint: Boolean = false): PrintDocument {
        val b = PrintBuilder()
        if (reprint) b.text("REPRINT", size = 14, bold = true, center = true)
        // A null or unknown zone id throws inside runCatching, which falls back to the system
        // default zone.
        val zone = runCatching { ZoneId.of(timeZone) }.getOrDefault(ZoneId.systemDefault())
        // occurredAt must parse as an ISO-8601 instant; otherwise the raw string is printed
        // unchanged.
        val time = runCatching { TIME.format(Instant.parse(movement.occurredAt).atZone(zone)) }.getOrDefault(movement.occurredAt)
        if (!storeName.isNullOrBlank()) b.text(storeName, size = 14, bold = true, center = true, fontScale = 1.25f)
        b.text(
            if (movement.type == "CASH_IN") "CASH IN" else "CASH OUT",
            size = 18,
            bold = true,
            center = true,
            topMargin = 4,
            bottomMargin = 4,
        )
        b.rule()
        b.text("Amount", "${movement.currencyCode} ${movement.amount}", size = 14, bold = true)
        b.text("Reason", movement.reason)
        b.text("Staff", movement.staffName)
        b.text("Terminal", movement.stationNumber)
        b.text("Time", time)
        b.rule()
        b.text("Signature: ____________________", topMargin = 10, bottomMargin = 10)
        return b.build()
    }

    private fun send(printer: PrinterConfiguration, payload: ByteArray) {
        // use closes the output stream and then the socket, even when connect or write throws.
        Socket().use { socket ->
            socket.connect(InetSocketAddress(printer.host, printer.port), CONNECT_TIMEOUT_MS)
            socket.getOutputStream().use { output -> PrinterNetworkWriter.write(output, payload, printer.profile) }
        }
    }
}
