/*
 * Builds the foodcourt print documents from an order with its items, payments and tax records:
 * customer receipts, card merchant copies, kitchen tickets, order summaries, change slips and cup
 * labels. Each public builder fills a fresh PrintBuilder row by row and returns its PrintDocument;
 * receipts, summaries and kitchen delete tickets then rewrite rows for spacing or inversion.
 * Settings are read through on(), where null falls back to a per-setting default. Item rows pass
 * through printGroups, printLines and mergeIdenticalCombos to merge identical rows before
 * appendItem draws each one. The object keeps no state between calls, so builders can run in any
 * order.
 */
package com.mirafen.pos.printer

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mirafen.pos.order.ItemSplit
import com.mirafen.pos.order.ServiceTypes
import com.mirafen.pos.order.persistence.OrderWithItems
import com.mirafen.pos.order.persistence.entity.OrderItemEntity
import com.mirafen.pos.order.persistence.entity.OrderPaymentEntity
import com.mirafen.pos.sync.dto.StoreProfileResponse
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities.PaymentMethodEntity
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities.PosSettingsEntity
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Every member works only on its arguments; rows are collected in a PrintBuilder created inside
 * each call.
 */
object FoodcourtPrintRenderer {

    /** Configured body size, clamped to 8..48. */
    private fun bodySize(configured: Int?): Int = (configured ?: 13).coerceIn(8, 48)

    /**
     * weightCount is how many identical weighted rows were folded into item. appendItem prints it
     * as an " xN" suffix when it is above 1.
     */
    private data class PrintedLine(val item: OrderItemEntity, val weightCount: Int)

    /**
     * Settings are stored as integers: only 1 means on, and any other number means off. A null
     * value takes legacyDefault, which is on unless the caller passes false.
     */
    fun on(value: Int?, legacyDefault: Boolean = true): Boolean = value?.let { it == 1 } ?: legacyDefault

    /**
     * The sign is taken before rounding and the digits are printed without it, so a negative
     * amount reads "-$1.01" rather than "$-1.01". A null amount prints "$0.00".
     */
    fun money(value: BigDecimal?): String {
        val amount = value ?: BigDecimal.ZERO
        val sign = if (amount.signum() < 0) "-$" else "$"
        // HALF_UP on the signed value rounds away from zero: -1.005 becomes -1.01, and 2.345
        // becomes 2.35.
        return sign + amount.setScale(2, RoundingMode.HALF_UP).abs().toPlainString()
    }

    /**
     * Trailing zeros are dropped and plain notation is kept. For example 2.500 prints "2.5", 10
     * prints "10" rather than "1E+1", and null prints "0".
     */
    private fun qty(value: BigDecimal?): String = (value ?: BigDecimal.ZERO).stripTrailingZeros().toPlainString()

    /**
     * Unless printFullInvoiceNumber is 1 (default off), only the last ten characters of the order
     * number are printed.
     */
    private fun invoice(value: String, settings: PosSettingsEntity?): String =
        if (on(settings?.printFullInvoiceNumber, false)) value else value.takeLast(10)

    /**
     * Splits an ISO-like timestamp into its first ten characters and up to eight characters after
     * the first 'T'. Without a 'T' the time part is empty.
     */
    private fun dateTime(value: String): Pair<String, String> =
        value.take(10) to value.substringAfter('T', "").take(8)

    /**
     * Blank names count as missing, so a missing preferred name falls back to the other. The
     * result is empty only when both names are blank or null.
     */
    private fun names(first: String?, second: String?, language: String?): List<String> {
        val one = first?.takeIf { it.isNotBlank() }
        val two = second?.takeIf { it.isNotBlank() }
        // "name 2", "name2" and "chinese" prefer the second name. "both" and "bilingual" print
        // both, but only once when they are equal. Any other value, including null, prefers the
        // first name.
        return when (language?.lowercase(Locale.ROOT)) {
            "name 2", "name2", "chinese" -> listOfNotNull(two ?: one)
            "both", "bilingual" -> listOfNotNull(one, two).distinct()
            else -> listOfNotNull(one ?: two)
        }
    }

    /** Card details printed on the customer receipt, without the merchant-copy header. */
    private fun appendCustomerCardDetails(b: PrintBuilder, slip: CardSlip, font: Int) {
        // Each field prints only when the slip holds it, so an empty slip adds no rows.
        slip.merchantName?.let {
            b.text(it, font = font, bold = true, center = true)
        }
        slip.merchantAddress?.let {
            b.text(it, font = font, center = true)
        }
        slip.merchantId?.let { b.text("Merchant ID:", it, font = font) }
        slip.transactionId?.let { b.text("Transaction ID:", it, font = font) }
        slip.authCode?.let { b.text("Auth Code:", it, font = font) }
        slip.cardBrand?.let { b.text("Card Brand:", it, font = font) }
        slip.lastFour?.let { b.text("Last 4:", it, font = font) }
        slip.rrn?.let { b.text("RRN:", it, font = font) }
        slip.trace?.let { b.text("Trace:", it, font = font) }
        slip.terminal?.let { b.text("Terminal:", it, font = font) }
    }

    /** Merchant copy of a card slip, ending with a signature line. */
    private fun appendMerchantCopy(b: PrintBuilder, slip: CardSlip, font: Int) {
        // Unlike the customer block, this copy adds the transaction type, invoice, entry mode,
        // date/time, result, currency and amount, and it ends with a signature line.
        b.text("— MERCHANT COPY —", font = font, bold = true, center = true)
        slip.merchantName?.let { b.text(it, font = font, bold = true, center = true) }
        slip.merchantAddress?.let { b.text(it, font = font, center = true) }
        slip.merchantId?.let { b.text("Merchant ID:", it, font = font) }
        slip.transactionType?.let { b.text("Type:", it, font = font) }
        slip.transactionId?.let { b.text("Transaction ID:", it, font = font) }
        slip.invoice?.let { b.text("Invoice:", it, font = font) }
        slip.rrn?.let { b.text("RRN:", it, font = font) }
        slip.trace?.let { b.text("Trace:", it, font = font) }
        slip.terminal?.let { b.text("Terminal:", it, font = font) }
        slip.cardBrand?.let { b.text("Card Brand:", it, font = font) }
        slip.lastFour?.let { b.text("Last 4:", it, font = font) }
        slip.authCode?.let { b.text("Auth Code:", it, font = font) }
        slip.entryMode?.let { b.text("Entry Mode:", it, font = font) }
        // Date and time share one row; when only one of them is present, it prints alone without a
        // separator.
        if (slip.transactionDate != null || slip.transactionTime != null) {
            b.text(
                "Date / Time:",
                listOfNotNull(slip.transactionDate, slip.transactionTime).joinToString(" "),
                font = font,
            )
        }
        slip.response?.let { b.text("Result:", it, font = font) }
        slip.currency?.let { b.text("Currency:", it, font = font) }
        // The slip amount is the payment's tendered amount when set, otherwise its applied amount
        // (see cardSlip).
        slip.amount?.let { b.text("Amount:", money(it), font = font) }
        b.text("Signature: __________________", font = font)
    }

