/*
 * Decides whether a queued print or cash-drawer intent should be held for staff review. It returns
 * a reason text, or null to let the intent go ahead. Non-drawer items whose last error is an
 * operator approval skip the age check. If createdAt cannot be parsed, the intent is also let
 * through. Otherwise each work type has its own age limit.
 */
package com.mirafen.pos.printer

import com.mirafen.pos.order.persistence.entity.OrderWorkIntentEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PrintDeliveryPolicy {
    private const val STALE_KITCHEN_MILLIS = 5 * 60 * 1000L
    private const val STALE_RECEIPT_MILLIS = 60 * 60 * 1000L
    private const val STALE_DRAWER_MILLIS = 30 * 1000L
    private val operatorApprovalMessages = setOf(
        "Operator approved another print attempt",
        "Operator approved this queue item for printing",
    )

    fun attentionReason(
        intent: OrderWorkIntentEntity,
        now: Date,
    ): String? {
        // Operator approval never bypasses the age check for cash-drawer opens.
        if (intent.workType != "CASH_DRAWER_OPEN" && intent.lastError in operatorApprovalMessages) return null
        // The millisecond pattern is tried first. A ParseException is caught and the next pattern
        // is tried.
        val created = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX")
            .firstNotNullOfOrNull { format ->
                runCatching {
                    val formatter = SimpleDateFormat(format, Locale.US)
                    formatter.parse(intent.createdAt)
                }.getOrNull()
            } ?: return null
        // A createdAt in the future gives an age of 0, so that intent is never held.
        val age = (now.time - created.time).coerceAtLeast(0L)
        // Order matters. A KITCHEN ticket that is 3 minutes old misses the first branch and is
        // only held after 60 minutes by the second one.
        return when {
            intent.workType.startsWith("KITCHEN") && age > STALE_KITCHEN_MILLIS ->
                "Kitchen ticket is more than 5 minutes old. It was held for staff review instead of printing unexpectedly."
            intent.workType != "CASH_DRAWER_OPEN" && age > STALE_RECEIPT_MILLIS ->
                "Receipt is more than 60 minutes old. It was held for staff review instead of printing an unexpected backlog."
            intent.workType == "CASH_DRAWER_OPEN" && age > STALE_DRAWER_MILLIS ->
                "Cash-drawer request is more than 30 seconds old. It was not executed because opening a drawer late is unsafe."
            else -> null
        }
    }
}
