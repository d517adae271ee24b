/*
 * An IOException subtype that always requires both a message and a cause.
 */
package com.mirafen.pos.printer

import java.io.IOException

class DeliveryUncertainException(
    message: String,
    cause: Throwable
) : IOException(message, cause)