    /** Fixed sample for hardware verification; deliberately uses fake card data. */
    fun sampleCardReceipt(): PrintDocument {
        // Every value here is a literal, and appendCustomerCardDetails lays out the card block
        // exactly as it does on a real receipt.
        val b = PrintBuilder()
        b.text("TEST PRINT — NOT A PAYMENT", font = 16, bold = true, center = true)
        b.text("SAMPLE CARD RECEIPT", font = 14, bold = true, center = true)
        b.rule()
        b.text("Demo POS Sample Store", font = 14, bold = true, center = true)
        b.text("#0008", font = 24, bold = true, center = true)
        b.text("2026-11-11", "6:35:10 PM", font = 13)
        b.text("Type:", "Sale", font = 13)
        b.text("Terminal:", "03", font = 13)
        b.text("Cashier:", "Sample Cashier", font = 13)
        b.text("Invoice#:", "SAMPLE0008", font = 13)
        b.rule()
        b.text("Sub-total:", "$28.45", font = 13)
        b.text("GST:", "$1.42", font = 13)
        b.text("Total:", "$29.87", 20, bold = true)
        b.rule()
        b.text("PAYMENT", font = 13, bold = true, center = true)
        b.text("Credit Card:", "$29.87", font = 13)
        b.text("Tip:", "$2.00", font = 13)
        b.text("Surcharge:", "$0.60", font = 13)
        appendCustomerCardDetails(
            b,
            CardSlip(
                merchantName = "Demo POS Richmond",
                merchantAddress = "123 Main Street",
                merchantId = "M-1",
                transactionId = "TXN-88213",
                authCode = "A0512",
                cardBrand = "VISA",
                lastFour = "4242",
                rrn = "000614",
                trace = null,
                terminal = "TD-03",
                invoice = null,
                transactionType = "Purchase",
                transactionDate = null,
                transactionTime = null,
                entryMode = null,
                response = "Approval",
                currency = "124",
                amount = BigDecimal("32.47"),
                merchantCopyOriginallyEnabled = true,
            ),
            font = 13,
        )
        b.rule()
        b.text("END OF TEST — NO CARD CHARGED", font = 12, bold = true, center = true)
        return b.build()
    }

    /**
     * Reads the card slip stored in a payment's metadata; null when the
     * metadata is missing, unreadable or has no gateway provider.
     */
    private fun cardSlip(payment: OrderPaymentEntity): CardSlip? {
        // Only payments whose metadata is a JSON object with a gateway_provider key produce a
        // slip. Cash and other non-gateway payments return null, so callers' mapNotNull drops
        // them.
        val meta = payment.metaJson?.takeIf { it.isNotBlank() } ?: return null
        // Malformed JSON, or JSON that is not an object, is caught and treated as no slip rather
        // than failing the print.
        val json = runCatching { JsonParser.parseString(meta).asJsonObject }.getOrNull() ?: return null
        if (!json.has("gateway_provider")) return null
        // Tries each key in order and keeps the first value that is present, not JSON null, and
        // non-empty after trimming. For example, merchant_name wins over store_name when both are
        // set.
        fun value(vararg names: String): String? = names.firstNotNullOfOrNull { name ->
            json[name]?.takeIf { !it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() }
        }
        return CardSlip(
            merchantName = value("merchant_name", "store_name"),
            merchantAddress = value("merchant_address", "store_address"),
            merchantId = value("merchant_id"),
            transactionId = value("transaction_id", "trans_index_code"),
            authCode = value("approval_code", "auth_code"),
            cardBrand = value("card_brand"),
            lastFour = value("card_last_four")?.filter { it.isDigit() }?.takeLast(4),
            rrn = value("rrn"),
            trace = value("trace_number"),
            terminal = value("terminal_id", "terminal_name"),
            invoice = value("invoice_number"),
            transactionType = value("transaction_type"),
            transactionDate = value("transaction_date"),
            transactionTime = value("transaction_time"),
            entryMode = value("entry_mode"),
            response = value("response_description", "response_code"),
            currency = value("currency_numeric"),
            amount = payment.tenderedAmount ?: payment.appliedAmount,
            merchantCopyOriginallyEnabled = json.get("merchant_copy_originally_enabled")
                ?.takeIf { it.isJsonPrimitive }
                ?.asBoolean
                ?: false,
        )
    }

    /**
     * Holds the gateway fields read from payment metadata. Each text field is null when the
     * gateway did not send it, and both card blocks skip nulls.
     */
    private data class CardSlip(
        val merchantName: String?,
        val merchantAddress: String?,
        val merchantId: String?,
        val transactionId: String?,
        val authCode: String?,
        val cardBrand: String?,
        val lastFour: String?,
        val rrn: String?,
        val trace: String?,
        val terminal: String?,
        val invoice: String?,
        val transactionType: String?,
        val transactionDate: String?,
        val transactionTime: String?,
        val entryMode: String?,
        val response: String?,
        val currency: String?,
        val amount: BigDecimal?,
        val merchantCopyOriginallyEnabled: Boolean,
    )

    /**
     * Merchant copies of the card slips of successful payments. On a reprint
     * only slips whose merchant copy was printed originally are repeated.
     */
    fun merchantCopies(
        order: OrderWithItems,
        settings: PosSettingsEntity?,
        reprint: Boolean = false,
    ): List<PrintDocument> {
        /**
         * && binds tighter than ||, so a normal print needs printMerchantCopy (default on) and a
         * reprint needs printMerchantCopyOnReprint (default off).
         */
        if (!reprint && !on(settings?.printMerchantCopy) || reprint && !on(settings?.printMerchantCopyOnReprint, false)) {
            return emptyList()
        }
        val font = bodySize(settings?.receiptFontSize)
        /**
         * One document is built per successful gateway payment, so a split payment over two cards
         * prints two merchant copies.
         */
        return order.payments.orEmpty()
            .filter { it.paymentStatus == "SUCCESS" }
            .mapNotNull(::cardSlip)
            .filter { !reprint || it.merchantCopyOriginallyEnabled }
            .map { slip ->
                PrintBuilder().apply { appendMerchantCopy(this, slip, font) }.build()
            }
    }

    /** The ticket-number block shared by receipts, kitchen tickets and summaries. */
    private fun ticket(
        b: PrintBuilder,
        order: OrderWithItems,
        settings: PosSettingsEntity?,
        title: String = "",
        titleSize: Int = 18,
        pickupSize: Int = 24,
    ) {
        // Callers must pass an order whose order entity is loaded; otherwise this throws
        // IllegalArgumentException.
        val real = requireNotNull(order.order)
        // Three cases. With ticket numbers and QR both on, it prints the optional title and then a
        // QR code. With ticket numbers on alone, it prints one row holding the title and
        // "#number". With ticket numbers off, it prints only a non-empty title.
        if (ticketEnabled(order, settings) && on(settings?.printTicketNumberAsQrCode, false)) {
            if (title.isNotEmpty()) b.text(title, font = titleSize, bold = true)
            // The QR payload joins the store code, the accounting date with its dashes removed,
            // and the ticket number without its leading '#', with '-' between them.
            val payload = real.storeCodeSnapshot +
                "-" +
                real.accountingDate.replace("-", "") +
                "-" +
                real.ticketNumberSnapshot.removePrefix("#")
            b.symbol(payload, "QR")
        } else if (ticketEnabled(order, settings)) {
            b.text(
                title,
                "#" + real.ticketNumberSnapshot.removePrefix("#"),
                if (title.isEmpty()) pickupSize else titleSize,
                bold = true,
                leftSize = pickupSize,
                lineHeight = 1.05f,
                leftExtraGap = 2,
                separatorMode = 4,
            )
        } else if (title.isNotEmpty()) {
            b.text(title, font = titleSize, bold = true)
        }
    }

    /**
     * Ticket numbers print only when printTicketNumber is on (default off) and the order has a
     * non-blank ticket number snapshot.
     */
    private fun ticketEnabled(order: OrderWithItems, settings: PosSettingsEntity?): Boolean =
        on(settings?.printTicketNumber, false) && order.order?.ticketNumberSnapshot.isNullOrBlank().not()

    /**
     * Nothing prints when ServiceTypes.foodcourtMarker returns null for the order's service type
     * snapshot.
     */
    private fun typeMarker(b: PrintBuilder, order: OrderWithItems, size: Int) {
        ServiceTypes.foodcourtMarker(order.order?.serviceTypeSnapshot)?.let {
            b.text(it, font = size, bold = true, lineHeight = 1.2f)
        }
    }

    // ------------------------------------------------------------------
    // Customer receipt.
    // ------------------------------------------------------------------

