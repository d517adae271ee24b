/*
 * Collects print rows in call order and turns them into a PrintDocument. text() folds several
 * alias parameters into one row: leftSize wins over font, which wins over size, and fontScale is
 * applied before clamping. rule() adds separators, symbol() adds a row tagged with a kind, and
 * each string first goes through clean(). build() copies the list, so rows added later do not
 * change a document that was already built.
 */
package com.mirafen.pos.printer

import kotlin.math.roundToInt

class PrintBuilder {
    val rows = mutableListOf<PrintRow>()

    /**
     * Example: leftSize 30 with fontScale 2 gives 60, which is clamped to 48. Because leftSize is
     * set, rightSize falls back to the positional size (10). Passing highlight forces inverted to
     * true.
     */
    fun text(
        left: String,
        right: String? = null,
        size: Int = 10,
        bold: Boolean = false,
        red: Boolean = false,
        inverted: Boolean = false,
        center: Boolean = false,
        indent: Int = 0,
        prefix: String? = null,
        rightSize: Int? = null,
        itemColumn: Int = 18,
        lineHeight: Float = 1.4f,
        spaceBefore: Int = 0,
        spaceAfter: Int = 0,
        italic: Boolean = false,
        font: Int? = null,
        middle: String? = null,
        leftSize: Int? = null,
        leftIndentSize: Int? = null,
        leftExtraGap: Int? = null,
        topMargin: Int? = null,
        bottomMargin: Int? = null,
        fontScale: Float = 1f,
        highlight: Boolean = false,
        separatorMode: Int = 0,
    ) {
        // Only size (8 to 48) and indent (0 to 80) are clamped; the other numbers are stored as
        // given. With leftSize, the positional size styles the right text.
        rows += PrintRow(
            left = clean(left),
            right = right?.let(::clean),
            size = ((leftSize ?: font ?: size) * fontScale).roundToInt().coerceIn(8, 48),
            bold = bold,
            red = red,
            inverted = inverted || highlight,
            center = center,
            indent = (leftIndentSize ?: indent).coerceIn(0, 80),
            prefix = (middle ?: prefix)?.let(::clean),
            rightSize = rightSize ?: size.takeIf { leftSize != null },
            itemColumn = itemColumn,
            lineHeight = lineHeight,
            spaceBefore = leftExtraGap ?: topMargin ?: spaceBefore,
            spaceAfter = bottomMargin ?: spaceAfter,
            italic = italic,
        )
    }

    fun rule(dotted: Boolean = false) {
        // The rule is skipped when there are no rows or the last row is already a rule, so a
        // document never starts with a separator or shows two in a row. The dotted flag is not
        // compared, so a dotted rule right after a solid one is dropped.
        if (rows.isEmpty() || rows.lastOrNull()?.rule == true) return
        rows += PrintRow(rule = true, spaceBefore = 5, spaceAfter = 5, dotted = dotted)
    }

    fun symbol(value: String, kind: String) {
        rows += PrintRow(left = clean(value), symbol = kind)
    }

    /**
     * toList() takes a snapshot of the rows at this moment.
     */
    fun build(): PrintDocument = PrintDocument(rows.toList())

    // Drops control characters, keeping line breaks.
    private fun clean(value: String): String = buildString {
        // Tab and carriage return are ISO control characters too, so "\r\n" becomes "\n".
        value.forEach { character ->
            if (character == '\n' || !Character.isISOControl(character)) append(character)
        }
    }
}
