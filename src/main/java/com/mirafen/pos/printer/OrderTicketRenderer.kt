/*
 * Turns a stored order into plain-text tickets 40 characters wide: a kitchen ticket for the items
 * sent in one batch, and a customer receipt with totals and payments. Each public method builds
 * its text in a buildString block. Every line goes through private StringBuilder helpers that
 * wrap, centre or split text into a label and amount column, and each helper ends in the local
 * appendLine, which cuts the line to WIDTH. Optional sections depend on Int settings flags that
 * count as on only when equal to 1. A null settings object turns all of them off.
 */
package com.mirafen.pos.printer

import com.google.gson.JsonParser
import com.mirafen.pos.order.persistence.OrderWithItems
import com.mirafen.pos.order.persistence.entity.OrderItemEntity
import com.mirafen.pos.sync.dto.StoreProfileResponse
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities
import java.math.BigDecimal
import java.math.RoundingMode

object OrderTicketRenderer {
    /**
     * Every helper caps or wraps lines to WIDTH, so RULE and all other text print at most WIDTH
     * characters per line.
     */
    private const val WIDTH = 40
    private const val RULE = "----------------------------------------"

    fun kitchen(
        order: OrderWithItems,
        sentAt: String,
        settings: PosSettingsEntities.PosSettingsEntity?,
        printerName: String,
        jobId: String,
        deliveryNotice: String? = null
    ): String? {
        val header = order.order ?: return null
        // The match is an exact string comparison with sentAt, so the ticket lists only the items
        // sent in that batch. When none match, the method returns null and callers get no ticket.
        val items = order.items.orEmpty().filter { it.sendToKitchenAt == sentAt }
        if (items.isEmpty()) return null

        return buildString {
            appendCentered("*** KITCHEN ***")
            if (deliveryNotice != null) {
                appendCentered("*** BACKUP PRINT ***")
                appendWrapped(deliveryNotice)
                appendLine(RULE)
            }
            appendLine("Ticket: ${header.ticketNumberSnapshot}")
            // The safe call turns a null settings object into a null flag, and enabled() treats
            // null as off.
            if (settings?.kitchenPrintInvoiceNumber.enabled()) {
                appendWrapped("Order: ${header.orderNo}")
            }
            appendWrapped("Type: ${header.orderType.readable()}")
            if (settings?.kitchenPrintEmployeeName.enabled()) {
                appendWrapped("Server: ${header.createdByStaffNameSnapshot ?: "-"}")
            }
            if (settings?.kitchenPrintDateTime.enabled()) {
                appendWrapped("Sent: $sentAt")
            }
            if (settings?.kitchenPrintPrinterName.enabled()) {
                appendWrapped("Printer: $printerName")
            }
            appendLine(RULE)
            items.forEach { appendKitchenItem(this, it, settings) }
            // One flag controls both notes, and appendImportant leaves out either one when it is
            // blank.
            if (settings?.kitchenPrintOrderNote.enabled()) {
                appendImportant("ORDER NOTE", header.orderNote)
                appendImportant("KITCHEN NOTE", header.kitchenNote)
            }
            appendLine(RULE)
            appendLine("Job: ${jobId.shortId()}")
            appendLine("")
        }
    }