    /**
     * Customer receipt built from the print settings; a reprint adds a
     * REPRINT banner and an unpaid order an UNPAID banner.
     */
    fun receipt(
        order: OrderWithItems,
        settings: PosSettingsEntity?,
        reprint: Boolean = false,
        paymentMethods: List<PaymentMethodEntity> = emptyList(),
        storeProfile: StoreProfileResponse.StoreProfileDto? = null,
        originalOrderNo: String? = null,
    ): PrintDocument {
        // paid is decided only by paidAt. It controls the UNPAID banner, the Type row, rounding in
        // the total, the payment block, the surcharge table and the suggested tips.
        val real = requireNotNull(order.order)
        val paid = real.paidAt != null
        val payments = order.payments.orEmpty()
        val receiptFont = bodySize(settings?.receiptFontSize)
        val b = PrintBuilder()

        // The REPRINT / UNPAID banner comes before the store header.
        if (reprint) {
            b.text("REPRINT", font = 14, bold = true, center = true, lineHeight = 1.25f, separatorMode = 4)
        } else if (!paid) {
            b.text("UNPAID", font = 14, bold = true, center = true, lineHeight = 1.25f)
        }
        // Remembers where the store header starts. The spacing pass at the end uses it to tell
        // banner rows from header rows.
        val startOfReceipt = b.rows.size

        // Store header from the store profile: logo, line 1 (falling back to
        // the store name, then the store code), line 2, line 3 and the tax
        // registration number.
        val header = storeProfile?.receiptHeader
        // The logo is added as a raw image row straight into the builder's row list.
        header?.logoUrl?.takeIf { it.isNotBlank() }?.let { b.rows.add(PrintRow(imageUrl = it)) }
        val headerLine1 = header?.line1?.takeIf { it.isNotBlank() } ?: storeProfile?.name1 ?: real.storeCodeSnapshot.ifBlank { real.storeCode }
        b.text(headerLine1, font = 14, bold = true, center = true, lineHeight = 1.25f)
        listOfNotNull(header?.line2, header?.line3, header?.taxRegistrationNo)
            .filter { it.isNotBlank() }
            .forEach { b.text(it, font = 14, center = true, lineHeight = 1.25f) }
        // Rows from startOfReceipt up to here are the store header; the spacing pass gives all of
        // them except the last a wider gap.
        val endOfReceiptHeader = b.rows.size

        // The ticket block is called with no title, so the ticket number row uses pickupSize (24)
        // on its right side.
        ticket(b, order, settings)
        typeMarker(b, order, 16)
        // Date, type, terminal, cashier and invoice
        b.rule()
        run {
            val basis = real.paidAt ?: real.createdAt
            // The date/time shown is from paidAt, or from createdAt while unpaid. The hour is
            // turned into 12-hour form: "14:05:09" becomes "2:05:09 PM", "00:15:00" becomes
            // "12:15:00 AM", and a non-numeric hour leaves the raw time.
            val (d, tRaw) = dateTime(basis)
            // 12-hour clock: "21:06:31" → "9:06:31 PM"
            val t = tRaw.take(2).toIntOrNull()?.let { h ->
                val h12 = if (h % 12 == 0) 12 else h % 12
                "$h12${tRaw.drop(2)} ${if (h < 12) "AM" else "PM"}"
            } ?: tRaw
            b.text(d, t, font = 14, lineHeight = 1.15f)
        }
        // A paid order with a negative final total is labelled Refund; any zero or positive total
        // is a Sale.
        if (paid) b.text("Type:", if ((real.finalTotal ?: BigDecimal.ZERO).signum() == -1) "Refund" else "Sale", font = receiptFont)
        real.stationNumberSnapshot?.let { b.text("Terminal:", it, font = receiptFont) }
        // The cashier is the staff member who closed the order, falling back to the creator and
        // then to an empty value.
        b.text("Cashier:", real.closedByStaffNameSnapshot ?: real.createdByStaffNameSnapshot ?: "", font = receiptFont)
        b.text("Invoice#:", invoice(real.orderNo, settings), font = receiptFont)
        // The original order number and non-blank reason print only for REFUND orders. Both use
        // the same invoice truncation as the main number.
        if (real.orderType == "REFUND") {
            originalOrderNo?.let { b.text("Original#:", invoice(it, settings), font = receiptFont) }
            real.refundReason?.takeIf { it.isNotBlank() }?.let { b.text("Reason:", it, font = receiptFont) }
        }

        // Items block
        b.rule()
        b.text(
            "Item",
            "Total",
            font = receiptFont,
            middle = "Qty",
            rightSize = 34,
            lineHeight = 1.35f,
        )
        // Only ACTIVE rows are printed, summed in Total items, and used to look up combo parents.
        val activeItems = order.items.orEmpty().filter { it.itemStatus == "ACTIVE" }
        // With duplicate clientLineId values, associateBy keeps the last row for that id.
        val itemMap = activeItems.associateBy { it.clientLineId }
        printLines(
            activeItems,
            on(settings?.receiptConsolidateIdenticalItems),
            on(settings?.receiptMergeIdenticalWeightItems, false),
            mergeCombos = true,
        ).forEach { line ->
            b.rule(true)
            // A combo member's parent is looked up among active items only; a missing or inactive
            // parent leaves it null.
            val parent = line.item.comboParentClientLineId?.let(itemMap::get)
            // A combo member repeating its parent's non-blank note would print the same note
            // twice, so its own copy is hidden.
            val suppressNote = parent != null && !parent.itemNote.isNullOrBlank() && parent.itemNote == line.item.itemNote
            appendItem(
                b,
                line.item,
                settings?.receiptLanguage,
                receiptFont,
                settings,
                receipt = true,
                weightCount = line.weightCount,
                suppressItemNote = suppressNote,
            )
        }

        // Totals block
        b.rule()
        b.text("Sub-total:", money(real.itemsSubtotal), font = receiptFont)
        if ((real.discountTotal ?: BigDecimal.ZERO).signum() != 0) {
            // A percent-typed discount shows "Discount 10%:" instead of a bare
            // "Discount:" when the percent alone made up the whole discount.
            val discountLabel = if (
                real.orderDiscountType.equals("PERCENT", ignoreCase = true) &&
                (real.orderDiscountAmount ?: BigDecimal.ZERO).compareTo(real.discountTotal) == 0
            ) {
                "Discount ${qty(real.orderDiscountValue)}%:"
            } else {
                "Discount:"
            }
            // The discount is negated before printing, so a 3.00 discount shows as "-$3.00".
            b.text(discountLabel, money(real.discountTotal?.negate()), font = receiptFont)
        }
        // The label comes from serviceChargeName when set and is printed as given. The colon
        // appears only in the default "Service Charge:".
        if ((real.serviceChargeTotal ?: BigDecimal.ZERO).signum() != 0) b.text(settings?.serviceChargeName ?: "Service Charge:", money(real.serviceChargeTotal), font = receiptFont)
        // Tax lines grouped by snapshot type, then name, then tax code.
        run {
            val taxes = order.orderTaxes.orEmpty()
            // Records are grouped by trimmed tax type, then by tax name, then by tax code. Each
            // group prints one row holding the sum of its amounts.
            val groupedByType = taxes.groupBy { rec ->
                rec.taxTypeSnapshot?.trim()?.takeIf { it.isNotEmpty() }
                    ?: rec.taxNameSnapshot?.trim()?.takeIf { it.isNotEmpty() }
                    ?: rec.taxCode
            }
            // Without any tax records, one row shows the order's tax total, labelled for
            // tax-exempt orders when they apply.
            if (groupedByType.isEmpty()) {
                b.text(
                    if (real.taxExempt) "Tax (Tax Exempt):" else "Tax:",
                    money(real.taxTotal),
                    font = receiptFont,
                )
            } else {
                // The tax-exempt suffix is added to every group label, giving for example "GST
                // (Tax Exempt):".
                groupedByType.forEach { (typeKey, records) ->
                    val suffix = if (real.taxExempt) " (Tax Exempt)" else ""
                    b.text(
                        "$typeKey$suffix:",
                        money(records.fold(BigDecimal.ZERO) { acc, r -> acc + (r.taxAmount ?: BigDecimal.ZERO) }),
                        font = receiptFont,
                    )
                }
            }
            // "Other Tax" covers whatever part of the order's tax total the
            // tax records don't add up to.
            val summed = taxes.fold(BigDecimal.ZERO) { acc, r -> acc + (r.taxAmount ?: BigDecimal.ZERO) }
            // With a 1.50 tax total and records that add up to 1.42, an "Other Tax: $0.08" row
            // keeps the printed taxes equal to the total. No such row prints when there are no
            // records.
            if (groupedByType.isNotEmpty() && summed.compareTo(real.taxTotal ?: BigDecimal.ZERO) != 0) {
                val other = (real.taxTotal ?: BigDecimal.ZERO) - summed
                b.text("Other Tax:", money(other), font = receiptFont)
            }
        }
        // A null final total is treated as zero for the total, surcharge and tip lines below.
        val finalTotal = real.finalTotal ?: BigDecimal.ZERO
        // Cash rounding is taken out of the printed total only on paid receipts; unpaid ones show
        // the final total unchanged.
        val cashRoundingForTotal = if (paid) real.cashRoundingAmount ?: BigDecimal.ZERO else BigDecimal.ZERO
        // With a final total of 10.00 and rounding of -0.02, the Total row reads $10.02, and the
        // rounding is shown separately under PAYMENT.
        val totalBeforeRounding = finalTotal - cashRoundingForTotal
        b.text("Total:", money(totalBeforeRounding), 20, bold = true, lineHeight = 1.05f, leftExtraGap = 2)
        // This sums the raw quantity of each active row, so a weighted row adds its weight. For
        // example, 2 units plus 0.5 gives "2.5".
        val itemCount = activeItems
            .fold(BigDecimal.ZERO) { acc, i -> acc + (i.quantity ?: BigDecimal.ZERO) }
        b.text("Total items: " + qty(itemCount), font = receiptFont)

        // PAYMENT title in the body font, rule above
        if (paid) {
            b.rule()
            b.text("PAYMENT", font = receiptFont, bold = true, center = true)
            // Only successful payments are listed, in the order set by PaymentSequenceComparator.
            payments.filter { it.paymentStatus == "SUCCESS" }.sortedWith(PaymentSequenceComparator()).forEach {
                // Cash payments and every payment on a REFUND order show the tendered amount;
                // other payments show the applied amount.
                b.text(it.paymentMethodNameSnapshot + ":", money(if (real.orderType == "REFUND" || it.paymentMethodType.equals("CASH", true)) it.tenderedAmount else it.appliedAmount), font = receiptFont)
            }
            b.text("Tip:", money(real.tipTotal), font = receiptFont)
            b.text("Surcharge:", money(real.surchargeTotal), font = receiptFont)
            // Cash rounding and change due appear only when a successful cash payment exists.
            // Change prints even when it is zero.
            if (payments.any { it.paymentStatus == "SUCCESS" && it.paymentMethodType.equals("CASH", true) }) {
                // A positive rounding gets an explicit '+'; a negative one already carries "-$"
                // from money().
                if ((real.cashRoundingAmount ?: BigDecimal.ZERO).signum() != 0) b.text("Cash Rounding:", (if (real.cashRoundingAmount.signum() > 0) "+" else "") + money(real.cashRoundingAmount), font = receiptFont)
                b.text("Change due:", money(real.changeTotal), font = receiptFont)
            }
            // Card details from each successful gateway payment follow the payment block when
            // printCustomerReceiptHeader is on (default on).
            if (on(settings?.printCustomerReceiptHeader)) {
                payments.filter { it.paymentStatus == "SUCCESS" }.mapNotNull(::cardSlip).forEach { appendCustomerCardDetails(b, it, receiptFont) }
            }
        }

        // YOU SAVE key — promotion (item) and order-level discounts
        val totalDiscount = real.discountTotal ?: BigDecimal.ZERO
        // The saving is split into order-level discount and the remainder, which is treated as
        // item discount. With a 5.00 total and a 3.00 order discount, the row reads "You Save:
        // item disc.$2.00 order disc.$3.00".
        if (totalDiscount.signum() > 0) {
            val orderDisc = real.orderDiscountAmount ?: BigDecimal.ZERO
            val promoDisc = (real.discountTotal - orderDisc)
            val saveParts = arrayOf(
                if (promoDisc > BigDecimal.ZERO) "item disc." + money(promoDisc) else null,
                if (orderDisc > BigDecimal.ZERO) "order disc." + money(orderDisc) else null,
            )
            b.text("You Save: " + saveParts.filterNotNull().joinToString(" "), font = receiptFont)
        }

        // Order note
        if (on(settings?.receiptPrintOrderNote)) {
            // The "Order Note" heading uses the builder's default font, while the note itself uses
            // the receipt body font.
            real.orderNote?.takeIf { it.isNotBlank() }?.let {
                b.rule();b.text("Order Note", bold = true);b.text(real.orderNote ?: "", font = receiptFont)
            }
        }

        // Unpaid receipts list the surcharge of each active payment method.
        if (!paid) {
            // Only methods with status 1 and a positive rate are listed. Grouping on the rate with
            // trailing zeros stripped puts 3.0 and 3.00 in the same row.
            val activeSurcharges = paymentMethods.filter {
                it.status == 1 && (it.surchargeRate ?: BigDecimal.ZERO) > BigDecimal.ZERO
            }.groupBy { it.surchargeRate.stripTrailingZeros() }
            if (activeSurcharges.isNotEmpty()) {
                b.rule()
                b.text("Surcharge request if you pay by", center = true, bold = true)
                activeSurcharges.forEach { (rate, methods) ->
                    val creditKeys = setOf("CREDIT", "CREDITCARD")
                    // A group of two or more methods that are all credit types collapses to
                    // "Credit Card". Underscores are removed and case is ignored, so "credit_card"
                    // matches "CREDITCARD". Other groups list their names joined by " / ".
                    val labels = if (methods.size > 1 && methods.all { creditKeys.contains(it.paymentType?.replace("_", "")?.uppercase(Locale.ROOT)) }) {
                        "Credit Card"
                    } else methods.joinToString(" / ", transform = PaymentMethodNameLabel)
                    // With a 29.87 total at 2.5%, 74.675 divided by 100 keeps three decimals as
                    // 0.747, and HALF_UP to cents gives 0.75. The row reads "Credit Card 2.5% =
                    // $0.75" with $30.62 on the right.
                    val surcharge = (totalBeforeRounding * rate).divide(BigDecimal("100"), RoundingMode.HALF_EVEN).setScale(2, RoundingMode.HALF_UP)
                    b.text("$labels ${qty(rate)}% = ${money(surcharge)}", money(totalBeforeRounding + surcharge), font = receiptFont)
                }
            }
        }

        // Up to three suggested tips on unpaid receipts.
        if (!paid && on(settings?.enableSuggestedTips, false)) {
            // With tipBeforeTax on, tips are computed on the items subtotal less discounts;
            // otherwise on the final total. Either way, the Total column adds the tip to the final
            // total.
            val basisAmount = if (on(settings?.tipBeforeTax, false)) (real.itemsSubtotal ?: BigDecimal.ZERO) - (real.discountTotal ?: BigDecimal.ZERO) else finalTotal
            // Unset or non-positive percents are dropped, so between zero and three tip rows
            // print.
            val tipRates = listOfNotNull(
                settings?.suggestedTipPercent1,
                settings?.suggestedTipPercent2,
                settings?.suggestedTipPercent3,
            ).filter { it > BigDecimal.ZERO }
            if (tipRates.isNotEmpty()) {
                b.rule()
                b.text("Suggested Tips", center = true, bold = true)
                b.text("Tips", "Total")
                // Example: a 20.00 basis at 15% gives a 3.00 tip, and the row reads "15% = $3.00"
                // with the final total plus 3.00 on the right.
                tipRates.take(3).forEach { rate ->
                    val tip = (basisAmount * rate).divide(BigDecimal("100"), RoundingMode.HALF_EVEN).setScale(2, RoundingMode.HALF_UP)
                    b.text("${qty(rate)}% = ${money(tip)}", money(finalTotal + tip), font = receiptFont)
                }
            }
        }

        // Order number as a CODE128 barcode.
        if (on(settings?.printReceiptBarcode)) {
            // The barcode encodes the full order number, even when the invoice row shows only its
            // last ten characters.
            b.rule();b.symbol(real.orderNo, "CODE128")
        }

        // Printed footer: up to five non-blank lines, each capped at 50
        // unicode code points.
        val footerLines = (storeProfile?.receiptFooter ?: emptyList()).filter { it.isNotBlank() }.take(5).map { line ->
            val scalars = line.codePoints().limit(50).toArray()
            // Limiting by code points rather than chars keeps characters outside the basic plane,
            // such as emoji, whole at the 50 limit.
            String(scalars, 0, scalars.size)
        }
        // Footer block (only when present) — separated by a rule above it.
        val footerStart = if (footerLines.isNotEmpty()) { b.rule(); b.rows.size } else b.rows.size
        footerLines.forEach { b.text(it, lineHeight = 1.45f) }

        // Row spacing: rules get fixed padding; the REPRINT banner and the
        // store header lines (except the last) get wider gaps; rows before
        // the footer are marked as such.
        val rows = b.rows.mapIndexed { index, row ->
            if (row.rule) {
                // Rules keep a fixed 2 before and after, whatever spacing the builder gave them.
                row.copy(spaceBefore = 2, spaceAfter = 2)
            } else {
                val gap = when {
                    // Only a "REPRINT" row before the header gets the 8 gap; the UNPAID banner
                    // falls through to the default of 2.
                    row.left == "REPRINT" && index < startOfReceipt -> 8f
                    // Every header row but the last gets 4, so the gap under the header is the
                    // normal one.
                    index in startOfReceipt until endOfReceiptHeader && index != endOfReceiptHeader - 1 -> 4f
                    else -> 2f
                }
                // Rows before the footer are marked to trim vertical whitespace; footer rows keep
                // their 1.45 line height untouched.
                row.copy(fixedLineGap = gap, trimVerticalWhitespace = index < footerStart)
            }
        }
        return PrintDocument(
            rows = rows,
        )
    }

