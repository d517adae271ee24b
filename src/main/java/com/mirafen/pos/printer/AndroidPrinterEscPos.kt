/*
 * Turns print jobs into printer bytes by routing on the profile string. The ECLINE_EC_3150D label
 * profile goes to TSPL label commands. ECLINE_EC_PM_E80345 gets raster ESC/POS for plain text and
 * test tickets, and other profiles go to the Epson or styled encoders. Text-only and drawer paths
 * reject the label profile with require, which throws IllegalArgumentException.
 */
package com.mirafen.pos.printer

object AndroidPrinterEscPos {
    /**
     * Only the label profile is special-cased here; every other profile, E80345 included, goes to
     * StyledPrintEncoder with the raw profile string and no requireSupported lookup in this
     * method.
     */
    fun document(document: PrintDocument, cutPaper: Boolean, profile: String): ByteArray = when (profile) {
        "ECLINE_EC_3150D" -> EclineLabelTspl.document(document)
        else -> StyledPrintEncoder.encode(document, cutPaper, profile)
    }

    fun testTicket(
        displayName: String,
        address: String,
        printedAt: String,
        cutPaper: Boolean,
        profile: String,
    ): ByteArray {
        return when (profile) {
            "ECLINE_EC_3150D" -> EclineLabelTspl.testLabel()
            else -> {
                // The looked-up definition's id, not the raw string, picks the encoder; any
                // supported profile other than E80345 gets the Epson test ticket.
                val definition = PrinterProfiles.requireSupported(profile)
                if (definition.id != "ECLINE_EC_PM_E80345") {
                    return EpsonEscPos.testTicket(displayName, address, printedAt, cutPaper, definition.id)
                }

                // Each caller-supplied field passes through safeField, so none of them can add
                // lines of its own to the ticket; appendLine supplies every line break.
                EclineRasterEscPos.document(
                    text = buildString {
                        appendLine("Android POS Printer Test")
                        appendLine("Printer: ${displayName.safeField()}")
                        appendLine("Profile: ${definition.manufacturer} ${definition.model}")
                        appendLine("Address: ${address.safeField()}")
                        appendLine("Time: ${printedAt.safeField()}")
                        appendLine("Network printing successful")
                        appendLine("Chinese: 中文打印测试")
                    },
                    cutPaper = cutPaper,
                )
            }
        }
    }

    fun document(text: String, cutPaper: Boolean, profile: String): ByteArray {
        // The check runs before requireSupported, so the label profile fails here with its own
        // message instead of in the lookup.
        require(profile != "ECLINE_EC_3150D") { "Use a label document for this printer" }
        val definition = PrinterProfiles.requireSupported(profile)
        return if (definition.id == "ECLINE_EC_PM_E80345") {
            EclineRasterEscPos.document(text, cutPaper)
        } else {
            EpsonEscPos.document(text, cutPaper, definition.id)
        }
    }

    fun drawerPulse(profile: String): ByteArray {
        // The profile is passed to EpsonEscPos unchanged, with no requireSupported lookup here.
        require(profile != "ECLINE_EC_3150D") { "Label printers cannot open cash drawers" }
        return EpsonEscPos.drawerPulse(profile)
    }

    /**
     * Runs of CR, LF and tab collapse to one space, other control characters are dropped, then the
     * result is cut to 64 chars, e.g. "Front\r\nDesk\tA" becomes "Front Desk A".
     */
    private fun String.safeField(): String =
        replace(Regex("[\\r\\n\\t]+"), " ").filterNot(Char::isISOControl).take(64)
}
