/*
 * Encodes text as a QR code or Code 128 barcode through ZXing and converts the bit matrix into
 * printer bit-image command bytes. matrix picks the target size from symbol kind and printer type
 * and rejects symbols too wide for the profile. commands prints any matrix in bands centred on the
 * paper, while impactHighResolution prints a 400-column matrix in interleaved passes. Both end by
 * restoring default line spacing and colour.
 */
package com.mirafen.pos.printer

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import java.io.ByteArrayOutputStream

object PrintSymbols {

    fun matrix(value: String, kind: String, thermal: Boolean): BitMatrix {
        val isQr = kind == "QR"
        val impactWidth = if (isQr) 160 else 200
        // Sizes by case: thermal QR 240, thermal barcode 512, impact QR 160, impact barcode 200.
        val width = if (thermal) if (isQr) 240 else 512 else impactWidth
        val height = if (isQr) width else if (thermal) 72 else 32
        // ZXing can return a matrix larger than requested when the content needs more modules, so
        // the width is checked afterwards.
        val matrix = MultiFormatWriter().encode(
            value,
            if (isQr) BarcodeFormat.QR_CODE else BarcodeFormat.CODE_128,
            width,
            height
        )
        val maximumWidth = if (thermal) 544 else 200
        require(matrix.width <= maximumWidth) { "Barcode is too wide for this printer profile" }
        return matrix
    }

    /**
     * Prints the matrix in bands of 16 dot rows; each band is sent in two passes,
     * one for even and one for odd columns, with every byte covering every second row.
     */
    fun impactHighResolution(matrix: BitMatrix, red: Boolean = false): ByteArray {
        // The column count 400 is hard-coded in the image header below as 0x90, 0x01.
        require(matrix.width == 400)
        // A blank matrix is only fed past in steps of at most 255 dots: height 600 feeds 255, 255,
        // 90.
        if (matrix.enclosingRectangle == null) {
            return ByteArrayOutputStream().use { output ->
                var remaining = matrix.height
                while (remaining > 0) {
                    val lines = remaining.coerceAtMost(255)
                    output.write(byteArrayOf(0x1B, 0x33, lines.toByte(), 0x0A))
                    remaining -= lines
                }
                output.write(byteArrayOf(0x1B, 0x32))
                output.toByteArray()
            }
        }

        return ByteArrayOutputStream().use { output ->
            output.write(byteArrayOf(0x1B, 0x72, (if (red) 1 else 0).toByte()))
            for (bandTop in 0 until matrix.height step 16) {
                val bandHeight = 16.coerceAtMost(matrix.height - bandTop)
                val lines = 2.coerceAtMost(bandHeight)
                for (dotLine in 0 until lines) {
                    for (pass in 0 until 2) {
                        val lineFeed = when {
                            pass == 0 -> 0
                            dotLine == 0 && bandHeight > 1 -> 1
                            else -> bandHeight - dotLine
                        }.toByte()
                        output.write(byteArrayOf(0x1B, 0x33, lineFeed, 0x1B, 0x2A, 0x01, 0x90.toByte(), 0x01))
                        for (x in 0 until matrix.width) {
                            var byteValue = 0
                            // Columns not in this pass still get a zero byte, keeping 400 bytes
                            // per image.
                            if (x % 2 == pass) {
                                for (bit in 0 until 8) {
                                    val y = bandTop + dotLine + bit * 2
                                    if (y < matrix.height && matrix[x, y]) {
                                        byteValue = byteValue or (0x80 shr bit)
                                    }
                                }
                            }
                            output.write(byteValue)
                        }
                        output.write(0x0A)
                    }
                }
            }
            output.write(byteArrayOf(0x1B, 0x32, 0x1B, 0x72, 0x00))
            output.toByteArray()
        }
    }

    fun commands(matrix: BitMatrix, thermal: Boolean, red: Boolean = false): ByteArray {
        return ByteArrayOutputStream().use { output ->
            val rowHeight = if (thermal) 24 else 8
            val printerWidth = if (thermal) 576 else 200
            // Centres the symbol: a 512-wide thermal barcode gets (576 - 512) / 2 = 32.
            val xOffset = (printerWidth - matrix.width) / 2
            val colour = (if (red && !thermal) 1 else 0).toByte()
            output.write(byteArrayOf(0x1B, 0x72, colour))
            output.write(byteArrayOf(0x1B, 0x33, (if (thermal) 24 else 16).toByte()))
            for (top in 0 until matrix.height step rowHeight) {
                if (!thermal) {
                    // Impact spacing is redone per band as twice its real row count, so a 32-row
                    // barcode feeds 16 per band.
                    output.write(byteArrayOf(0x1B, 0x33, (rowHeight.coerceAtMost(matrix.height - top) * 2).toByte()))
                }
                output.write(
                    byteArrayOf(
                        0x1B,
                        0x2A,
                        (if (thermal) 33 else 0).toByte(),
                        (printerWidth and 0xFF).toByte(),
                        (printerWidth shr 8).toByte()
                    )
                )
                for (x in 0 until printerWidth) {
                    // Thermal mode 33 sends three bytes per column, top to bottom; impact mode 0
                    // sends one, with the most significant bit holding the smallest y.
                    for (group in 0 until rowHeight / 8) {
                        var byteValue = 0
                        for (bit in 0 until 8) {
                            val sourceX = x - xOffset
                            val y = top + group * 8 + bit
                            if (sourceX in 0 until matrix.width && y < matrix.height && matrix[sourceX, y]) {
                                byteValue = byteValue or (0x80 shr bit)
                            }
                        }
                        output.write(byteValue)
                    }
                }
                output.write(0x0A)
            }
            output.write(byteArrayOf(0x1B, 0x32, 0x1B, 0x72, 0x00))
            output.toByteArray()
        }
    }
}
