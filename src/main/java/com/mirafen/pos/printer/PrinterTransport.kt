/*
 * Sends a payload to one configured printer, throwing PrinterTransportException on failure.
 */
package com.mirafen.pos.printer

interface PrinterTransport {
    @Throws(PrinterTransportException::class)
    fun send(configuration: PrinterConfiguration, payload: ByteArray)
}