    // ------------------------------------------------------------------
    // Kitchen ticket. Short names and descriptions come from [products].
    // ------------------------------------------------------------------

    fun kitchen(
        order: OrderWithItems,
        items: List<OrderItemEntity>,
        settings: PosSettingsEntity?,
        printedAt: String,
        printerName: String,
        title: String = "<Summary>",
        language: String? = "Name1",
        itemSize: Int = 16,
        modifierSize: Int = 13,
        modifierLanguage: String? = language,
        shortNames: Boolean = false,
        products: Map<String, PrintSnapshot.ProductInfo> = emptyMap(),
        itemTicket: Boolean = false,
        senderName: String? = null,
    ): PrintDocument? {
        // Combo header rows are dropped when comboHeader is off (default on); their member rows
        // stay.
        val relevantItems = items.filterNot {
            it.productTypeSnapshot.equals("COMBO", true) && !on(settings?.comboHeader)
        }
        // Returns null when no row is left to print, so callers skip sending a ticket.
        if (relevantItems.isEmpty()) return null

        val real = requireNotNull(order.order)
        val b = PrintBuilder()
        // Delete and resend tickets get a large centred title and an untitled ticket row; all
        // other titles go to the side label.
        if (title == "<<Delete>>" || title == "<<Resend>>") {
            b.text(title, font = 24, bold = true, center = true)
            ticket(b, order, settings, pickupSize = 28)
        } else {
            // A combo summary title always prints. A "<Summary>" title under a second-name
            // language prints as "<总单>" when printKitchenSummaryTitle is on. Other titles print
            // only with that setting, else the label is empty.
            val sideLabel = when {
                title == "<COMBO SUMMARY>" -> title
                on(settings?.printKitchenSummaryTitle) && title == "<Summary>" &&
                    language?.lowercase(Locale.ROOT) in setOf("chinese", "name2", "name 2") -> "<总单>"
                on(settings?.printKitchenSummaryTitle) -> title
                else -> ""
            }
            // Passing an empty label makes ticket print the number alone, or nothing when ticket
            // numbers are off.
            ticket(b, order, settings, sideLabel, titleSize = 24, pickupSize = 28)
        }
        // The kitchen service-type marker is larger (18) than the receipt's (16).
        typeMarker(b, order, 18)
        run {
            // The sender passed in overrides the staff member who created the order.
            if (on(settings?.kitchenPrintEmployeeName)) b.text("Service: " + (senderName ?: real.createdByStaffNameSnapshot ?: ""), font = 12)
            if (on(settings?.kitchenPrintPrinterName, false)) b.text("Printer: " + printerName, font = 12)
            // Print date and time come from printedAt, not from the order's timestamps.
            if (on(settings?.kitchenPrintDateTime)) {
                val (d, t) = dateTime(printedAt)
                // In big mode, date and time print on separate bold rows at bigKitchenDateFontSize
                // (default 20), and kitchenShowTimeOnly drops the date row. Otherwise both share
                // one 12-point row.
                if (on(settings?.bigKitchenDate, false)) {
                    if (!on(settings?.kitchenShowTimeOnly, false)) {
                        b.text("Print date: $d", font = settings?.bigKitchenDateFontSize ?: 20, bold = true)
                    }
                    b.text("Print time: $t", font = settings?.bigKitchenDateFontSize ?: 20, bold = true)
                } else {
                    val datePart = if (on(settings?.kitchenShowTimeOnly, false)) "" else "Print date: $d  "
                    b.text("${datePart}Print time: $t", font = 12)
                }
            }
            // The invoice number follows the same ten-character truncation as the receipt, and it
            // is enlarged and bolded only when bigInvoiceNumber is on.
            if (on(settings?.kitchenPrintInvoiceNumber)) {
                val invoiceLine = "Invoice: #" + invoice(real.orderNo, settings)
                b.text(
                    invoiceLine,
                    font = if (on(settings?.bigInvoiceNumber, false)) {
                        settings?.bigInvoiceNumberFontSize ?: 20
                    } else 12,
                    bold = on(settings?.bigInvoiceNumber, false),
                )
            }
            b.rule()
        }
        // itemsStart and itemsEnd bound the item rows, including modifiers, notes and description
        // rows, so the delete inversion at the end can target them.
        val itemsStart = b.rows.size
        printLines(
            relevantItems,
            on(settings?.kitchenConsolidateIdenticalItems),
            on(settings?.kitchenMergeIdenticalWeightItems, false),
            mergeCombos = true,
        ).forEach { line ->
            val item = line.item
            // The parent is searched among relevantItems, so a member whose combo header was
            // filtered out is treated as top-level and keeps its TO GO tag and note.
            val parent = item.comboParentClientLineId
                ?.takeIf { it.isNotBlank() }
                ?.let { id -> relevantItems.firstOrNull { it.clientLineId == id } }
            appendItem(
                b,
                item,
                language,
                itemSize,
                settings,
                false,
                false,
                modifierSize,
                modifierLanguage,
                when {
                    // Short names are used only when requested and the product has one; a null
                    // value makes appendItem fall back to the order's name snapshots.
                    shortNames -> products[item.productId]?.shortName
                    else -> null
                },
                line.weightCount,
                itemNoteSize = 18,
                suppressFamilyMetadata = parent != null,
                suppressItemNote = parent != null && item.itemNote == parent.itemNote,
            )
            // Product descriptions print as extra bold italic '*' rows under each item, using the
            // modifier language and size.
            if (on(settings?.productDescriptionAsModifier, false)) {
                val product = products[item.productId]
                names(product?.description1, product?.description2, modifierLanguage).forEach { label ->
                    b.text(
                        "*$label",
                        font = modifierSize,
                        bold = true,
                        italic = true,
                        inverted = on(settings?.modifierColorInverted, false),
                        leftIndentSize = 18,
                    )
                }
            }
        }
        // Order and kitchen notes start after this index, so they are never inverted on delete
        // tickets.
        val itemsEnd = b.rows.size
        if (on(settings?.kitchenPrintOrderNote)) {
            // The order note gets its own rule, font size and inversion setting; the kitchen note
            // below shares the rule and size but is never inverted.
            real.orderNote?.takeIf { it.isNotBlank() }?.let { b.rule(); b.text(real.orderNote ?: "", font = settings?.orderNoteFontSize ?: 13, inverted = on(settings?.orderNoteColorInverted, false)) }
        }
        // The kitchen note follows the order note under the same setting.
        if (on(settings?.kitchenPrintOrderNote)) {
            real.kitchenNote?.takeIf { it.isNotBlank() }?.let {
                b.text(real.kitchenNote ?: "", font = settings?.orderNoteFontSize ?: 13)
            }
        }
        b.rule()

        val document = b.build()
        // On delete tickets with deletedItemColorInverted on (default on), the title row and every
        // non-rule item row are inverted.
        return (if (title == "<<Delete>>" && on(settings?.deletedItemColorInverted)) {
            document.copy(rows = document.rows.mapIndexed { index, row ->
                if (row.left == "<<Delete>>" || index in itemsStart until itemsEnd && !row.rule) {
                    row.copy(inverted = true)
                } else row
            })
        } else {
            document
        })
    }

