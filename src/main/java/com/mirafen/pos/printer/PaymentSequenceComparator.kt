/*
 * Orders payments by ascending paymentSequence, and compareValues puts a null sequence before any
 * non-null one.
 */
package com.mirafen.pos.printer

import com.mirafen.pos.order.persistence.entity.OrderPaymentEntity

internal class PaymentSequenceComparator : Comparator<OrderPaymentEntity> {
    override fun compare(a: OrderPaymentEntity, b: OrderPaymentEntity): Int =
        compareValues(a.paymentSequence, b.paymentSequence)
}
