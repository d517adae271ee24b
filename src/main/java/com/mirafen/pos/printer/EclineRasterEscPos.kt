/*
 * Turns plain receipt text into ESC/POS printer bytes by drawing it as images and sending them in
 * 24-dot bit-image bands. document cleans the text, wraps it to the 544-dot area inside the
 * margins, and draws up to 32 lines per bitmap. Each bitmap is passed to toBitImageCommands, which
 * fixes the line spacing to 24 dots, writes one ESC * column block and a line feed per band, and
 * then restores the default spacing. The job starts with an initialize command and left alignment,
 * and ends with either a three-line feed and partial cut or a six-line feed.
 */
package com.mirafen.pos.printer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import java.io.ByteArrayOutputStream
import kotlin.math.ceil
import kotlin.math.max

/**
 * Renders receipt text to bitmaps and encodes them as ESC/POS 24-dot bit-image bands.
 */
object EclineRasterEscPos {
    private const val PRINT_WIDTH_DOTS = 576
    private const val TEXT_SIZE_DOTS = 22f
    private const val HORIZONTAL_MARGIN_DOTS = 16f
    private const val VERTICAL_MARGIN_DOTS = 12
    /**
     * Drawing at most this many lines per bitmap keeps each bitmap and its pixel copy small.
     */
    private const val LINES_PER_BAND = 32
    private const val EXTRA_LINE_SPACING_DOTS = 5
    private const val BLACK_THRESHOLD = 210
    private val initialize = byteArrayOf(0x1b, 0x40)
    private val alignLeft = byteArrayOf(0x1b, 0x61, 0x00)
    private val partialCut = byteArrayOf(0x1d, 0x56, 0x01)
    private val feedThreeLines = byteArrayOf(0x1b, 0x64, 0x03)
    private val feedSixLines = byteArrayOf(0x1b, 0x64, 0x06)

    fun document(text: String, cutPaper: Boolean): ByteArray {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = TEXT_SIZE_DOTS
            typeface = Typeface.create("sans-serif-monospace", Typeface.NORMAL)
            isDither = false
            isSubpixelText = false
        }
        val wrappedLines = wrap(
            value = normalize(text),
            paint = paint,
            maxWidth = PRINT_WIDTH_DOTS - 2 * HORIZONTAL_MARGIN_DOTS
        )
        val metrics = paint.fontMetrics
        // The line pitch is the font's ascent-to-descent span rounded up, plus 5 dots of extra
        // spacing.
        val lineHeight = ceil(metrics.descent - metrics.ascent).toInt() + EXTRA_LINE_SPACING_DOTS
        return ByteArrayOutputStream().use { output ->
            output.write(initialize)
            output.write(alignLeft)
            wrappedLines.chunked(LINES_PER_BAND).forEach { lines ->
                val bitmap = Bitmap.createBitmap(
                    PRINT_WIDTH_DOTS,
                    max(lines.size * lineHeight + 2 * VERTICAL_MARGIN_DOTS, lineHeight),
                    Bitmap.Config.ARGB_8888
                )
                try {
                    Canvas(bitmap).apply {
                        drawColor(Color.WHITE)
                        // Ascent is negative, so the first baseline falls 12 dots plus the ascent
                        // height below the top edge.
                        var baseline = VERTICAL_MARGIN_DOTS - metrics.ascent
                        lines.forEach { line ->
                            drawText(line, HORIZONTAL_MARGIN_DOTS, baseline, paint)
                            baseline += lineHeight
                        }
                    }
                    output.write(toBitImageCommands(bitmap))
                } finally {
                    bitmap.recycle()
                }
            }
            output.write(if (cutPaper) feedThreeLines + partialCut else feedSixLines)
            output.toByteArray()
        }
    }

    /**
     * Line endings become single newlines, tabs become spaces, and other control characters are
     * dropped. Trailing newlines are removed so they add no blank lines at the end.
     */
    private fun normalize(value: String): String = value
        .replace("\r\n", "\n")
        .replace('\r', '\n')
        .replace('\t', ' ')
        .filter { it == '\n' || !it.isISOControl() }
        .trimEnd('\n')

    private fun wrap(value: String, paint: Paint, maxWidth: Float): List<String> {
        // Empty input still yields one blank line, so the job prints one blank band before the
        // feed.
        if (value.isEmpty()) return listOf("")
        val result = mutableListOf<String>()
        value.split('\n').forEach { source ->
            var remaining = source
            if (remaining.isEmpty()) {
                result += ""
                return@forEach
            }
            while (remaining.isNotEmpty()) {
                // The count is raised to at least 1 so that a glyph wider than the line still
                // moves the loop forward.
                var characters = paint.breakText(remaining, true, maxWidth, null).coerceAtLeast(1)
                if (characters < remaining.length && characters > 0 &&
                    remaining[characters - 1].isHighSurrogate() && remaining[characters].isLowSurrogate()
                ) {
                    characters--
                }
                // The line breaks at the last space only if that space is in the second half of
                // the fitted run. For example, with 40 characters fitting, a space at 30 breaks
                // there, but a space at 15 forces a hard break at 40.
                if (characters < remaining.length) {
                    val space = remaining.lastIndexOf(' ', characters - 1)
                    if (space > 0 && space >= characters / 2) {
                        characters = space
                    }
                }
                val line = remaining.substring(0, characters).trimEnd()
                result += line
                remaining = remaining.substring(characters).trimStart()
            }
        }
        return result
    }

    internal fun toBitImageCommands(bitmap: Bitmap, trimLastBand: Boolean = false): ByteArray {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return ByteArrayOutputStream().use { output ->
            output.write(byteArrayOf(0x1b, 0x33, 24))
            for (top in 0 until bitmap.height step 24) {
                // For a 100-dot image, bands start at 0, 24, 48, 72 and 96. The last band has 4
                // rows, so the spacing becomes 4 when trimming.
                if (trimLastBand && bitmap.height - top < 24) {
                    output.write(byteArrayOf(0x1b, 0x33, (bitmap.height - top).toByte()))
                }
                // ESC * m=33 expects nL+nH*256 columns and 24 vertical pixels per column.
                output.write(
                    byteArrayOf(
                        0x1b,
                        0x2a,
                        33,
                        (bitmap.width and 0xff).toByte(),
                        ((bitmap.width shr 8) and 0xff).toByte()
                    )
                )
                for (x in 0 until bitmap.width) {
                    repeat(3) { byteIndex ->
                        var value = 0
                        for (bit in 0 until 8) {
                            // Each column is 3 bytes with the top dot in the high bit. Rows past
                            // the image bottom stay 0, which prints as white.
                            val y = top + byteIndex * 8 + bit
                            if (y < bitmap.height && isBlack(pixels[y * bitmap.width + x])) {
                                value = value or (0x80 shr bit)
                            }
                        }
                        output.write(value)
                    }
                }
                // Line feed after each band.
                output.write(0x0a)
            }
            // ESC 2 puts the printer's default line spacing back after the bands.
            output.write(byteArrayOf(0x1b, 0x32))
            output.toByteArray()
        }
    }

    private fun isBlack(color: Int): Boolean {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        // Weighted luminance uses 299/587/114 per thousand. A mid grey of 128 counts as black
        // below 210, and fully transparent pixels always count as white.
        val luminance = (red * 299 + green * 587 + blue * 114) / 1000
        return Color.alpha(color) > 0 && luminance < BLACK_THRESHOLD
    }
}
