/*
 * Transport failure as an IOException carrying a DeliveryCertainty and cause.
 */
package com.mirafen.pos.printer

import java.io.IOException

class PrinterTransportException(
    val certainty: DeliveryCertainty,
    message: String,
    cause: Throwable
) : IOException(message, cause)
