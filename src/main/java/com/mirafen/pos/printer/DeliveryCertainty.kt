/*
 * Two outcomes: a print was definitely not sent, or possibly sent.
 */
package com.mirafen.pos.printer

enum class DeliveryCertainty { DEFINITELY_NOT_SENT, POSSIBLY_SENT }
