/*
 * Holds a profile id with its manufacturer and model display text.
 */
package com.mirafen.pos.printer

internal data class PrinterProfileDefinition(
    val id: String,
    val manufacturer: String,
    val model: String
)
