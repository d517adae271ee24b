/*
 * Builds and parses the binary frames of the PayWizard socket protocol. encode wraps content in a
 * fixed 10-byte envelope: STX, version, control, a zero reserved byte, a big-endian sequence and
 * length, then ETX and an XOR checksum. A socket reader can pass the first 8 bytes to
 * expectedFrameSize to learn how many bytes to wait for, then hand the whole frame to decode.
 * decode checks each envelope field against what encode writes before returning a Frame.
 */
package com.mirafen.pos.payment.wizarpos

import java.nio.charset.StandardCharsets

object PayWizardFrameCodec {
    const val CASHIER_REQUEST: Int = 0x01
    const val POS_RESPONSE: Int = 0x02
    const val CANCEL_REQUEST: Int = 0xC1
    const val CANCEL_RESPONSE: Int = 0xC2
    const val HANDSHAKE_REQUEST: Int = 0xF1
    const val HANDSHAKE_RESPONSE: Int = 0xF2

    const val VERSION: Int = 0x02
    private const val STX: Int = 0x02
    private const val ETX: Int = 0x03
    /**
     * Eight header bytes plus ETX and BCC, so a frame is always 10 bytes longer than its content.
     */
    private const val FIXED_BYTES: Int = 10

    data class Frame(
        val control: Int,
        val sequence: Int,
        val content: ByteArray
    ) {
        fun contentUtf8(): String = content.toString(StandardCharsets.UTF_8)
    }

    // Layout: STX, VERSION, control, reserved, sequence (2), length (2), content, ETX, BCC
    fun encode(control: Int, sequence: Int, content: ByteArray = ByteArray(0)): ByteArray {
        require(control in 0..0xFF) { "Control byte is outside its valid range" }
        require(sequence in 0..0xFFFF) { "Sequence is outside its valid range" }
        require(content.size <= 0xFFFF) { "PayWizard content exceeds 65535 bytes" }

        // With empty content the array is 10 bytes, with ETX at index 8 and BCC at index 9.
        return ByteArray(FIXED_BYTES + content.size).apply {
            this[0] = STX.toByte()
            this[1] = VERSION.toByte()
            this[2] = control.toByte()
            this[3] = 0
            this[4] = (sequence ushr 8).toByte()
            this[5] = sequence.toByte()
            this[6] = (content.size ushr 8).toByte()
            this[7] = content.size.toByte()
            content.copyInto(this, destinationOffset = 8)
            this[lastIndex - 1] = ETX.toByte()
            // The checksum covers VERSION through ETX but skips STX, and decode recomputes it over
            // that same range.
            this[lastIndex] = bcc(this, startInclusive = 1, endInclusive = lastIndex - 1).toByte()
        }
    }

    fun encodeJson(control: Int, sequence: Int, json: String): ByteArray =
        encode(control, sequence, json.toByteArray(StandardCharsets.UTF_8))

    fun expectedFrameSize(header: ByteArray): Int {
        require(header.size >= 8) { "At least 8 header bytes are required" }
        require(header[0].unsigned() == STX) { "Invalid PayWizard STX" }
        // For example, header bytes 0x01 and 0x2C give 300 content bytes, so the full frame is 310
        // bytes.
        return FIXED_BYTES + ((header[6].unsigned() shl 8) or header[7].unsigned())
    }

    fun decode(bytes: ByteArray): Frame {
        require(bytes.size >= FIXED_BYTES) { "PayWizard frame is truncated" }
        val expectedSize = expectedFrameSize(bytes)
        require(bytes.size == expectedSize) { "PayWizard frame length mismatch" }
        require(bytes[1].unsigned() == VERSION) { "Unsupported PayWizard protocol version" }
        // encode always writes zero here, so any other value is rejected.
        require(bytes[3].unsigned() == 0) { "Reserved control byte must be zero" }
        require(bytes[expectedSize - 2].unsigned() == ETX) { "Invalid PayWizard ETX" }
        val calculated = bcc(bytes, startInclusive = 1, endInclusive = expectedSize - 2)
        require(bytes[expectedSize - 1].unsigned() == calculated) { "Invalid PayWizard BCC" }
        return Frame(
            control = bytes[2].unsigned(),
            sequence = (bytes[4].unsigned() shl 8) or bytes[5].unsigned(),
            content = bytes.copyOfRange(8, expectedSize - 2)
        )
    }

    // XOR checksum over the inclusive byte range
    private fun bcc(bytes: ByteArray, startInclusive: Int, endInclusive: Int): Int {
        var value = 0
        for (index in startInclusive..endInclusive) value = value xor bytes[index].unsigned()
        return value
    }

    /**
     * Masks the sign so that a byte such as 0xF1 compares as 241 rather than -15.
     */
    private fun Byte.unsigned(): Int = toInt() and 0xFF
}
