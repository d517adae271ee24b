/*
 * Lays out rows of a print document as text on a 400 x 200 dot monochrome label image and wraps
 * that image in a TSPL job for 50 x 25 mm stock. render tries shrinking text scales until every
 * row fits, then draws the left and right text columns and horizontal rules top to bottom onto a
 * white bitmap. document thresholds that bitmap into black and white dots and hands them to
 * encodeRaster, which writes the setup commands, one BITMAP command with the packed dot rows, and
 * a PRINT command. testLabel feeds a fixed sample document through the same path.
 */
package com.mirafen.pos.printer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import java.io.ByteArrayOutputStream
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Builds an image TSPL label job for 50 x 25 mm stock.
 *
 * The label is rendered as a 400-dot-wide, 200-dot-tall raster (8 dots/mm) and sent as a single
 * BITMAP command for the complete label rather than as separate bands.
 */
object EclineLabelTspl {
    const val WIDTH = 400
    const val HEIGHT = 200
    /**
     * One laid-out row: rightX is the right column's x offset from the left margin, and height is
     * the vertical space the row takes; rule rows carry no layouts.
     */
    private data class Line(
        val left: StaticLayout?,
        val right: StaticLayout?,
        val rightX: Int,
        val height: Int,
        val rule: Boolean
    )

