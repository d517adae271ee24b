/*
 * Sends a print payload to an output stream, writing it in one call for most profiles and in
 * flushed 1,024-byte slices with pauses for the two ECLine profiles.
 */
package com.mirafen.pos.printer

import java.io.IOException
import java.io.OutputStream

internal object PrinterNetworkWriter {
    private const val ECLINE_CHUNK_BYTES = 1_024
    private const val ECLINE_CHUNK_DELAY_MS = 20L
    private const val ECLINE_FINAL_SETTLE_MS = 250L

    @Throws(IOException::class)
    fun write(
        output: OutputStream,
        payload: ByteArray,
        profile: String,
        pause: (Long) -> Unit = ::sleep
    ) {
        val definition = PrinterProfiles.requireSupported(profile)
        // An unknown profile id throws from requireSupported before any byte is written.
        if (definition.id != PrinterProfiles.ECLINE_EC_PM_E80345 &&
            definition.id != PrinterProfiles.ECLINE_EC_3150D
        ) {
            output.write(payload)
            output.flush()
            return
        }

        var offset = 0
        while (offset < payload.size) {
            // A 2,500-byte payload goes out as 1,024, 1,024 and 452 bytes, with a 20 ms pause
            // after each of the first two slices only.
            val length = minOf(ECLINE_CHUNK_BYTES, payload.size - offset)
            output.write(payload, offset, length)
            output.flush()
            offset += length
            if (offset < payload.size) pause(ECLINE_CHUNK_DELAY_MS)
        }
        // This runs even for an empty payload, so every ECLine write ends with a 250 ms wait.
        pause(ECLINE_FINAL_SETTLE_MS)
    }

    private fun sleep(milliseconds: Long) {
        try {
            Thread.sleep(milliseconds)
        } catch (e: InterruptedException) {
            // Restores the interrupt flag before turning the interruption into an IOException, so
            // callers handle one failure type.
            Thread.currentThread().interrupt()
            throw IOException("Printer transmission was interrupted", e)
        }
    }
}
