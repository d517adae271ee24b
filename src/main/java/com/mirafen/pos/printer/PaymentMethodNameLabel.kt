/*
 * Renders a payment method as its name1, or as an empty string when name1 is null.
 */
package com.mirafen.pos.printer

import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities

internal object PaymentMethodNameLabel : (PosSettingsEntities.PaymentMethodEntity) -> CharSequence {
    override fun invoke(it: PosSettingsEntities.PaymentMethodEntity): CharSequence = it.name1 ?: ""
}