    // ------------------------------------------------------------------
    // Order summary ticket.
    // ------------------------------------------------------------------
    fun summary(
        order: OrderWithItems,
        items: List<OrderItemEntity>,
        settings: PosSettingsEntity?,
        printedAt: String,
        deleted: Boolean = false,
        senderName: String? = null,
    ): PrintDocument? {
        // An empty item list yields no summary.
        if (items.isEmpty()) return null
        val real = requireNotNull(order.order)
        val b = PrintBuilder()
        // The title doubles as the ticket label, so a summary prints "<<Delete>>" or "<<Summary>>"
        // next to the ticket number.
        ticket(b, order, settings, if (deleted) "<<Delete>>" else "<<Summary>>", titleSize = 18, pickupSize = 24)
        b.text("Service: " + (senderName ?: real.createdByStaffNameSnapshot ?: ""))
        b.text("Invoice: " + invoice(real.orderNo, settings))
        // Date and time print on one line from printedAt in 24-hour form, unlike the receipt's
        // 12-hour clock.
        val (sd, st) = dateTime(printedAt)
        b.text("$sd $st")
        b.rule()
        // Weighted rows are never merged here because mergeWeight is false, and combo families are
        // not merged because consolidated skips mergeIdenticalCombos.
        consolidated(items, on(settings?.summaryConsolidatedItemQuantity), false).forEach { item ->
            appendItem(b, item, settings?.summaryLanguage, bodySize(settings?.summaryFontSize), settings, summary = true)
        }
        if (on(settings?.summaryPrintOrderNote)) {
            real.orderNote?.takeIf { it.isNotBlank() }?.let { b.rule(); b.text(real.orderNote ?: "", font = bodySize(settings?.summaryFontSize), italic = true) }
        }
        b.rule()

        // The space adjustment (-10..30) is spread over each row's font size.
        val effectiveSpaceAdjust = (settings?.summarySpaceAdjust ?: 0).coerceIn(-10, 30)
        // The space adjustment is clamped to -10..30 above. Dividing by the row's font size adds
        // more height to small text: 13 on a 13-point row with height 1.35 gives 2.35.
        val adjustedRows = b.rows.map { row ->
            if (row.rule) {
                row
            } else {
                // Line height never drops below 1. For example, -10 on a 13-point row with height
                // 1.2 would give about 0.43, which is raised to 1.
                row.copy(
                    lineHeight = (row.lineHeight + effectiveSpaceAdjust.toFloat() / row.size.toFloat())
                        .coerceAtLeast(1f),
                )
            }
        }
        return PrintDocument(adjustedRows)
    }

