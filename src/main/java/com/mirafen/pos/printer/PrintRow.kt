/*
 * Holds the layout and styling options for one printed receipt row as an immutable value; every
 * property has a default, so callers name only what differs.
 */
package com.mirafen.pos.printer

/**
 * The generated equals compares imageData by array identity, not by content.
 */
data class PrintRow(
    val left: String = "",
    val right: String? = null,
    val size: Int = 10,
    val bold: Boolean = false,
    val red: Boolean = false,
    val inverted: Boolean = false,
    val center: Boolean = false,
    val indent: Int = 0,
    val rule: Boolean = false,
    val symbol: String? = null,
    val prefix: String? = null,
    val rightSize: Int? = null,
    val itemColumn: Int = 18,
    val lineHeight: Float = 1.4f,
    val fixedLineGap: Float? = null,
    val trimVerticalWhitespace: Boolean = true,
    val spaceBefore: Int = 0,
    val spaceAfter: Int = 0,
    val dotted: Boolean = false,
    val italic: Boolean = false,
    val imageUrl: String? = null,
    val imageData: ByteArray? = null
)
