package com.mirafen.pos.payment.wizarpos

/**
 * Function object that does nothing when invoked and returns Unit.
 */
private data object WizarPosSocketPurchaseNoop : () -> Unit { override fun invoke() = Unit }