    // ------------------------------------------------------------------
    // Change slip — only when the setting is on, there is change and the
    // payment set contains at least one cash payment.
    // ------------------------------------------------------------------
    fun changeSlip(order: OrderWithItems, settings: PosSettingsEntity?): PrintDocument? {
        val real = requireNotNull(order.order)
        // printChangeSlip defaults off, so no slip prints unless it is set to 1.
        if (!on(settings?.printChangeSlip, false)) return null
        // A null, zero or negative change total means no slip.
        if ((real.changeTotal ?: BigDecimal.ZERO) <= BigDecimal.ZERO) return null
        // Change from a card-only payment set does not produce a slip.
        if (order.payments.orEmpty().none { it.paymentStatus == "SUCCESS" && it.paymentMethodType.equals("CASH", true) }) return null
        val b = PrintBuilder()
        b.text("CHANGE SLIP", font = 14, bold = true, center = true)
        b.rule()
        b.text("Change:", money(real.changeTotal), 20, bold = true)
        b.rule()
        // The order number prints in full here, without the invoice truncation.
        if (on(settings?.changeSlipShowOrderNumber, false)) b.text("Order#: " + real.orderNo)
        if (on(settings?.changeSlipShowDateTime)) {
            val basis = real.paidAt ?: real.createdAt
            val (d, tRaw) = dateTime(basis)
            // Same 12-hour conversion as the receipt: "21:06:31" becomes "9:06:31 PM".
            val t = tRaw.take(2).toIntOrNull()?.let { h ->
                val h12 = if (h % 12 == 0) 12 else h % 12
                "$h12${tRaw.drop(2)} ${if (h < 12) "AM" else "PM"}"
            } ?: tRaw
            b.text("$d $t")
        }
        // The server falls back from the closing staff member to the creator and then to an empty
        // value.
        if (on(settings?.changeSlipShowServerName, false)) b.text("Server: " + (real.closedByStaffNameSnapshot ?: real.createdByStaffNameSnapshot ?: ""))
        b.rule()
        return b.build()
    }

