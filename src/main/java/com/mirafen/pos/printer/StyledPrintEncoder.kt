/*
 * Turns a PrintDocument into one byte array of ESC/POS-style printer commands by drawing each row
 * onto Android bitmaps and converting those bitmaps into printer image data. encode takes a pixel
 * width from the profile (576 for the wide profile, 400 otherwise) and a scale from the paper
 * width, then lays out image, symbol and text rows in order. Each finished bitmap goes to emit,
 * which buffers it for banded output, sends it straight as bit-image commands, or thresholds it
 * into a BitMatrix for impact printing. A running printedHeight, in pixels, lets the end of the
 * job pad up to the document's minimum height. wrap and valueColumnWidth are the text-layout
 * helpers used by the row layout.
 */
package com.mirafen.pos.printer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import com.google.zxing.common.BitMatrix
import java.io.ByteArrayOutputStream
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

internal object StyledPrintEncoder {
    fun encode(document: PrintDocument, cut: Boolean, profile: String): ByteArray {
        PrinterProfiles.requireSupported(profile)
        val wide = profile == "ECLINE_EC_PM_E80345"
        val pixelWidth = if (wide) 576 else 400
        // Pixels per document unit. For example, a paper width of 80 gives 576 / 80 = 7.2 on the
        // wide profile. The max with 1 keeps a zero or negative paper width from dividing by zero.
        val scale = pixelWidth.toFloat() / max(document.paperWidth, 1)
        // Clamped so that at least 16 units of paper stay to the right. For example, margin 4,
        // offset 0 and scale 7.2 put the left edge at 28.8 px.
        val contentLeft = ((document.margin + document.leftOffset) * scale).coerceIn(0f, pixelWidth - 16f * scale)
        // The clamp keeps the right edge at least one unit past contentLeft, so contentWidth is
        // always positive. With the example above it is 576 - 28.8 = 547.2, which gives a content
        // width of 518.4.
        val contentRight = (pixelWidth - document.margin * scale + document.leftOffset * scale)
            .coerceIn(contentLeft + scale, pixelWidth.toFloat())
        val contentWidth = contentRight - contentLeft
        // One shared right-column width for all rows that have both a prefix and a right text. It
        // is the widest right text, measured with that row's own size and style, plus 4 units and
        // 1 px. It is 0 when no such row exists.
        val itemColumnWidth = document.rows
            .filter { it.prefix != null && it.right != null }
            .maxOfOrNull { row ->
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    textSize = (row.rightSize ?: row.size) * scale
                    typeface = Typeface.create(
                        "sans-serif",
                        (if (row.bold) Typeface.BOLD else 0) or (if (row.italic) Typeface.ITALIC else 0),
                    )
                }
                kotlin.math.ceil(paint.measureText(row.right.orEmpty())) + 4 * scale + 1
            } ?: 0f
        val output = ByteArrayOutputStream()
        // Wide documents with fixed line gaps collect their rows and print them in 24-line bands.
        val receiptJob = wide && document.rows.any { it.fixedLineGap != null }
        // Copies of emitted bitmaps waiting for flushReceipt, which recycles them.
        val pending = mutableListOf<Bitmap>()
        fun flushReceipt(printAll: Boolean = false) {
            if (pending.isEmpty()) return
            val total = pending.sumOf { it.height }
            // A partial flush rounds down to whole bands. For example, 1030 buffered rows print
            // 1008, and 22 rows carry over.
            val printable = if (printAll) total else total / PRINTER_BIT_IMAGE_LINES * PRINTER_BIT_IMAGE_LINES
            // Fewer than 24 buffered rows on a non-final flush leave pending untouched.
            if (printable == 0) return
            val strip = Bitmap.createBitmap(pixelWidth, total, Bitmap.Config.ARGB_8888)
            var remainder: Bitmap? = null
            try {
                val canvas = Canvas(strip)
                canvas.drawColor(Color.WHITE)
                var offsetY = 0f
                for (band in pending) {
                    canvas.drawBitmap(band, 0f, offsetY, null)
                    offsetY += band.height.toFloat()
                }
                if (printable < total) {
                    remainder = Bitmap.createBitmap(strip, 0, printable, pixelWidth, total - printable)
                }
                // A non-final flush prints only whole 24-line bands and keeps the rest for the next flush.
                val image = Bitmap.createBitmap(strip, 0, 0, pixelWidth, printable)
                try {
                    output.write(EclineRasterEscPos.toBitImageCommands(image, printAll))
                } finally {
                    if (image !== strip) image.recycle()
                }
            } finally {
                strip.recycle()
                pending.forEach(Bitmap::recycle)
                pending.clear()
                // Added after clear so the leftover rows begin the next strip.
                remainder?.let(pending::add)
            }
        }

