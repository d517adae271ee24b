/*
 * Lists the supported printer profiles and resolves input to one of them. requireSupported trims
 * and uppercases an id and throws when no entry matches. infer matches the id the same way, but
 * instead of throwing it picks a profile from manufacturer and model text, with the Epson profile
 * as the last resort.
 */
package com.mirafen.pos.printer

import java.util.Locale

internal object PrinterProfiles {
    const val EPSON_TM_U220II: String = "EPSON_TM_U220II"
    const val ECLINE_EC_PM_E80345: String = "ECLINE_EC_PM_E80345"
    const val ECLINE_EC_3150D: String = "ECLINE_EC_3150D"

    private val definitions = listOf(
        PrinterProfileDefinition(
            id = ECLINE_EC_3150D,
            manufacturer = "ECLine",
            model = "EC-3150D (50 × 25mm labels)"
        ),
        PrinterProfileDefinition(
            id = EPSON_TM_U220II,
            manufacturer = "Epson",
            model = "TM-U220II / TM-U288IIB"
        ),
        PrinterProfileDefinition(
            id = ECLINE_EC_PM_E80345,
            manufacturer = "ECLine",
            model = "EC-PM-E80345"
        )
    )

    /** Accepts only a supported model id. */
    fun requireSupported(id: String?): PrinterProfileDefinition =
        id?.trim().orEmpty().uppercase(Locale.US).let { normalized ->
            definitions.firstOrNull { it.id == normalized }
        } ?: throw IllegalArgumentException("Select a supported printer model")

    // Falls back to matching manufacturer and model text when the id is unknown.
    fun infer(id: String?, manufacturer: String?, model: String?): PrinterProfileDefinition {
        // Same normalization as requireSupported, so " ecline_ec_3150d " finds the label profile.
        val normalized = id?.trim().orEmpty().uppercase(Locale.US)
        definitions.firstOrNull { it.id == normalized }?.let { definition -> return definition }
        // With both manufacturer and model null this is a single space, which matches no rule and
        // falls through to the Epson profile.
        val display = "${manufacturer.orEmpty()} ${model.orEmpty()}".uppercase(Locale.US)
        // Order matters: "ECLine EC-3150D" contains both "3150" and "ECLINE", and it resolves to
        // the label profile only because the 3150 test comes first.
        return when {
            "3150" in display -> requireSupported(ECLINE_EC_3150D)
            "ECLINE" in display || "E80345" in display ->
                requireSupported(ECLINE_EC_PM_E80345)
            else -> requireSupported(EPSON_TM_U220II)
        }
    }
}