    fun receipt(
        order: OrderWithItems,
        settings: PosSettingsEntities.PosSettingsEntity?,
        jobId: String,
        copyNumber: Int,
        totalCopies: Int,
        deliveryNotice: String? = null,
        storeProfile: StoreProfileResponse.StoreProfileDto? = null
    ): String {
        // A missing header throws IllegalArgumentException here, unlike kitchen(), which returns
        // null.
        val header = requireNotNull(order.order) { "Order is missing" }
        return buildString {
            // The elvis chain skips only null values, so a blank line1 is still used and the store
            // name and code are never reached.
            appendCentered(storeProfile?.receiptHeader?.line1 ?: storeProfile?.name1 ?: header.storeCodeSnapshot)
            listOf(
                storeProfile?.receiptHeader?.line2,
                storeProfile?.receiptHeader?.line3,
                storeProfile?.receiptHeader?.taxRegistrationNo,
                storeProfile?.currencyCode
            ).filterNotNull().filter { it.isNotBlank() }.forEach { appendWrapped(it) }
            appendCentered(if (header.paidAt == null) "ORDER RECEIPT" else "RECEIPT")
            if (deliveryNotice != null) {
                appendCentered("*** BACKUP PRINT ***")
                appendWrapped(deliveryNotice)
            }
            // The copy banner prints only for multi-copy jobs, for example "COPY 2 OF 3".
            if (totalCopies > 1) appendCentered("COPY $copyNumber OF $totalCopies")
            appendLine(RULE)
            appendWrapped("Order: ${header.orderNo}")
            appendLine("Ticket: ${header.ticketNumberSnapshot}")
            appendWrapped("Type: ${header.orderType.readable()}")
            appendWrapped("Server: ${header.createdByStaffNameSnapshot ?: "-"}")
            appendWrapped("Opened: ${header.createdAt}")
            header.paidAt?.let { appendWrapped("Paid: $it") }
            appendLine(RULE)
            // Items with any itemStatus other than "ACTIVE" are left off the receipt, although the
            // totals below come from the header and not from these lines.
            order.items.orEmpty().filter { it.itemStatus == "ACTIVE" }.forEach { appendReceiptItem(this, it, settings) }
            appendLine(RULE)
            appendAmount("Subtotal", header.itemsSubtotal)
            // positive() || negative() means the value is non-null and not zero. The discount is
            // negated for display, so a discountTotal of 5 prints as "$-5.00".
            if (header.discountTotal.positive() || header.discountTotal.negative()) {
                appendAmount("Discount", header.discountTotal?.negate())
            }
            appendAmount("Tax", header.taxTotal)
            if (header.serviceChargeTotal.positive() || header.serviceChargeTotal.negative()) {
                appendAmount("Service", header.serviceChargeTotal)
            }
            if (header.surchargeTotal.positive() || header.surchargeTotal.negative()) {
                appendAmount("Surcharge", header.surchargeTotal)
            }
            if (header.tipTotal.positive() || header.tipTotal.negative()) {
                appendAmount("Tip", header.tipTotal)
            }
            if (header.cashRoundingAmount.positive() || header.cashRoundingAmount.negative()) {
                appendAmount("Rounding", header.cashRoundingAmount)
            }
            appendLine(RULE)
            // The rounding line is printed above and is already part of finalTotal, so TOTAL
            // prints finalTotal as charged. A null total counts as zero.
            appendAmount("TOTAL", header.finalTotal)
            // The rule prints whenever any payment exists, even if none passes the SUCCESS filter.
            val payments = order.payments.orEmpty()
            if (payments.isNotEmpty()) {
                appendLine(RULE)
                payments.filter { it.paymentStatus == "SUCCESS" }
                    .forEach { appendAmount(it.paymentMethodNameSnapshot, it.tenderedAmount) }
                // Change prints only when it is above zero, so a null or zero changeTotal is left
                // out.
                if (header.changeTotal.positive()) appendAmount("Change", header.changeTotal)
            }
            if (settings?.receiptPrintOrderNote.enabled()) {
                appendImportant("ORDER NOTE", header.orderNote)
            }
            appendLine(RULE)
            // When a store profile is given, its footer lines replace "Thank you", even if the
            // footer is empty or null.
            if (storeProfile == null) {
                appendCentered("Thank you")
            } else {
                storeProfile.receiptFooter.orEmpty().forEach { appendWrapped(it) }
            }
            appendLine("Job: ${jobId.shortId()}")
            appendLine("")
        }
    }

    private fun appendKitchenItem(builder: StringBuilder, item: OrderItemEntity, settings: PosSettingsEntities.PosSettingsEntity?) {
        // Trailing zeros are stripped, so a quantity of 2.000 prints "2" and 1.50 prints "1.5".
        builder.appendWrapped("${item.quantity.quantity()} x ${item.productName1Snapshot}")
        item.modifierLabels().forEach { builder.appendWrapped("  + $it") }
        if (settings?.kitchenPrintItemNote.enabled()) {
            builder.appendImportant("ITEM NOTE", item.itemNote)
        }
        if (item.itemToGo) builder.appendLine("  [TO GO]")
        // The blank line separates one kitchen item from the next.
        builder.appendLine("")
    }

    private fun appendReceiptItem(builder: StringBuilder, item: OrderItemEntity, settings: PosSettingsEntities.PosSettingsEntity?) {
        // The item total sits in the right-hand column, and the name wraps in the space left of
        // it.
        builder.appendColumns("${item.quantity.quantity()} x ${item.productName1Snapshot}", item.itemTotal.money())
        item.modifierLabels().forEach { builder.appendWrapped("  + $it") }
        if (settings?.receiptPrintItemNote.enabled()) {
            builder.appendImportant("ITEM NOTE", item.itemNote)
        }
    }

