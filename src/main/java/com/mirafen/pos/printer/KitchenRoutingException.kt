/*
 * Argument error for kitchen routing failures, optionally wrapping a cause.
 */
package com.mirafen.pos.printer

class KitchenRoutingException(message: String, cause: Throwable? = null) :
    IllegalArgumentException(message, cause)
