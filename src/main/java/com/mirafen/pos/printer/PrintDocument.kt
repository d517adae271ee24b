/*
 * Holds ordered rows with page geometry defaults and gives a plain-text fallback rendering.
 */
package com.mirafen.pos.printer

data class PrintDocument(
    val rows: List<PrintRow>,
    val paperWidth: Int = 283,
    val margin: Int = 16,
    val leftOffset: Int = 0,
    val topOffset: Int = 0,
    val gap: Int = 0,
    val minimumHeight: Int = 0,
    val bottomMargin: Int? = null,
    val trailingFeedLines: Int? = null,
) {
    /**
     * Null prefix or right values are left out. Symbol rows print only their value.
     */
    fun plainText(): String = rows.joinToString("\n") { row ->
        if (row.rule) "----------------------------------------" else listOfNotNull(row.prefix, row.left, row.right).joinToString(" ")
    }
}