    // ------------------------------------------------------------------
    // Cup labels — one label per unit of quantity; weighted or fractional
    // quantities are rejected.
    // ------------------------------------------------------------------
    fun labels(
        order: OrderWithItems,
        settings: PosSettingsEntity?,
        printedAt: String,
    ): List<PrintDocument> {
        val real = requireNotNull(order.order)
        // Invalid quantities throw before any label is built.
        val units = ItemSplit.labelItems(order.items.orEmpty()).flatMap { item ->
            val qty = item.quantity ?: BigDecimal.ZERO
            // Quantities must be whole: 2.00 passes because stripping zeros leaves scale 0, while
            // 1.5 fails. A weighted, zero, negative or over-999 quantity throws
            // IllegalArgumentException and aborts every label.
            require(!item.weighted && qty.stripTrailingZeros().scale() <= 0 && qty > BigDecimal.ZERO && qty <= BigDecimal(999)) { "Cup labels require whole item quantities from 1 to 999" }
            // Each row is repeated once per unit, so a quantity of 3 gives three identical labels.
            List(qty.toInt()) { item }
        }

        // Counters run over all units of the order, so two items with quantities 2 and 1 print
        // 1/3, 2/3 and 3/3.
        return units.mapIndexed { index, item ->
            val b = PrintBuilder()
            // With ticket numbers off, the left cell is empty and only the counter prints.
            val ticket = if (ticketEnabled(order, settings)) {
                "#" + real.ticketNumberSnapshot.removePrefix("#")
            } else {
                ""
            }
            b.text(ticket, "${index + 1}/${units.size}", font = 20, bold = true)
            if (on(settings?.labelPrintDateTime)) {
                // Only hours and minutes of printedAt are shown, for example "Time: 14:05".
                b.text("", "Time: " + dateTime(printedAt).second.take(5))
            }
            b.rule()
            // Labels use the receipt language, and bilingual names share one line separated by " /
            // ".
            val itemLabel = names(
                item.productName1Snapshot,
                item.productName2Snapshot,
                settings?.receiptLanguage,
            ).joinToString(" / ")
            b.text(itemLabel, font = 14, bold = true, lineHeight = 1.25f)

            // A missing or unreadable modifier quantity counts as 1, and "2x " is added only above
            // 1. Zero-price modifiers are not filtered here, unlike on receipts.
            val visibleModifiers = modifiers(item).map { modifier ->
                val quantity = runCatching {
                    (modifier.get("modifier_qty") ?: modifier.get("qty"))?.asInt ?: 1
                }.getOrDefault(1)
                val quantityLabel = if (quantity > 1) "${quantity}x " else ""
                "*${quantityLabel}${names(
                    string(modifier, "label", "modifier_item_name_snapshot"),
                    string(modifier, "modifier_item_name2_snapshot"),
                    settings?.receiptLanguage,
                ).joinToString(" / ")}"
            }
            // In single-line mode all modifiers share one row; otherwise each gets its own row and
            // only the first has the extra left gap.
            if (on(settings?.labelPrintModifierInSingleLine, false)) {
                if (visibleModifiers.isNotEmpty()) b.text(visibleModifiers.joinToString(" "), font = 11, leftExtraGap = 5)
            } else {
                visibleModifiers.forEachIndexed { modifierIndex, label ->
                    b.text(label, font = 11, leftExtraGap = if (modifierIndex == 0) 5 else 0)
                }
            }
            // The item note prints highlighted with a leading '*'; blank notes are skipped.
            item.itemNote?.takeIf { it.isNotBlank() }?.let {
                b.text("*" + item.itemNote, font = 11, leftExtraGap = 3, highlight = true)
            }
            b.rule()
            // Offsets are clamped (left -20..20, top 0..50), multiplied by 4/3 and rounded: 9
            // becomes 12, and 20 becomes 27.
            b.build().copy(
                leftOffset = ((settings?.labelPrintLeftOffset ?: 0).coerceIn(-20, 20) * 4f / 3f).roundToInt(),
                topOffset = ((settings?.labelPrintTopOffset ?: 0).coerceIn(0, 50) * 4f / 3f).roundToInt(),
            )
        }
    }

    // ------------------------------------------------------------------
    // Item rows.
    // ------------------------------------------------------------------
    private fun appendItem(
        b: PrintBuilder,
        item: OrderItemEntity,
        language: String?,
        font: Int,
        settings: PosSettingsEntity?,
        receipt: Boolean = false,
        summary: Boolean = false,
        modifierSize: Int = font,
        modifierLanguage: String? = language,
        shortName: String? = null,
        weightCount: Int = 1,
        itemNoteSize: Int = 12,
        suppressFamilyMetadata: Boolean = false,
        suppressItemNote: Boolean = false,
    ) {
        // On kitchen tickets, combo header rows are hidden when comboHeader is off; receipts and
        // summaries always show them.
        if (!receipt && !summary && item.productTypeSnapshot.equals("COMBO", true) && !on(settings?.comboHeader)) return
        // A non-blank short name replaces both language names with a single line.
        val names = shortName?.trim()?.takeIf { it.isNotEmpty() }?.let(::listOf) ?: names(
            item.productName1Snapshot,
            item.productName2Snapshot,
            language,
        )
        // Weighted items show their weight and unit on the first line, and a merged group adds a
        // count: three identical 0.5 rows give " × 0.5 <unit> x3".
        val weight = if (item.weighted) " × ${qty(item.quantity)} ${item.weightUnit ?: ""}" + if (weightCount > 1) " x$weightCount" else "" else ""
        // Combo members are prefixed with "**". Price and quantity go on the first name line only,
        // and later lines (second language) are indented.
        names.forEachIndexed { index, name ->
            b.text(
                if (item.comboParentClientLineId.isNullOrBlank()) name + (if (index == 0) weight else "") else "**$name" + if (index == 0) weight else "",
                if (receipt && index == 0) money(item.itemTotal) else null,
                font, !receipt && !summary, false, false, false,
                // Continuation lines are indented.
                if (index == 0) 0 else if (receipt) 34 else 18,
                if (index == 0) qty(item.quantity) else null,
                null,
                if (receipt) 34 else if (!summary) 26 else 18,
                if (receipt || summary) 1.35f else 1.20f,
                leftExtraGap = if (index == 0 && !receipt && !summary) 7 else 0,
            )
        }
        // TO GO is never printed on receipts, and is hidden for combo members whose parent is on
        // the same kitchen ticket.
        if (!receipt && item.itemToGo && !suppressFamilyMetadata) b.text("[TO GO]", font = modifierSize, bold = true, leftIndentSize = 18)

        // Modifiers come from the item's JSON snapshot; a price that is missing or not numeric
        // counts as zero.
        modifiers(item).forEach { modifier ->
            val delta = decimal(modifier, "modifier_final_price", "price", "modifier_price_snapshot")
            // On receipts, zero-price modifiers are skipped only when
            // receiptPrintZeroPriceModifier is set to something other than 1 (default on).
            if (receipt && delta.signum() == 0) {
                // Zero-price modifiers print on receipts unless the setting turns them off.
                if (!on(settings?.receiptPrintZeroPriceModifier)) {
                    return@forEach
                }
            }
            // A missing or non-integer quantity falls back to 1 instead of failing the print.
            val quantity = runCatching {
                (modifier.get("modifier_qty") ?: modifier.get("qty"))?.asInt ?: 1
            }.getOrDefault(1)
            // Summaries join both language names of a modifier into one row, while receipts and
            // kitchen tickets print one row per name.
            val modifierNames = names(
                string(modifier, "label", "modifier_item_name_snapshot"),
                string(modifier, "modifier_item_name2_snapshot"),
                modifierLanguage,
            ).let { if (summary && it.size > 1) listOf(it.joinToString(" / ")) else it }
            // On receipts the quantity prefix and price go on the first name row only, giving for
            // example "*2x Large +$1.50"; kitchen rows repeat the quantity on every language row.
            modifierNames.forEachIndexed { index, name ->
                val quantityPrefix = if (receipt && index != 0) "" else if (quantity > 1) "${quantity}x " else ""
                // A negative price already carries "-$" from money(), so only positive prices get
                // an explicit '+'.
                val suffix = if (receipt && index == 0 && delta.signum() != 0) {
                    " " + (if (delta.signum() > 0) "+" else "") + money(delta)
                } else ""
                b.text(
                    "*$quantityPrefix$name$suffix",
                    font = modifierSize, bold = !receipt && !summary,
                    italic = true,
                    inverted = !receipt && !summary && on(settings?.modifierColorInverted, false),
                    leftIndentSize = if (receipt) 34 else 18,
                    lineHeight = if (!receipt && !summary) 1.25f else 1.4f,
                    leftExtraGap = if (!receipt && !summary) 3 else 0,
                )
            }
        }
        // Item discounts appear only on receipts, negated and indented under the item.
        if (receipt && (item.itemDiscountAmount ?: BigDecimal.ZERO).signum() != 0) {
            b.text("Item discount:", money(item.itemDiscountAmount.negate()), font = font, leftIndentSize = 34)
        }
        // Receipts follow receiptPrintItemNote (default on). Kitchen tickets follow
        // kitchenPrintItemNote (default on), except that combo members print their notes
        // regardless.
        val itemNoteAllowed = if (receipt) {
            on(settings?.receiptPrintItemNote)
        } else {
            // Summaries and combo members always show their item note.
            summary ||
                ComboPrintGroups.member(item) ||
                on(settings?.kitchenPrintItemNote)
        }
        // suppressItemNote hides a note that the combo parent already printed.
        if (itemNoteAllowed && !suppressItemNote) {
            item.itemNote?.takeIf { it.isNotBlank() }?.let {
            b.text(
                "*" + item.itemNote,
                // Kitchen tickets use their own note size; receipts and
                // summaries keep the body font.
                font = if (receipt || summary) font else itemNoteSize,
                bold = false,
                italic = true,
                inverted = !receipt && !summary && on(settings?.modifierColorInverted, false),
                leftIndentSize = if (receipt) 34 else 18,
                lineHeight = if (!receipt && !summary) 1.3f else 1.4f,
                leftExtraGap = if (!receipt && !summary) 5 else 0,
            )
            }
        }
    }

    /**
     * A null snapshot is read as an empty array. Malformed JSON or a non-array gives an empty
     * list, and non-object entries are skipped.
     */
    private fun modifiers(item: OrderItemEntity): List<JsonObject> =
        runCatching {
            JsonParser.parseString(item.modifierSnapshotJson ?: "[]").asJsonArray
                .filter { it.isJsonObject }
                .map { it.asJsonObject }
        }.getOrDefault(emptyList())

    /** First primitive value found under [names]. */
    private fun string(o: JsonObject, vararg names: String): String? =
        names.firstNotNullOfOrNull { o.get(it)?.takeIf(JsonElement::isJsonPrimitive)?.asString }

    /**
     * Uses the first primitive value among the keys; text that is not a number gives zero, not a
     * later key.
     */
    private fun decimal(o: JsonObject, vararg names: String): BigDecimal =
        string(o, *names)?.toBigDecimalOrNull() ?: BigDecimal.ZERO

    /**
     * Returns groups in ComboPrintGroups.ordered order. Each row joins the first compatible
     * earlier group, so non-adjacent identical rows merge too. With enabled off, unweighted rows
     * each keep their own group.
     */
    internal fun printGroups(items: List<OrderItemEntity>, enabled: Boolean, mergeWeight: Boolean): List<MutableList<OrderItemEntity>> {
        // Combo members never join a consolidation group; other rows merge
        // into the first matching group, even when it is not adjacent.
        val groups = mutableListOf<MutableList<OrderItemEntity>>()
        // The first row of each group is its representative and is the one later printed, with
        // quantities and totals summed in.
        ComboPrintGroups.ordered(items).forEach { item ->
            val group = groups.firstOrNull { existing ->
                val representative = existing.first()
                // Weighted rows merge only when mergeWeight is on and their quantities are equal,
                // so 0.5 and 0.50 match but 0.5 and 0.7 do not. Weighted and unweighted rows never
                // share a group.
                !ComboPrintGroups.member(item) &&
                    !ComboPrintGroups.member(representative) &&
                    (if (item.weighted) mergeWeight && item.quantity?.compareTo(representative.quantity) == 0 else enabled) &&
                    item.weighted == representative.weighted &&
                    ComboPrintGroups.sameItem(item, representative)
            }
            group?.add(item) ?: groups.add(mutableListOf(item))
        }
        return groups
    }

    /**
     * The base is copied through a Gson JSON round trip, so the sums below change only the new
     * object and leave the grouped rows untouched.
     */
    private fun summed(base: OrderItemEntity, rows: List<OrderItemEntity>, sumQuantity: Boolean): OrderItemEntity = Gson().fromJson(Gson().toJson(base), OrderItemEntity::class.java).apply {
        // Quantity is summed only when asked: two rows of quantity 1 and total 4.50 become
        // quantity 2 and total 9.00. For weighted groups the quantity stays one row's weight.
        if (sumQuantity) quantity = rows.fold(BigDecimal.ZERO) { total, row -> total + (row.quantity ?: BigDecimal.ZERO) }
        // Line total and item discount are always summed across the group, so receipt prices stay
        // correct after merging.
        itemTotal = rows.fold(BigDecimal.ZERO) { total, row -> total + (row.itemTotal ?: BigDecimal.ZERO) }
        itemDiscountAmount = rows.fold(BigDecimal.ZERO) { total, row -> total + (row.itemDiscountAmount ?: BigDecimal.ZERO) }
    }

    /**
     * Combo family merging runs only when consolidation is on and the caller asks for it; receipts
     * and kitchen tickets do, summaries do not.
     */
    private fun printLines(items: List<OrderItemEntity>, enabled: Boolean, mergeWeight: Boolean, mergeCombos: Boolean = false): List<PrintedLine> {
        val printed = printGroups(items, enabled, mergeWeight).map { group ->
            val base = group.first()
            // A single row prints as it is. A weighted group keeps its per-row weight and counts
            // its rows. An unweighted group sums its quantity and counts as one.
            if (group.size == 1) PrintedLine(base, 1) else PrintedLine(summed(base, group, !base.weighted), if (base.weighted) group.size else 1)
        }
        // Identical combo families are merged into one when consolidation
        // and combo merging are both on.
        return if (!enabled || !mergeCombos) printed else mergeIdenticalCombos(printed, items)
    }

    /**
     * First groups lines into families, each being a COMBO line followed by its member lines. Then
     * a family merges into an earlier identical one by adding quantities and totals position by
     * position.
     */
    private fun mergeIdenticalCombos(lines: List<PrintedLine>, items: List<OrderItemEntity>): List<PrintedLine> {
        val roots = mutableListOf<MutableList<PrintedLine>>()
        // A line joins the current family only when that family starts with a COMBO, the line has
        // a combo parent, and its root resolves to that COMBO's clientLineId, or to orderItemId
        // when that is null.
        lines.forEach { line ->
            val previous = roots.lastOrNull()?.first()?.item
            if (previous != null &&
                previous.productTypeSnapshot.equals("COMBO", true) &&
                !line.item.comboParentClientLineId.isNullOrBlank() &&
                ComboPrintGroups.root(line.item, items) == (previous.clientLineId ?: previous.orderItemId)
            ) {
                roots.last().add(line)
            } else roots.add(mutableListOf(line))
        }
        // Holds families in first-seen order; a family that merges into an earlier one adds no new
        // lines.
        val out = mutableListOf<MutableList<PrintedLine>>()
        roots.forEach { lineFamily ->
            val root = lineFamily.first().item
            // A lone member line whose combo header is not in the list can still merge with an
            // identical lone member line.
            val singleTopLevel = lineFamily.size == 1 && !root.comboParentClientLineId.isNullOrBlank()
            // Only COMBO-rooted families and lone member lines are candidates; whether two
            // families match is decided by ComboPrintGroups.identicalFamilies.
            val matching = out.firstOrNull { existing ->
                (root.productTypeSnapshot.equals("COMBO", true) || singleTopLevel) &&
                    ComboPrintGroups.identicalFamilies(
                        existing.map { it.item },
                        lineFamily.map { it.item },
                    )
            }
            if (matching == null) out.add(lineFamily) else {
                // Lines are paired by position, and each pair is replaced by a summed copy with
                // quantities added, even for weighted lines.
                repeat(matching.size) { index ->
                    val merged = summed(
                        matching[index].item,
                        listOf(matching[index].item, lineFamily[index].item),
                        sumQuantity = true,
                    )
                    matching[index] = matching[index].copy(item = merged)
                }
            }
        }
        // The families are flattened back into one list of lines in print order.
        return out.flatten()
    }

    /**
     * Used by summaries: applies the same grouping as printLines but returns only the
     * representative rows, without weight counts or combo family merging.
     */
    internal fun consolidated(items: List<OrderItemEntity>, enabled: Boolean, mergeWeight: Boolean): List<OrderItemEntity> =
        printLines(items, enabled, mergeWeight).map { it.item }
}
