/*
 * Formats a byte as two uppercase hex digits; masking turns -1 into FF.
 */
package com.mirafen.pos.payment.wizarpos

private data object WizarPosSocketHexFormatter : (Byte) -> CharSequence {
    override fun invoke(value: Byte): CharSequence = "%02X".format(value.toInt() and 0xFF)
}