        fun emit(bitmap: Bitmap, red: Boolean = false) {
            if (receiptJob) {
                // Stored as a copy because every caller recycles its bitmap as soon as emit
                // returns.
                pending += bitmap.copy(Bitmap.Config.ARGB_8888, false)
                // Flushing at 1024 buffered rows bounds memory, and fewer than 24 rows remain
                // afterwards.
                if (pending.sumOf { it.height } >= 1024) flushReceipt()
            } else if (wide) {
                output.write(EclineRasterEscPos.toBitImageCommands(bitmap, true))
            } else {
                // Compress the height by 72/80 before building the dot matrix.
                val stretchedHeight = kotlin.math.max(kotlin.math.ceil(bitmap.height * 72f / 80f).toInt(), 1)
                val temporary = Bitmap.createScaledBitmap(bitmap, bitmap.width, stretchedHeight, false)
                try {
                    val matrix = BitMatrix(bitmap.width, stretchedHeight)
                    for (y in 0 until stretchedHeight) for (x in 0 until bitmap.width) {
                        // A dark red channel marks a dot, so black text on white maps to set bits.
                        if (Color.red(temporary.getPixel(x, y)) < 160) matrix.set(x, y)
                    }
                    output.write(PrintSymbols.impactHighResolution(matrix, red))
                } finally {
                    // The guard avoids recycling the caller's bitmap when scaling returned that
                    // same object.
                    if (temporary !== bitmap) temporary.recycle()
                }
            }
        }

        // Feeds white space and returns the pixel height it counts. For example, 2 units at scale
        // 5 give 10 px, sent on the narrow path as an empty 9-row matrix. The wide path goes
        // through emit so that banded jobs keep the blank in order.
        fun blank(units: Float): Int {
            val height = kotlin.math.ceil(units * scale).toInt()
            if (height <= 0) return 0
            if (wide) {
                val bitmap = Bitmap.createBitmap(pixelWidth, height, Bitmap.Config.ARGB_8888)
                try {
                    bitmap.eraseColor(Color.WHITE)
                    emit(bitmap)
                } finally {
                    bitmap.recycle()
                }
            } else output.write(PrintSymbols.impactHighResolution(BitMatrix(pixelWidth, kotlin.math.ceil(height * 72f / 80f).toInt())))
            return height
        }

        // Looks up row y in the row-major array filled by getPixels.
        fun Bitmap.hasInk(pixels: IntArray, y: Int): Boolean {
            // A pixel counts as ink when its red channel is below the threshold; wide output uses a lighter one.
            val threshold = if (wide) 210 else 160
            return (0 until width).any { x -> Color.red(pixels[y * width + x]) < threshold }
        }

        // Returns the span from the first to the last inked row, blank rows inside it included, or
        // null for a bitmap with no ink.
        fun Bitmap.inkRange(): IntRange? {
            val pixels = IntArray(width * height)
            getPixels(pixels, 0, width, 0, 0, width, height)
            val rows = (0 until this.height).filter { hasInk(pixels, it) }
            return if (rows.isEmpty()) null else rows.first()..rows.last()
        }