    // Takes the first non-blank name of each modifier; malformed JSON yields no labels.
    private fun OrderItemEntity.modifierLabels(): List<String> {
        val encoded = modifierSnapshotJson ?: return emptyList()
        return runCatching {
            // A top-level value that is not an array, or a label that asString cannot read, makes
            // runCatching return an empty list for the whole item. Non-object elements and objects
            // with neither key are dropped one by one.
            JsonParser.parseString(encoded).asJsonArray.mapNotNull { element ->
                if (!element.isJsonObject) return@mapNotNull null
                val value = element.asJsonObject
                listOf("label", "modifier_item_name_snapshot").firstNotNullOfOrNull { key ->
                    value.get(key)?.takeIf { !it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() }
                }
            }
        }.getOrDefault(emptyList())
    }

    private fun StringBuilder.appendImportant(label: String, value: String?) {
        // A null or whitespace-only value prints nothing, so callers can pass optional notes
        // straight in.
        val text = value?.trim().orEmpty()
        if (text.isNotEmpty()) appendWrapped("$label: $text")
    }

    private fun StringBuilder.appendAmount(label: String, value: BigDecimal?) {
        appendColumns(label, value.money())
    }

    private fun StringBuilder.appendColumns(left: String, right: String) {
        // The right column takes at most 12 characters. For "$12.50" it takes 6, which leaves
        // leftWidth = 40 - 6 - 1 = 33. Earlier wrapped lines print as they are, and only the last
        // one is padded to line up the amount.
        val rightWidth = right.length.coerceAtMost(12)
        val leftWidth = WIDTH - rightWidth - 1
        val wrapped = left.wrap(leftWidth)
        wrapped.dropLast(1).forEach { appendLine(it) }
        val leftLine = wrapped.lastOrNull().orEmpty().take(leftWidth).padEnd(leftWidth)
        // takeLast keeps the end of an amount longer than 12 characters, so any leading characters
        // past that are dropped.
        appendLine("$leftLine ${right.takeLast(rightWidth)}")
    }

    private fun StringBuilder.appendWrapped(value: String) {
        value.wrap(WIDTH).forEach { appendLine(it) }
    }

    private fun StringBuilder.appendCentered(value: String) {
        val text = value.take(WIDTH)
        // The pad length centres the text: "RECEIPT" has 7 characters, and padStart to (7 + 40) /
        // 2 = 23 adds 16 leading spaces.
        appendLine(text.padStart((text.length + WIDTH) / 2))
    }

    /**
     * Each line written through these helpers is cut to WIDTH and ends with a single '\n'.
     */
    private fun StringBuilder.appendLine(value: String) {
        append(value.take(WIDTH)).append('\n')
    }

    /**
     * Breaks greedily at whitespace and collapses runs of whitespace into one space. A word longer
     * than width is cut into chunks, so "abcdefghijklm xy" at width 10 gives "abcdefghij" and then
     * "klm xy".
     */
    private fun String.wrap(width: Int): List<String> {
        val words = trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        // Blank input still yields one empty line, so appendWrapped prints a blank row and
        // appendColumns always has a last line to pad.
        if (words.isEmpty()) return listOf("")
        val lines = mutableListOf<String>()
        var line = ""
        for (word in words) {
            if (line.isNotEmpty() && line.length + 1 + word.length > width) {
                lines.add(line)
                line = ""
            }
            var token = word
            while (token.length > width) {
                if (line.isNotEmpty()) {
                    lines.add(line)
                    line = ""
                }
                lines.add(token.take(width))
                token = token.drop(width)
            }
            line = if (line.isEmpty()) token else "$line $token"
        }
        if (line.isNotEmpty()) lines.add(line)
        return lines
    }

    /**
     * Underscores become spaces, so "A_B" becomes "A B", and null or blank input prints "-".
     */
    private fun String?.readable(): String = orEmpty().replace('_', ' ').ifBlank { "-" }
    private fun BigDecimal?.quantity(): String = this?.stripTrailingZeros()?.toPlainString() ?: "0"
    /**
     * Rounds half-up to two decimals with no grouping, so 2.345 gives "$2.35" and null gives
     * "$0.00".
     */
    private fun BigDecimal?.money(): String = "$" + (this ?: BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP).toPlainString()
    private fun BigDecimal?.positive(): Boolean = this != null && this > BigDecimal.ZERO
    private fun BigDecimal?.negative(): Boolean = this != null && this < BigDecimal.ZERO
    /**
     * Only the value 1 enables a setting. Null, 0 and any other number leave it off.
     */
    private fun Int?.enabled(): Boolean = this == 1
    /**
     * Ids shorter than 8 characters are printed whole, in upper case.
     */
    private fun String.shortId(): String = takeLast(8).uppercase()
}
