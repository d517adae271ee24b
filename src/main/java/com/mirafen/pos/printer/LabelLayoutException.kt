/*
 * Argument error for a label layout problem, carrying only a message.
 */
package com.mirafen.pos.printer

class LabelLayoutException(message: String) : IllegalArgumentException(message)