        // Reads only the size first, then doubles the sample size until both sides are at most
        // 1024. For example, 3000×2000 decodes at sample size 4 as 750×500. It returns null for
        // missing bytes or an unreadable header.
        fun decodeImage(bytes: ByteArray?): Bitmap? {
            if (bytes == null) return null
            val bounds = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
                inSampleSize = 1
            }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = false
                inSampleSize = 1
            }
            while (bounds.outWidth / options.inSampleSize > 1024 || bounds.outHeight / options.inSampleSize > 1024) {
                options.inSampleSize *= 2
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        }

        try {
        // ESC @ resets the printer before any content.
        output.write(byteArrayOf(0x1B, 0x40))
        // Counted in pixels before the narrow path's 72/80 compression.
        var printedHeight = 0
        printedHeight += blank((document.margin + document.topOffset).toFloat())
        for (row in document.rows) {
            val imageUrl = row.imageUrl
            // A row with an imageUrl is always handled as an image row. If its data fails to
            // decode, nothing is printed for it, not even the trailing blank.
            if (imageUrl != null) {
                decodeImage(row.imageData)?.let { source ->
                    try {
                        // Fit the image into the content width and 64 units of height, keeping its aspect ratio, centred.
                        val imageScale = min(
                            contentWidth / source.width,
                            64f * scale / source.height,
                        )
                        // For example, a 200×100 source with content width 518.4 and scale 7.2
                        // takes min(2.592, 4.608), which gives 518×259.
                        val imageWidth = maxOf((source.width * imageScale).toInt(), 1)
                        val imageHeight = maxOf((source.height * imageScale).toInt(), 1)
                        // The bitmap spans the full paper width, so the image is placed inside it
                        // at contentLeft plus the centring offset.
                        val prepared = Bitmap.createBitmap(pixelWidth, imageHeight, Bitmap.Config.ARGB_8888)
                        try {
                            Canvas(prepared).also { canvas ->
                                canvas.drawColor(Color.WHITE)
                                val dropX = contentLeft + (contentWidth - imageWidth) / 2
                                canvas.drawBitmap(
                                    source, null,
                                    RectF(dropX, 0f, dropX + imageWidth, imageHeight.toFloat()),
                                    Paint(Paint.FILTER_BITMAP_FLAG),
                                )
                            }
                            emit(prepared)
                            printedHeight += imageHeight
                        } finally {
                            prepared.recycle()
                        }
                    } finally {
                        source.recycle()
                    }
                    printedHeight += blank(2f)
                }
                continue
            }
            val symbol = row.symbol
            if (symbol != null) {
                // The symbol's content comes from the row's left text.
                val matrix = PrintSymbols.matrix(row.left, symbol, wide)
                // In banded jobs the symbol is rasterised into the same buffer so it stays in
                // order with the bands. Otherwise its commands are written directly.
                if (receiptJob) {
                    // Rasterise the symbol into the buffered job, centred on the paper.
                    val bitmap = Bitmap.createBitmap(pixelWidth, matrix.height, Bitmap.Config.ARGB_8888)
                    try {
                        bitmap.eraseColor(Color.WHITE)
                        val left = (pixelWidth - matrix.width) / 2
                        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
                            if (matrix[x, y]) bitmap.setPixel(left + x, y, Color.BLACK)
                        }
                        emit(bitmap)
                    } finally {
                        bitmap.recycle()
                    }
                } else output.write(PrintSymbols.commands(matrix, wide))
                // Counted in matrix dots, not scaled units.
                printedHeight += matrix.height
                // Code 128 symbols in fixed-gap documents get one unit of space after them.
                if (symbol == "CODE128" && document.rows.any { it.fixedLineGap != null }) {
                    printedHeight += blank(1f)
                }
                continue
            }
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
                textSize = row.size * scale
                typeface = Typeface.create(
                    "sans-serif",
                    (if (row.bold) Typeface.BOLD else 0) or (if (row.italic) Typeface.ITALIC else 0),
                )
            }
            // Copies the full style and changes only the text size.
            val rightPaint = Paint(paint).apply { textSize = (row.rightSize ?: row.size) * scale }
            val indent = row.indent * scale
            // The prefix column is at least itemColumn units wide and grows to fit the prefix plus
            // 3 units.
            val itemWidth = if (row.prefix != null) maxOf(row.itemColumn * scale, paint.measureText(row.prefix) + 3 * scale) else 0f
            val rightWidth = when {
                row.right == null -> 0f
                // Rows with a prefix share one right column width.
                row.prefix != null -> itemColumnWidth
                row.rightSize == null -> {
                    val leftValueWidth = row.left.split('\n').maxOf { paint.measureText(it) }
                    // The label width is the indent plus the widest line of the left text, and the
                    // value gets 4 units of padding with an 8-unit gap.
                    valueColumnWidth(contentWidth, indent + leftValueWidth, rightPaint.measureText(row.right) + 4 * scale, 8 * scale)
                }
                else -> min(rightPaint.measureText(row.right) + 4 * scale, contentWidth / 2)
            }
            val bodyWidth = max(contentWidth - indent - itemWidth - rightWidth, 1f)
            // A rule row lays out as one empty line.
            val itemLines = if (row.rule) listOf("") else wrap(row.left, bodyWidth, paint::measureText)
            val rightLines = row.right?.let { wrap(it, max(rightWidth - 4 * scale, 1f), rightPaint::measureText) }.orEmpty()
            // The line count is the larger of the two columns, and missing left lines become empty
            // strings.
            val lines = List(max(itemLines.size, rightLines.size)) { itemLines.getOrNull(it).orEmpty() }
            lines.forEachIndexed { index, line ->
                val contentSize = max(paint.textSize, if (index < rightLines.size) rightPaint.textSize else paint.textSize)
                // With a fixed gap, the height is the taller font extent plus the gap. Otherwise
                // it is the larger text size times lineHeight; for example, size 10 at scale 7.2
                // with lineHeight 1.2 gives 86.4 px.
                val lineHeight = row.fixedLineGap?.let { gap ->
                    val itemHeight = paint.fontMetrics.descent - paint.fontMetrics.ascent
                    val rightHeight = if (index < rightLines.size) rightPaint.fontMetrics.descent - rightPaint.fontMetrics.ascent else 0f
                    max(itemHeight, rightHeight) + gap * scale
                } ?: (contentSize * row.lineHeight)
                // Space before applies only to the first wrapped line, and space after only to the
                // last.
                val before = if (index == 0) row.spaceBefore * scale else 0f
                val after = if (index == lines.lastIndex) row.spaceAfter * scale else 0f
                val bitmapHeight = max(kotlin.math.ceil(before + after + if (row.rule) scale else lineHeight).toInt(), 1)
                // Counted before cropping, and corrected below if the line is trimmed.
                printedHeight += bitmapHeight
                val lineBitmap = Bitmap.createBitmap(pixelWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
                try {
                Canvas(lineBitmap).also { canvas ->
                    canvas.drawColor(Color.WHITE)
                    if (row.rule) {
                        paint.strokeWidth = max(scale, 1f)
                        // Dashes are one unit on and two units off.
                        if (row.dotted) paint.pathEffect = DashPathEffect(floatArrayOf(scale, scale * 2), 0f)
                        canvas.drawLine(contentLeft, before, contentRight, before, paint)
                    } else {
                        val textTop = before
                        // The larger ascent sets a shared baseline, so the left and right texts
                        // line up.
                        val baseline = textTop + max(-paint.fontMetrics.ascent, if (index < rightLines.size) -rightPaint.fontMetrics.ascent else 0f)
                        // Centring measures only the left line and ignores indent and prefix.
                        val centeredX = if (row.center) (pixelWidth - paint.measureText(line)) / 2 else null
                        // Inverted text gets a black box inset by one unit on each side and is
                        // drawn in white. The colour is reset to black afterwards because the
                        // paints are reused for the next call.
                        fun drawText(text: String, x: Float, textPaint: Paint) {
                            if (row.inverted && text.isNotEmpty()) {
                                textPaint.color = Color.BLACK
                                val textInset = scale
                                canvas.drawRect(x - textInset, textTop, x + textPaint.measureText(text) + textInset, textTop + lineHeight, textPaint)
                                textPaint.color = Color.WHITE
                            }
                            canvas.drawText(text, x, baseline, textPaint)
                            textPaint.color = Color.BLACK
                        }
                        if (index == 0 && row.prefix != null) {
                            drawText(row.prefix, contentLeft + indent, paint)
                        }
                        drawText(line, centeredX ?: contentLeft + indent + itemWidth, paint)
                        // Right-aligned to contentRight.
                        rightLines.getOrNull(index)?.let { drawText(it, contentRight - rightPaint.measureText(it), rightPaint) }
                    }
                }
                // A line with no ink keeps its full bitmap.
                val bitmap = if (row.fixedLineGap != null && row.trimVerticalWhitespace && !row.rule)
                    lineBitmap.inkRange()?.let { ink ->
                        // Crop to the inked rows, keeping the space before above them and the fixed gap and space after below.
                        val inkHeight = ink.last - ink.first + 1
                        val gap = kotlin.math.ceil(row.fixedLineGap * scale).toInt()
                        val beforeInk = kotlin.math.ceil(before).toInt()
                        val afterInk = kotlin.math.ceil(after).toInt()
                        // For example, ink rows 10..39 (30 rows) with a gap of 2 units at scale
                        // 7.2 (ceil 14.4 = 15) and no spacing give a height of 45.
                        val targetHeight = gap + inkHeight + beforeInk + afterInk
                        Bitmap.createBitmap(lineBitmap.width, targetHeight, Bitmap.Config.ARGB_8888).also { target ->
                            Canvas(target).apply {
                                drawColor(Color.WHITE)
                                // Shifts the source up so its first inked row lands just below the
                                // space before.
                                drawBitmap(lineBitmap, 0f, (beforeInk - ink.first).toFloat(), null)
                                val sourceBottom = beforeInk + inkHeight
                                // Whitens everything under the ink, including faint pixels that
                                // fell below the ink threshold.
                                drawRect(0f, sourceBottom.toFloat(), lineBitmap.width.toFloat(), target.height.toFloat(), Paint().apply { color = Color.WHITE })
                            }
                            printedHeight += target.height - lineBitmap.height
                        }
                    } ?: lineBitmap
                else lineBitmap
                try {
                    // Inverted rows are never printed in red.
                    emit(bitmap, red = row.red && !row.inverted)
                } finally {
                    // Only the cropped copy is recycled here, because lineBitmap is released by
                    // the outer finally.
                    if (bitmap !== lineBitmap) bitmap.recycle()
                }
                } finally {
                    lineBitmap.recycle()
                }
            }
        }
        // The bottom margin falls back to margin when it is not set.
        printedHeight += blank((document.bottomMargin ?: document.margin).toFloat())
        // Converts the printed pixels back to units to pad up to minimumHeight, and always adds
        // the gap. For example, a minimum of 100 with 500 px printed at scale 7.2 pads 30.6 units
        // plus the gap.
        printedHeight += blank(max(document.minimumHeight - printedHeight / scale, 0f) + document.gap)
        // The final flush prints every buffered row, including a partial band.
        flushReceipt(printAll = true)
        // ESC 2 restores the default line spacing.
        output.write(byteArrayOf(0x1B, 0x32))
        // Without a cut, feed the trailing lines (3 by default) unless a minimum height is set.
        if (!cut && document.minimumHeight == 0) {
            // The count is clamped to one byte for the ESC d feed command.
            val trailingFeedLines = (document.trailingFeedLines ?: 3).coerceIn(0, 255)
            if (trailingFeedLines > 0) {
                output.write(byteArrayOf(0x1B, 0x64, trailingFeedLines.toByte()))
            }
        }
        // GS V cut command.
        if (cut) output.write(byteArrayOf(0x1D, 0x56, 0x42, 0x00))
        return output.toByteArray()
        } finally {
            output.close()
        }
    }

    /**
     * The height, in rows, of one printer bit-image band.
     */
    private const val PRINTER_BIT_IMAGE_LINES = 24

    /**
     * For example, content 500, label 300, value 150 and gap 40 return max(250, 150) = 250, while
     * label 100 and value 300 return 300. A long label never pushes the result below half the
     * content width.
     */
    internal fun valueColumnWidth(contentWidth: Float, labelWidth: Float, valueWidth: Float, gap: Float): Float {
        val maximumValueWidth = contentWidth - labelWidth - gap
        // At least half the content width, more when the value needs it and the label leaves room.
        return max(contentWidth / 2, min(valueWidth, maximumValueWidth))
    }

    /**
     * Counts display cells. Non-spacing marks count 0, code points in the listed wide ranges
     * (Hangul, CJK, fullwidth forms, and everything from 0x1F300 up) count 2, and all others count
     * 1, so "A가" counts 3.
     */
    internal fun cellWidth(text: String): Int =
        text.codePoints().toArray().sumOf { codePoint ->
            when {
                Character.getType(codePoint) == Character.NON_SPACING_MARK.toInt() -> 0
                codePoint >= 0x1100 && (
                    codePoint <= 0x115F ||
                    codePoint >= 0x2E80 && codePoint <= 0xA4CF ||
                    codePoint in 0xAC00..0xD7A3 ||
                    codePoint in 0xF900..0xFAFF ||
                    codePoint in 0xFE10..0xFE6F ||
                    codePoint in 0xFF01..0xFF60 ||
                    codePoint >= 0x1F300
                ) -> 2
                else -> 1
            }
        }

    /**
     * Wraps each paragraph greedily, adding one code point at a time while the measured prefix
     * still fits. The first code point is always taken, so every pass makes progress. An empty
     * paragraph, or empty text, yields one empty line.
     */
    internal fun wrap(text: String, width: Float, measure: (String) -> Float): List<String> {
        val result = mutableListOf<String>()
        text.split('\n').forEach { paragraph ->
            var line = paragraph
            if (line.isEmpty()) result += ""
            while (line.isNotEmpty()) {
                var cut = 0
                while (cut < line.length) {
                    val next = cut + Character.charCount(line.codePointAt(cut))
                    if (cut == 0 || measure(line.substring(0, next)) <= width) cut = next else break
                }
                // Backs up to the last space before the cut. A space at index 0 is ignored, so a
                // word that is too long gets hard-broken. For example, "ab cd" with room for 4
                // characters cuts at "ab c", backs up to index 2, and gives "ab" and "cd".
                if (cut < line.length) line.lastIndexOf(' ', cut - 1).takeIf { it > 0 }?.let { cut = it }
                result += line.substring(0, cut).trimEnd()
                // Drops the spaces at the break so the next line does not start with one.
                line = line.substring(cut).trimStart()
            }
        }
        return result
    }
}
