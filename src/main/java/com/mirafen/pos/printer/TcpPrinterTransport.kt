package com.mirafen.pos.printer

import com.mirafen.pos.diagnostics.DiagnosticLog
import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.Timer
import kotlin.concurrent.timerTask

/**
 * Raw TCP delivery, one connection per payload: connect, write, close. Nothing is read back.
 * A failure before the first write is DEFINITELY_NOT_SENT, so PrinterFailover may try a backup;
 * once writing has begun it is POSSIBLY_SENT.
 */
class TcpPrinterTransport : PrinterTransport {
    override fun send(configuration: PrinterConfiguration, payload: ByteArray) {
        val host = configuration.host
        val port = configuration.port
        DiagnosticLog.printerTraffic(host, port, payload.size, "ATTEMPT")
        var writing = false
        try {
            PrinterProfiles.requireSupported(configuration.profile)
            Socket().use { socket ->
                socket.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
                socket.soTimeout = WRITE_TIMEOUT_MS
                writing = true
                PrinterNetworkWriter.write(socket.stallGuardedOutput(WRITE_TIMEOUT_MS), payload, configuration.profile)
            }
        } catch (error: Exception) {
            DiagnosticLog.printerTraffic(host, port, payload.size, if (writing) "FAILED_DELIVERY_UNCONFIRMED" else "FAILED_NOT_SENT")
            throw PrinterTransportException(
                if (writing) DeliveryCertainty.POSSIBLY_SENT else DeliveryCertainty.DEFINITELY_NOT_SENT,
                error.message ?: "Printer ${configuration.displayName} could not be reached",
                error,
            )
        }
        DiagnosticLog.printerTraffic(host, port, payload.size, "SOCKET_WRITE_COMPLETED")
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 3_000
        const val WRITE_TIMEOUT_MS = 3_000
    }
}

private val WRITE_WATCHDOG = Timer("printer-write-watchdog", true)

/**
 * soTimeout bounds reads only: a write that a stalled printer leaves blocked for timeoutMs closes
 * the socket, and the write then fails as a timeout.
 */
internal fun Socket.stallGuardedOutput(timeoutMs: Int): OutputStream = object : FilterOutputStream(getOutputStream()) {
    override fun write(b: ByteArray, off: Int, len: Int) {
        val stall = timerTask { this@stallGuardedOutput.close() }
        WRITE_WATCHDOG.schedule(stall, timeoutMs.toLong())
        try {
            out.write(b, off, len)
        } catch (error: IOException) {
            if (stall.cancel()) throw error
            throw SocketTimeoutException("The printer stopped accepting data")
        } finally {
            stall.cancel()
        }
    }
}
