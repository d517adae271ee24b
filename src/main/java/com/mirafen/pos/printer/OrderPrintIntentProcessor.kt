/*
 * Takes a batch of due physical print and drawer work intents, turns each into printer byte
 * payloads and sends them through a transport, recording every outcome on the intent's row.
 * processDue is the entry point: per intent it applies the attention policy, loads the order, may
 * split a kitchen intent into child jobs, and otherwise delivers and marks it succeeded. deliver
 * picks either a standard path or the foodcourt layout path, and both hand a payload builder to
 * deliverWithFallback. Failures are sorted by exception type into needs-attention or a backoff
 * reschedule. The clock is read once per batch, so every row update in that batch carries the same
 * timestamp.
 */
package com.mirafen.pos.printer

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.mirafen.pos.BoxApp.BoxAppDatabase
import com.mirafen.pos.diagnostics.DiagnosticLog
import com.mirafen.pos.order.ServiceTypes
import com.mirafen.pos.order.persistence.OrderDao
import com.mirafen.pos.order.persistence.OrderWithItems
import com.mirafen.pos.order.persistence.entity.OrderWorkIntentEntity
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The primary constructor is private, so callers go through one of the two constructors below; the
 * printer-configuration source is a function and is called again at each use rather than cached.
 */
class OrderPrintIntentProcessor private constructor(
    internal val database: BoxAppDatabase,
    private val configurations: () -> List<PrinterConfiguration>,
    private val transport: PrinterTransport,
    private val timeSource: () -> Date
) {

    /**
     * Production wiring reads active printer setups from a PrinterSetupStore, sends over TCP and
     * uses the wall clock.
     */
    constructor(
        database: BoxAppDatabase,
        context: Context
    ) : this(
        database,
        PrinterSetupStore(context)::getActive,
        TcpPrinterTransport(),
        { Date() }
    )

    /**
     * The trailing Unit parameter gives this constructor a signature distinct from the private
     * primary one with the same first four parameters, so code in the module can inject
     * configurations, transport and clock.
     */
    internal constructor(
        database: BoxAppDatabase,
        configurations: () -> List<PrinterConfiguration>,
        transport: PrinterTransport,
        timeSource: () -> Date,
        testing: Unit = Unit
    ) : this(database, configurations, transport, timeSource)

    /**
     * Looked up once at construction and shared by every batch this instance processes.
     */
    internal val orderDao: OrderDao = database.orderDao()

    /**
     * Per-batch counters; attempted counts every fetched intent, while succeeded also includes
     * split intents and skipped deliveries, so skipped is a subset of succeeded rather than a
     * separate outcome.
     */
    data class Summary(
        var attempted: Int = 0,

        var succeeded: Int = 0,

        var failed: Int = 0,

        var skipped: Int = 0,

        var needsAttention: Int = 0
    )

    /**
     * Runs one batch synchronously and returns its counters; each intent's failure is caught and
     * recorded so the others in the batch still run.
     */
    fun processDue(): Summary {
        val summary = Summary()
        val now = timeSource()
        // The same formatted time is the due cutoff for the query and the stamp on every mark or
        // reschedule in this batch.
        val nowText = timestamp(now)

        orderDao.getDuePhysicalPrintIntents(nowText, BATCH_SIZE)
            .forEach { intent ->
                summary.attempted += 1
                try {
                    // A non-null reason from the delivery policy parks the intent for a person
                    // instead of sending it, and nothing further happens for it.
                    PrintDeliveryPolicy.attentionReason(intent, now)?.let { reason ->
                        orderDao.markPhysicalPrintIntentNeedsAttention(
                            intent.workIntentId,
                            nowText,
                            reason
                        )
                        summary.needsAttention += 1
                        return@forEach
                    }
                    // A missing order throws IllegalStateException, which reaches the generic
                    // handler and is rescheduled like a transport failure, unless the intent is a
                    // drawer pulse.
                    val orderSnapshot = orderDao.getOrder(intent.orderId)
                        ?: error("Order ${intent.orderId} no longer exists")
                    // A split intent is counted as succeeded here; it is not delivered itself and
                    // is not marked through markPhysicalPrintIntentSucceeded.
                    if (splitKitchenDestinations(intent, orderSnapshot, nowText)) {
                        summary.succeeded += 1
                        return@forEach
                    }
                    DiagnosticLog.event("PRINT_ATTEMPT", "PRINTER", intent.workIntentId, null)
                    val delivered = deliver(intent, orderSnapshot)
                    // The return value is a row count; when it is zero none of succeeded, skipped
                    // or the diagnostic event is recorded for this intent.
                    val marked = orderDao.markPhysicalPrintIntentSucceeded(
                        intent.workIntentId,
                        nowText
                    )
                    if (marked > 0) {
                        summary.succeeded += 1
                        DiagnosticLog.event(if (delivered) "PRINT_SENT" else "PRINT_SKIPPED",
                            "PRINTER", intent.workIntentId, null)
                        // deliver returns false when nothing was sent, which still closes the
                        // intent as succeeded but is also counted as skipped.
                        if (!delivered) summary.skipped += 1
                    }
                } catch (error: KitchenRoutingException) {
                    // Kitchen routing errors are not retried: the intent is parked with the
                    // failure message for a person to resolve.
                    orderDao.markPhysicalPrintIntentNeedsAttention(
                        intent.workIntentId,
                        nowText,
                        safeMessage(error)
                    )
                    summary.needsAttention += 1
                    DiagnosticLog.event("PRINT_ROUTING_INVALID", "PRINTER", intent.workIntentId, error)
                } catch (error: LabelLayoutException) {
                    // Layout errors are parked rather than rescheduled, so a retry does not repeat
                    // them.
                    DiagnosticLog.event("PRINT_LAYOUT_INVALID", "PRINTER", intent.workIntentId, error)
                    orderDao.markPhysicalPrintIntentNeedsAttention(
                        intent.workIntentId,
                        nowText,
                        safeMessage(error)
                    )
                    summary.needsAttention += 1
                } catch (error: DeliveryUncertainException) {
                    // When delivery is uncertain the intent is parked rather than rescheduled, so
                    // it is never resent automatically.
                    DiagnosticLog.event("PRINT_FAILED", "PRINTER", intent.workIntentId, error)
                    val message = safeMessage(error)
                    orderDao.markPhysicalPrintIntentNeedsAttention(
                        intent.workIntentId,
                        nowText,
                        message
                    )
                    summary.needsAttention += 1
                    Log.w(TAG, "${intent.workType} ${intent.workIntentId} needs attention: $message")
                } catch (error: Exception) {
                    DiagnosticLog.event("PRINT_FAILED", "PRINTER", intent.workIntentId, error)
                    val message = safeMessage(error)
                    // A failed drawer pulse is never retried, so the drawer cannot pop open later.
                    if (intent.workType == "CASH_DRAWER_OPEN") {
                        orderDao.markPhysicalPrintIntentNeedsAttention(
                            intent.workIntentId,
                            nowText,
                            "Drawer was not opened automatically: $message. " +
                                "Open it manually; MiraFen will not open it later."
                        )
                        summary.needsAttention += 1
                        Log.w(TAG, "Drawer action ${intent.workIntentId} was not retried: $message")
                        return@forEach
                    }
                    // Backoff grows with the stored attempt count; with attemptCount 2 the next
                    // try is now plus 20,000 ms.
                    val next = Date(now.time + retryDelayMillis(intent.attemptCount))
                    orderDao.reschedulePhysicalPrintIntent(
                        intent.workIntentId,
                        timestamp(next),
                        nowText,
                        message
                    )
                    summary.failed += 1
                    Log.w(TAG, "${intent.workType} ${intent.workIntentId} will retry: $message")
                }
            }
        return summary
    }

    // Splits a kitchen intent into one intent per destination or physical copy; returns true when split.
    private fun splitKitchenDestinations(
        intent: OrderWorkIntentEntity,
        order: OrderWithItems,
        now: String
    ): Boolean {
        if (intent.workType !in setOf(
                "KITCHEN_PRINT",
                "KITCHEN_DELETE_PRINT",
                "KITCHEN_RESEND_PRINT"
            )
        ) {
            return false
        }
        // A stored snapshot wins; without one, a fresh snapshot is built from the live order, POS
        // settings and logical printers.
        var snapshot = intent.printSnapshotJson
            ?.let { Gson().fromJson(it, PrintSnapshot::class.java) }
        if (snapshot == null) {
            snapshot = PrintSnapshot().apply {
                this.order = order
                settings = database.syncDataDao().getPosSettings()
                logicalPrinters = database.syncDataDao().getLogicalPrinters()
            }
        }
        // An intent already bound to one physical printer is a leaf job and is delivered directly.
        if (snapshot.deliveryPhysicalPrinterId != null) return false
        // Without a destination the intent fans out per destination; with one it fans out into
        // physical copies for that destination.
        val jobs = if (snapshot.deliveryDestination == null) {
            KitchenDestinationJobs.destinations(intent, snapshot, configurations())
        } else {
            KitchenDestinationJobs.physicalCopies(intent, snapshot, configurations())
        }
        // If a destination yields no copies, the intent is delivered directly unless it has at
        // least one non-backup printer for that destination and every such printer has the LABEL
        // role; in that case the split goes ahead with an empty job list.
        if (snapshot.deliveryDestination != null && jobs.isEmpty()) {
            val eligiblePhysicalPrinters = configurations()
                .filter {
                    !it.isBackupOnly &&
                        (it.logicalPrinterIds ?: emptyList()).contains(snapshot.deliveryDestination)
                }
            if (eligiblePhysicalPrinters.isEmpty() || !eligiblePhysicalPrinters.all {
                    "LABEL" in it.roles
                }) {
                return false
            }
        }
        // Reached also when the destination-less fan-out is empty, in which case the empty list is
        // passed to the DAO too.
        orderDao.splitPhysicalPrintIntent(intent.workIntentId, jobs, now)
        return true
    }

    /**
     * Returns the result of the chosen delivery path; unsupported work types throw
     * IllegalArgumentException, which processDue reschedules.
     */
    @Throws(DeliveryUncertainException::class, PrinterTransportException::class)
    private fun deliver(
        intent: OrderWorkIntentEntity,
        order: OrderWithItems
    ): Boolean {
        // The snapshot's order is preferred for printing, but the drawer device and the standard
        // receipt and kitchen branches below use the live order.
        val snapshot = intent.printSnapshotJson
            ?.let { Gson().fromJson(it, PrintSnapshot::class.java) }
        val printOrder = snapshot?.order ?: order
        // Foodcourt stores, labels and destination-bound jobs use the foodcourt layouts; drawer pulses never do.
        if ((printOrder.order?.businessTypeSnapshot?.replace("_", "")
                .equals("FOODCOURT", true) ||
            snapshot?.deliveryDestination != null ||
            intent.workType == "LABEL_PRINT") &&
            intent.workType != "CASH_DRAWER_OPEN"
        ) {
            return deliverFoodcourt(intent, printOrder, snapshot)
        }
        // Standard path: settings are read live here, not from the snapshot.
        val settings = database.syncDataDao().getPosSettings()
        val configured = configurations()
        return when (intent.workType) {
            "CASH_DRAWER_OPEN" -> {
                // The device id comes from the snapshot first and the live order second.
                val candidates = DevicePrinterRouting.drawersForDevice(
                    configured,
                    snapshot?.deviceId ?: order.order?.deviceId
                )
                val printer = selectDrawerPrinter(candidates)
                // The pulse is sent directly to one printer, with no fallback list.
                transport.send(printer, AndroidPrinterEscPos.drawerPulse(printer.profile))
                true
            }

            "RECEIPT_PRINT" -> {
                // Extra copies are printed only when the order's paidAt equals this intent's
                // createdAt; otherwise one copy. The count is raised to at least 1, so a
                // configured 0 prints one.
                val paidByThisIntent =
                    order.order?.paidAt == intent.createdAt
                val copies = if (
                    paidByThisIntent
                ) {
                    ServiceTypes.receiptCopies(
                        settings,
                        order.order?.serviceTypeSnapshot
                    )
                } else {
                    1
                }.coerceAtLeast(1)
                val receiptTargets = DevicePrinterRouting.forDevice(
                    configured,
                    order.order?.deviceId,
                    "RECEIPT"
                )
                // All copies are concatenated into one payload per printer; copy numbers are
                // 1-based, so with 2 copies the renderer sees 1 of 2 and 2 of 2.
                return deliverWithFallback(receiptTargets, "RECEIPT") { printer, note ->
                    ByteArrayOutputStream().use { output ->
                        repeat(copies) { copy ->
                            output.write(
                                AndroidPrinterEscPos.document(
                                    OrderTicketRenderer.receipt(
                                        order,
                                        settings,
                                        intent.workIntentId,
                                        copy + 1,
                                        copies,
                                        note,
                                        database.syncDataDao().getStoreProfile()?.profile()
                                    ),
                                    printer.cutPaper, printer.profile
                                )
                            )
                        }
                        output.toByteArray()
                    }
                }
            }

            "KITCHEN_PRINT" -> {
                // Kitchen tickets on this path are offered every configured printer, not a
                // device-filtered list.
                return deliverWithFallback(
                    configured,
                    "KITCHEN"
                ) { printer, note ->
                    val kitchenDocument = OrderTicketRenderer.kitchen(
                        order,
                        intent.createdAt,
                        settings,
                        printer.displayName,
                        intent.workIntentId,
                        note
                    ) ?: return@deliverWithFallback null
                    AndroidPrinterEscPos.document(
                        kitchenDocument,
                        printer.cutPaper, printer.profile
                    )
                }
            }

            else -> throw IllegalArgumentException("Unsupported physical work type ${intent.workType}")
        }
    }

    @Throws(DeliveryUncertainException::class)
    private fun deliverFoodcourt(
        intent: OrderWorkIntentEntity,
        order: OrderWithItems,
        snapshot: PrintSnapshot?
    ): Boolean {
        // Foodcourt path: settings and logical printers come from the snapshot when one exists,
        // even if its fields are null; a null logical-printer list becomes empty.
        val settings = if (snapshot != null) snapshot.settings else database.syncDataDao().getPosSettings()
        val kitchen = intent.workType.startsWith("KITCHEN")
        val logicalPrinters = (
            if (snapshot != null) snapshot.logicalPrinters else database.syncDataDao().getLogicalPrinters()
            ) ?: emptyList()
        var eligiblePrinters = configurations()
        // Label wins over kitchen; SUMMARY is used only when some printer has purpose assignments,
        // otherwise summaries fall through to the RECEIPT role.
        val role = when {
            snapshot?.deliveryLabel == true ||
                intent.workType == "LABEL_PRINT" -> "LABEL"
            kitchen -> "KITCHEN"
            intent.workType.startsWith("SUMMARY") &&
                eligiblePrinters.any { it.purposeAssignments } ->
                "SUMMARY"
            else -> "RECEIPT"
        }
        // Without a destination the kitchen routing is asked for the DEFAULT destination.
        val destinationId = snapshot?.deliveryDestination ?: "DEFAULT"
        val configured = if (kitchen) {
            // Kitchen candidates come from logical routing, which is given any pinned physical
            // printer ids from the snapshot.
            LogicalPrinterRouting.candidates(
                destinationId,
                eligiblePrinters,
                snapshot?.deliveryPhysicalPrinterId,
                snapshot?.deliveryPhysicalPrinterIds ?: emptyList(),
                role
            )
        } else {
            // Receipt and summary printers are narrowed to the order's device; label printers are
            // not.
            if (role == "RECEIPT" || role == "SUMMARY") {
                eligiblePrinters = DevicePrinterRouting.forDevice(
                    eligiblePrinters,
                    order.order?.deviceId,
                    role
                )
            }
            eligiblePrinters
        }
        // One printer profile is excluded from every role except LABEL.
        val targets = configured
            .filter { role == "LABEL" || it.profile != "ECLINE_EC_3150D" }
        return deliverWithFallback(targets, role) { printer, note ->
            val visibleItems = order.items.orEmpty()
                .filter { it.itemStatus == "ACTIVE" }
            val documents = when {
                snapshot?.deliveryLabel == true -> {
                    // Labels go on a deep copy so the shared order keeps all of its items.
                    val printable = Gson().fromJson(Gson().toJson(order), OrderWithItems::class.java)
                    printable.items = visibleItems.filter {
                        it.sendToKitchenAt == intent.createdAt && !ComboPrintGroups.member(it)
                    }
                    FoodcourtPrintRenderer.labels(printable, settings, intent.createdAt)
                }
                intent.workType == "LABEL_PRINT" ->
                    FoodcourtPrintRenderer.labels(order, settings, intent.createdAt)
                intent.workType == "KITCHEN_PRINT" ||
                    intent.workType == "KITCHEN_DELETE_PRINT" ||
                    intent.workType == "KITCHEN_RESEND_PRINT" -> {
                    // Item selection by type: deletes take items voided at this intent's time that
                    // had been sent; resends take every sent active item; normal prints take
                    // active items sent at this intent's time.
                    val deleteOnly =
                        intent.workType == "KITCHEN_DELETE_PRINT"
                    val resendAll =
                        intent.workType == "KITCHEN_RESEND_PRINT"
                    val items = (
                            if (deleteOnly) {
                                order.items.orEmpty()
                                    .filter {
                                        it.voidedAt == intent.createdAt &&
                                            it.sendToKitchenAt != null
                                    }
                            } else if (resendAll) {
                                visibleItems.filter { it.sendToKitchenAt != null }
                            } else {
                                visibleItems.filter { it.sendToKitchenAt == intent.createdAt }
                            }
                            )
                    // The logical printer is matched by comparing its id as text with the
                    // destination id; no match leaves null and the font and language defaults
                    // below apply.
                    val destinationPrinter = logicalPrinters.firstOrNull { it.id.toString() == destinationId }
                    val groups = listOf(destinationPrinter to items)
                    groups.flatMap { (logicalPrinter, groupItems) ->
                        val normalMode = LogicalPrinterRouting.mode(logicalPrinter?.printMode)
                        // The title is chosen per group, but summary-mode batches of a normal
                        // print get an empty title instead.
                        val title = when {
                            deleteOnly -> "<<Delete>>"
                            resendAll -> "<<Resend>>"
                            snapshot?.deliveryComboSummary == true ->
                                "<COMBO SUMMARY>"
                            else -> "<Summary>"
                        }
                        // Each batch is a pair of summary-mode flag and items; batches the
                        // renderer returns null for are dropped.
                        KitchenTicketBatches.build(
                            groupItems, normalMode, settings, snapshot
                        ).mapNotNull { (summaryMode, modeItems) ->
                            FoodcourtPrintRenderer.kitchen(
                                order,
                                modeItems,
                                settings,
                                intent.createdAt,
                                printer.displayName,
                                if (summaryMode && !deleteOnly && !resendAll) {
                                    ""
                                } else {
                                    title
                                },
                                logicalPrinter?.productPrintLanguage,
                                logicalPrinter?.itemNameFontSize ?: 16,
                                logicalPrinter?.modifierFontSize ?: 13,
                                logicalPrinter?.modifierPrintLanguage
                                    ?: logicalPrinter?.productPrintLanguage,
                                FoodcourtPrintRenderer.on(logicalPrinter?.printShortName, false),
                                snapshot?.products ?: emptyMap(),
                                summaryMode,
                                snapshot?.senderName
                            )
                        }
                    }
                }
                // Summary deletes list items voided at this intent's time that had been sent;
                // plain summaries prefer the snapshot's summary items over the visible items.
                intent.workType == "SUMMARY_DELETE_PRINT" ||
                    intent.workType == "SUMMARY_PRINT" ->
                    listOfNotNull(
                        FoodcourtPrintRenderer.summary(
                            order,
                            if (intent.workType == "SUMMARY_DELETE_PRINT") {
                                order.items.orEmpty()
                                    .filter {
                                        it.voidedAt == intent.createdAt &&
                                            it.sendToKitchenAt != null
                                    }
                            } else {
                                snapshot?.summaryItems ?: visibleItems
                            },
                            settings,
                            intent.createdAt,
                            intent.workType == "SUMMARY_DELETE_PRINT",
                            snapshot?.senderName
                        )
                    )
                intent.workType == "CHANGE_SLIP_PRINT" ->
                    listOfNotNull(FoodcourtPrintRenderer.changeSlip(order, settings))
                intent.workType == "RECEIPT_PRINT" ||
                    intent.workType == "RECEIPT_REPRINT" -> {
                    // Refunds and reprints get one customer copy; otherwise the paid-at match
                    // decides between the configured count and one.
                    val singleCopy =
                        order.order?.orderType == "REFUND" ||
                            intent.workType == "RECEIPT_REPRINT"
                    val copies = if (
                        singleCopy
                    ) {
                        1
                    } else if (order.order?.paidAt == intent.createdAt) {
                        ServiceTypes.receiptCopies(
                            settings,
                            order.order?.serviceTypeSnapshot
                        )
                    } else {
                        1
                    }
                    // The original order's number is looked up only when this order references
                    // another order, and stays null if that order is gone.
                    val originalNumber = order.order?.originalOrderId?.let { originalId ->
                        orderDao.getOrder(originalId)?.order?.orderNo
                    }
                    val isReprint = intent.workType == "RECEIPT_REPRINT"
                    // Customer receipts come first, then merchant copies, in one list and so in
                    // one payload.
                    List(copies) {
                        FoodcourtPrintRenderer.receipt(
                            order, settings, isReprint,
                            snapshot?.paymentMethods ?: emptyList(),
                            if (snapshot != null) {
                                snapshot.storeProfile
                            } else {
                                database.syncDataDao().getStoreProfile()?.profile()
                            },
                            originalNumber
                        )
                    } + FoodcourtPrintRenderer.merchantCopies(order, settings, isReprint)
                }
                else -> throw IllegalArgumentException("Unsupported print type ${intent.workType}")
            }
            // An empty document list makes the payload null, so this printer gets nothing.
            if (documents.isEmpty()) return@deliverWithFallback null
            ByteArrayOutputStream().use { output ->
                documents.forEach { base ->
                    val document = note?.let {
                        base.copy(
                            rows = listOf(
                                PrintRow("BACKUP PRINT", size = 20, bold = true),
                                PrintRow(it)
                            ) + base.rows
                        )
                    } ?: base
                    output.write(
                        AndroidPrinterEscPos.document(
                            ReceiptLogoLoader.resolve(document),
                            printer.cutPaper,
                            printer.profile
                        )
                    )
                }
                output.toByteArray()
            }
        }
    }

    /**
     * Delegates printer ordering, sending and the backup note to PrinterFailover; the payload
     * builder may return null to mean nothing to send for a given printer.
     */
    @Throws(DeliveryUncertainException::class)
    private fun deliverWithFallback(
        printers: List<PrinterConfiguration>,
        purpose: String,
        payload: (PrinterConfiguration, String?) -> ByteArray?
    ): Boolean {
        return PrinterFailover.deliver(printers, purpose, payload, transport)
    }

    /**
     * Printers with the RECEIPT role sort first, then lower priority values, with anything below 1
     * counted as 1, then display names compared in lowercase; so priorities 0 and 1 tie and the
     * name decides.
     */
    private fun selectDrawerPrinter(
        printers: List<PrinterConfiguration>
    ): PrinterConfiguration {
        return printers.sortedWith(
            compareByDescending<PrinterConfiguration> {
                "RECEIPT" in it.roles
            }
                .thenBy { it.priority.coerceAtLeast(1) }
                .thenBy { it.displayName.lowercase(Locale.US) }
        ).firstOrNull()
            ?: error("No receipt printer is assigned to this POS")
    }

    private companion object {
        const val TAG = "OrderPrintDispatcher"
        /**
         * Maximum number of due intents fetched per processDue call.
         */
        const val BATCH_SIZE = 20

        /**
         * Delay is 5,000 ms shifted left by the attempt count clamped to 0..6, capped at 300,000
         * ms: 0 gives 5,000, 3 gives 40,000, 5 gives 160,000, and 6 or more would give 320,000,
         * capped to 300,000.
         */
        fun retryDelayMillis(attemptCount: Int): Long =
            (5_000L shl attemptCount.coerceAtLeast(0).coerceAtMost(6))
                .coerceAtMost(300_000L)

        /**
         * A new formatter is built on each call because SimpleDateFormat keeps mutable state; the
         * output has millisecond precision and a numeric offset from UTC.
         */
        fun timestamp(value: Date): String {
            val formatter = SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                Locale.US
            )
            return formatter.format(value)
        }

        /**
         * A null or blank message falls back to the exception's simple class name, and the result
         * is cut to 500 characters before it is stored.
         */
        fun safeMessage(failure: Exception): String {
            return (failure.message
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?: failure.javaClass.simpleName)
                .take(500)
        }
    }
}
