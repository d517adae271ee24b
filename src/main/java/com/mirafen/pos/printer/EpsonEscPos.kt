/*
 * Builds ESC/POS byte payloads for an Epson receipt printer: a test ticket, a cash drawer pulse
 * and a free-text document. Each public method first passes its profile string to
 * PrinterProfiles.requireSupported, then joins fixed command byte arrays with text encoded as
 * GB18030. Both ticket builders send the same six-command preamble, then CRLF-terminated text,
 * then either a partial cut or a six-line feed.
 */
package com.mirafen.pos.printer

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

object EpsonEscPos {
    /**
     * All printed text is encoded with this charset, so Chinese characters go out as multibyte
     * sequences.
     */
    private val chineseCharset: Charset = Charset.forName("GB18030")
    private val initialize = byteArrayOf(0x1B, 0x40)
    private val standardMode = byteArrayOf(0x1B, 0x53)
    private val selectPrinter = byteArrayOf(0x1B, 0x3D, 0x01)
    private val selectBlack = byteArrayOf(0x1B, 0x72, 0x00)
    private val selectChina = byteArrayOf(0x1B, 0x52, 0x0F)
    private val selectMultibyteCharacterMode = byteArrayOf(0x1C, 0x26)

    /** Printable columns per line on the EPSON_TM_U220II profile. */
    const val TEXT_COLUMNS = 34

    private val partialCut = byteArrayOf(0x1D, 0x56, 0x42, 0x00)

    /** ESC d 6: feed six lines. */
    private val feedSixLines = byteArrayOf(0x1B, 0x64, 0x06)

    /** ESC p 0 t1 t2: cash drawer kick pulse. */
    private val drawerKick = byteArrayOf(
        0x1B,
        0x70,
        0x00,
        0x32,
        0xFA.toByte(),
    )

    fun testTicket(
        displayName: String,
        address: String,
        printedAt: String,
        cutPaper: Boolean,
        profile: String = "EPSON_TM_U220II",
    ): ByteArray {
        // Closing a ByteArrayOutputStream has no effect, so use only scopes the builder, and
        // toByteArray is the lambda's result.
        return ByteArrayOutputStream().use { output ->
            val selectedProfile = PrinterProfiles.requireSupported(profile)
            // The preamble order here matches document exactly, so the two should change together.
            output.write(initialize)
            output.write(standardMode)
            output.write(selectPrinter)
            output.write(selectBlack)
            output.write(selectChina)
            output.write(selectMultibyteCharacterMode)
            output.write(textLine("Android POS Printer Test"))
            output.write(textLine("Printer: ${displayName.safeText()}"))
            output.write(textLine("Profile: ${selectedProfile.manufacturer} ${selectedProfile.model}"))
            output.write(textLine("Address: ${address.safeText()}"))
            output.write(textLine("Time: ${printedAt.safeText()}"))
            output.write(textLine("Network printing successful"))
            output.write(textLine("Chinese: \u4E2D\u6587\u6253\u5370\u6D4B\u8BD5"))
            // The extra CRLF leaves a blank line before the cut or feed.
            output.write(byteArrayOf(0x0D, 0x0A))
            output.write(if (cutPaper) partialCut else feedSixLines)
            output.toByteArray()
        }
    }

    fun drawerPulse(profile: String = "EPSON_TM_U220II"): ByteArray {
        PrinterProfiles.requireSupported(profile)
        // Only the initialize and printer-select commands precede the kick, with no text mode or
        // charset sent.
        return initialize + selectPrinter + drawerKick
    }

    fun document(
        text: String,
        cutPaper: Boolean,
        profile: String = "EPSON_TM_U220II",
    ): ByteArray {
        return ByteArrayOutputStream().use { output ->
            PrinterProfiles.requireSupported(profile)
            output.write(initialize)
            output.write(standardMode)
            output.write(selectPrinter)
            output.write(selectBlack)
            output.write(selectChina)
            output.write(selectMultibyteCharacterMode)
            // Line endings are normalized to CRLF; on the 34-column profile, over-long
            // dash rules are shortened to the paper width.
            val printableText = text.replace("\r\n", "\n").replace('\r', '\n').lineSequence().joinToString("\r\n") { sourceLine ->
                val line = sourceLine.safeText()
                // The check compares the raw profile string, so only the default profile shortens
                // rules: 40 dashes become 34, while 40 dashes followed by a space stay unchanged.
                if (profile == "EPSON_TM_U220II" && line.length > TEXT_COLUMNS && line.all { it == '-' }) {
                    "-".repeat(TEXT_COLUMNS)
                } else {
                    line
                }
            } + "\r\n"
            // Empty text still yields one CRLF, because an empty string has one line.
            output.write(printableText.toByteArray(chineseCharset))
            output.write(if (cutPaper) partialCut else feedSixLines)
            output.toByteArray()
        }
    }

    private fun textLine(value: String): ByteArray =
        value.plus("\r\n").toByteArray(chineseCharset)

    private fun String.safeText(): String {
        // Runs of CR, LF and tab become one space, and other control characters are dropped: "a",
        // CRLF, tab, "b" gives "a b". At most 64 UTF-16 chars are then kept.
        val withoutControls = replace(Regex("[\\r\\n\\t]+"), " ")
            .filterNot(Char::isISOControl)
        return withoutControls.take(64)
    }
}