    /**
     * Style comes from the row's bold, italic and center flags; a right-hand column always uses
     * opposite alignment, so its text sits against the right edge of its width.
     */
    private fun text(value: String, row: PrintRow, size: Float, width: Int, right: Boolean = false): StaticLayout {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = size
            typeface = Typeface.create(
                "sans-serif",
                (if (row.bold) Typeface.BOLD else 0) or
                    (if (row.italic) Typeface.ITALIC else 0)
            )
        }
        val align = if (right) Layout.Alignment.ALIGN_OPPOSITE else if (row.center) Layout.Alignment.ALIGN_CENTER else Layout.Alignment.ALIGN_NORMAL
        return StaticLayout.Builder.obtain(value, 0, value.length, paint, width)
            .setAlignment(align)
            .setIncludePad(false)
            .setLineSpacing(1f, 1f)
            .build()
    }

    fun render(document: PrintDocument): Bitmap {
        // Offsets are scaled by 1.25 and a fixed margin is added, for example a leftOffset of 10
        // gives 12.5, which rounds to 13, plus 8 gives 21.
        val left = (document.leftOffset * 1.25f).roundToInt() + 8
        val top = (document.topOffset * 1.25f).roundToInt() + 6
        if (left !in 0..80 || top !in 0..80) throw LabelLayoutException("Label offsets leave insufficient space on 50 x 25mm stock")
        val maximumTextX = WIDTH - 8
        // With zero offsets, left is 8 and contentWidth is 392 - 8 = 384 dots.
        val contentWidth = maximumTextX - left

        // Try scales from 1.6 down to 0.8 until all rows fit the printable height; text is never
        // made smaller than 14 px.
        val lines = (0..8).firstNotNullOfOrNull { step ->
            val scale = 1.6f - (step * 0.1f)
            // A symbol or image row throws on the first scale tried, so no smaller scale is
            // attempted.
            val layouts = document.rows.map { row ->
                if (row.symbol != null || row.imageUrl != null) throw LabelLayoutException("This cup label format supports text only")
                if (row.rule) {
                    // Rules take 5 dots of height, and the line is drawn 2 dots below the row's
                    // top.
                    Line(null, null, 0, 5, true)
                } else {
                    // A size of 20 at scale 1.6 gives 32, while 11 at scale 1.2 gives 13.2 and is
                    // raised to 14.
                    val size = max(row.size * scale, 14f)
                    // The right-hand text column is limited to half the content width.
                    val rightText = row.right?.takeIf(String::isNotEmpty)
                    val rightWidth = rightText?.let {
                        val paint = TextPaint().apply {
                            textSize = size
                            typeface = Typeface.DEFAULT_BOLD
                        }
                        (ceil(paint.measureText(it)).toInt().coerceAtMost(contentWidth / 2) + 4)
                    } ?: 0
                    val textWidth = contentWidth - rightWidth
                    val leftLayout = text(row.left, row, size, textWidth)
                    val rightLayout = rightText?.let { text(it, row, size, rightWidth, right = true) }
                    val lineHeight = max(leftLayout.height, rightLayout?.height ?: 0) + 2
                    Line(leftLayout, rightLayout, textWidth, lineHeight, false)
                }
            }
            // The limit leaves 6 dots at the bottom, so with top 6 the rows may use 188 dots. A
            // null result moves on to the next, smaller scale.
            layouts.takeIf { it.sumOf(Line::height) <= HEIGHT - 6 - top }
        }
            ?: throw LabelLayoutException("Drink details do not fit a 50 x 25mm label. Shorten the item note or modifier names before retrying.")

        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint().apply {
            color = Color.BLACK
            strokeWidth = 1f
        }
        var y = top
        lines.forEach { line ->
            if (line.rule) canvas.drawLine(left.toFloat(), y + 2f, maximumTextX.toFloat(), y + 2f, paint) else {
                canvas.save()
                canvas.translate(left.toFloat(), y.toFloat())
                line.left?.draw(canvas)
                canvas.restore()
                line.right?.let {
                    canvas.save()
                    canvas.translate((line.rightX + left).toFloat(), y.toFloat())
                    it.draw(canvas)
                    canvas.restore()
                }
            }
            y += line.height
        }
        return bitmap
    }

    fun document(document: PrintDocument): ByteArray {
        val bitmap = render(document)
        try {
            // Only the red channel is tested: values below 160 count as black. The bitmap is
            // recycled even when encoding throws.
            return encodeRaster(WIDTH, HEIGHT) { x, y ->
                Color.red(bitmap.getPixel(x, y)) < 160
            }
        } finally {
            bitmap.recycle()
        }
    }

    /**
     * Encodes a single 1bpp raster as one TSPL BITMAP command. Black dots are written as 0 bits
     * and white dots as 1 bits.
     */
    internal fun encodeRaster(width: Int, height: Int, black: (x: Int, y: Int) -> Boolean): ByteArray {
        // Only the full label size is accepted, which matches the fixed SIZE line and the 50 bytes
        // per row in the header.
        require(width == WIDTH && height == HEIGHT) { "Label raster must be $WIDTH x $HEIGHT dots" }
        return ByteArrayOutputStream().use { out ->
            val widthBytes = width / 8
            writeAscii(
                out,
                "SIZE 50 mm,25 mm\r\n" +
                    "GAP 3 mm,0 mm\r\n" +
                    "SPEED 4\r\n" +
                    "DENSITY 7\r\n" +
                    "DIRECTION 1,0\r\n" +
                    "REFERENCE 0,0\r\n" +
                    "SHIFT 0\r\n" +
                    "OFFSET 0 mm\r\n" +
                    "SET PEEL OFF\r\n" +
                    "SET TEAR ON\r\n" +
                    "SET CUTTER OFF\r\n" +
                    "CLS\r\n" +
                    "BITMAP 0,0,${widthBytes},${height},0,"
            )
            for (y in 0 until height) {
                for (byteX in 0 until widthBytes) {
                    var value = 0
                    for (bit in 0 until 8) {
                        // The leftmost dot of each group of 8 goes into the most significant bit.
                        // For example, a row starting with one black dot and seven white dots
                        // gives 0x80, which is written as 0x7F.
                        if (black(byteX * 8 + bit, y)) value = value or (0x80 shr bit)
                    }
                    // Invert so that black dots become 0 bits.
                    out.write(value.inv() and 0xff)
                }
            }
            // The raw image bytes are followed directly by a line break, ending the BITMAP data
            // before the print command.
            writeAscii(out, "\r\nPRINT 1,1\r\n")
            out.toByteArray()
        }
    }

    private fun writeAscii(out: ByteArrayOutputStream, value: String) =
        out.write(value.toByteArray(Charsets.US_ASCII))

    fun testLabel(): ByteArray = document(
        PrintDocument(
            rows = listOf(
                PrintRow("#TEST", "1/1", 20, true),
                PrintRow("", size = 14, bold = true),
                PrintRow("", size = 11),
                PrintRow("*50% Sugar", size = 11),
                PrintRow("*Extra Pearls", size = 11),
                PrintRow("", size = 10)
            )
        )
    )
}
