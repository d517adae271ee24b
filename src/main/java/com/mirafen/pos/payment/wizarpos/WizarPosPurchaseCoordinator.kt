/*
 * Runs card purchases on a networked payment terminal for POS orders and keeps a durable attempt
 * record for each one, whose state moves through prepared or claimed, sent, and then approved,
 * cleared, not found or unknown. `purchase` checks the order and sends in a single call.
 * `prepareRemote` and `prepareDirect` first store an attempt, which `startPrepared` later claims
 * and sends, or which the direct helpers mark sent and close out. `recover` and `retireUnapproved`
 * resolve attempts that were left open. Two things are shared: the `active` reference, which
 * admits one socket client at a time through compareAndSet(null, client), and
 * `TerminalPurchaseSafety.LOCK`, under which order and attempt checks run before a send. When a
 * send fails after the attempt was marked sent, the terminal is queried by the same transaction
 * index and the sale is not sent again.
 */
package com.mirafen.pos.payment.wizarpos

import android.content.Context
import android.os.SystemClock
import com.mirafen.pos.BoxApp.BoxAppDatabase
import com.mirafen.pos.bridge.ActivationStateStore
import com.mirafen.pos.order.PaymentMethodCatalog
import com.mirafen.pos.order.TerminalPurchaseSafety
import java.math.BigDecimal
import java.util.Currency
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs WizarPOS card purchases. It validates the order revision, gateway configuration and
 * terminal lease, records each attempt before it is sent to the terminal, queries the
 * terminal by the original transaction index when the result is unknown and registers an
 * approval only for an approved result.
 */
class WizarPosPurchaseCoordinator @JvmOverloads constructor(
    context: Context,
    private val active: AtomicReference<WizarPosSocketClient?>,
    private val database: BoxAppDatabase = BoxAppDatabase.getInstance(context.applicationContext),
    private val paymentAllowed: () -> Boolean = {
        !ActivationStateStore(context.applicationContext).currentLicenseState().readOnly
    }
) {
    // Application context. It backs the three stores below and the lease and reversal stores that
    // are created on each call.
    private val app = context.applicationContext
    // Terminal configurations. The send paths pick the entry whose id matches the request, whose
    // assigned devices include the POS device, and which is not disabled.
    private val terminals = WizarPosTerminalStore(app)
    // Durable attempt records, read and changed by attempt id. `pendingForOrder` returns the open
    // attempt for an order, which `purchase`, `recover` and `retireUnapproved` inspect.
    private val attempts = WizarPosTransactionStore(app)
    // Turns an approved terminal result into the approval token. The token is stored on the
    // attempt through markApproved and returned to the caller.
    private val approvals = WizarPosPurchaseApprovalRegistrar(app)

    // Input for all purchase paths. `callerLeaseExpiry` is an epoch-millisecond time: it is
    // combined by minOf with the stored lease expiry and compared with System.currentTimeMillis.
    // `expectedRevision` must equal the order's current revision.
    data class Request(
        val orderId: String,
        val deviceId: String,
        val terminalId: String,
        val leaseId: String,
        val callerLeaseExpiry: Long,
        val paymentMethodId: String,
        val paymentMethodName: String,
        val paymentType: String,
        val amountMinor: Long,
        val expectedRevision: Long
    )

    // Result of a completed send. `attempt` is the snapshot taken before sending, not the updated
    // record. `token` is non-null only when `status` is APPROVED. Otherwise the status is
    // NOT_FOUND, RETRYABLE_INCONCLUSIVE, CANCELLED or DECLINED.
    data class Outcome(
        val attempt: WizarPosTransactionAttempt,
        val result: WizarPosSocketClient.PurchaseResult,
        val token: String?,
        val status: String
    )

    // Result of `recover`. NONE and NOT_SENT carry no attempt or result, and a stored approval
    // carries the attempt and token but no terminal result. The other statuses are APPROVED,
    // UNKNOWN, NOT_FOUND, CANCELLED and DECLINED.
    data class Recovery(
        val attempt: WizarPosTransactionAttempt?,
        val result: WizarPosSocketClient.PurchaseResult?,
        val token: String?,
        val status: String
    )

    // Thrown when a send failed while the attempt was still in its pre-send state. By then the
    // attempt has already been cleared, so nothing is recorded as having reached the terminal.
    class TerminalUnavailable(cause: Throwable? = null) :
        IllegalStateException("Terminal unavailable before payment request", cause)

    // Thrown when the request was or may have been sent but no final result is known. In the send
    // paths the attempt is left UNKNOWN for a later `recover`.
    class ResultUnknown(cause: Throwable) :
        IllegalStateException("Terminal payment result is unknown", cause)

    /** Lease ID that marks a direct POS purchase. */
    companion object {
        // `prepareRemote` requires its direct flag to agree with this value. The direct helpers
        // accept only attempts whose origin lease id equals it.
        const val DIRECT_PURCHASE = "DIRECT"
    }

    /**
     * Durably prepares a purchase under [TerminalPurchaseSafety.LOCK]. Reusing a preparation
     * ID returns the existing attempt only when every detail matches.
     */
    @JvmOverloads
    fun prepareRemote(
        request: Request,
        preparationId: String,
        direct: Boolean = false
    ): WizarPosTransactionAttempt {
        // The check runs both ways: direct=true needs this lease id, and this lease id with
        // direct=false also fails. The lease-expiry check below is therefore skipped only for
        // direct purchases.
        require(direct == (request.leaseId == DIRECT_PURCHASE)) { "Invalid purchase mode" }
        // Parsing and re-formatting rejects IDs that parse but are not canonical, such as short
        // groups like "1-2-3-4-5". A difference in case is accepted, and the lower-case form
        // becomes the stored id. A non-UUID string throws IllegalArgumentException from
        // fromString.
        val id = UUID.fromString(preparationId).toString().also {
            require(it.equals(preparationId, ignoreCase = true)) {
                "A canonical purchase preparation ID is required"
            }
        }
        require(request.orderId.isNotBlank() && request.deviceId.isNotBlank() &&
            request.amountMinor > 0L) { "Order, POS device and a positive payment amount are required" }
        // Lookup and insert run under one lock, so two calls with the same preparation ID cannot
        // both create a record.
        return synchronized(TerminalPurchaseSafety.LOCK) {
            val existing = attempts.findById(id)
            // A retry with the same ID and identical details returns the stored attempt in
            // whatever state it has reached. Licence, lease and order are not checked again in
            // that case.
            if (existing != null) {
                require(existing.originDeviceId == request.deviceId &&
                    existing.orderId == request.orderId &&
                    existing.terminalConfigurationId == request.terminalId &&
                    existing.amountMinor == request.amountMinor &&
                    existing.paymentMethodId == request.paymentMethodId &&
                    existing.paymentType == request.paymentType &&
                    existing.orderRevision == request.expectedRevision &&
                    existing.originLeaseId == request.leaseId
                ) { "Purchase preparation ID was reused with different details" }
                return@synchronized existing
            }
            // The licence is checked only when a new preparation is created, never for an
            // idempotent repeat.
            check(paymentAllowed()) {
                "The POS licence does not allow new card payments"
            }
            val posSettings = database.syncDataDao().getPosSettings()
            // Surrounding and inner spaces are removed and case is ignored before comparing with
            // the expected provider name. Missing settings become an empty string and fail.
            require(posSettings?.paymentGatewayProvider?.trim().orEmpty()
                .replace(" ", "").equals("MiraFen", ignoreCase = true)) {
                "Enterprise Gateway Provider must be MiraFen"
            }
            // The stored method must be a gateway method with the same payment type as the
            // request, so a card purchase cannot be recorded under a non-gateway method.
            val method = PaymentMethodCatalog(database.syncDataDao())
                .requireSupported(request.paymentMethodId, "payment")
            require(method.gateway && method.paymentType == request.paymentType) {
                "The selected payment method does not match the terminal purchase"
            }
            val terminal = terminals.all.firstOrNull {
                it.id == request.terminalId &&
                    request.deviceId in it.assignedDeviceIds.orEmpty() &&
                    !it.disabled
            } ?: throw IllegalStateException("Assign the selected enabled WizarPOS terminal to this POS first")
            if (!direct) {
                val localLeaseExpiry = WizarPosTerminalLeaseStore(app).currentExpiry(
                    terminal.id, request.leaseId, request.deviceId
                ) ?: throw IllegalStateException("The payment terminal lease is no longer current")
                // At least 10,000 ms must remain on the sooner of the two expiries. For example, a
                // local expiry 30,000 ms away and a caller expiry 8,000 ms away fail. This matches
                // the send paths, which subtract a 5,000 ms margin and then need 5,000 ms of
                // transport time.
                require(minOf(localLeaseExpiry, request.callerLeaseExpiry) - System.currentTimeMillis() >= 10_000L) {
                    "The payment terminal lease expired before the operation started"
                }
            }
            val currentOrder = database.orderDao().getOrder(request.orderId)
            // A pending terminal reversal on the same order blocks any new payment until it is
            // resolved.
            check(WizarPosReversalStore(app).pending(request.orderId) == null) {
                "Resolve the terminal reversal before taking another payment"
            }
            // A missing order fails here as well. The smart cast then lets the next check read the
            // revision without a null check.
            check(currentOrder?.order?.orderStatus == "OPEN") { "The order is no longer open for payment" }
            // A negative expected revision is rejected even if the stored revision is also
            // negative.
            check(request.expectedRevision >= 0L &&
                currentOrder.order.revision == request.expectedRevision) {
                "The order changed before payment; refresh it and try again"
            }
            val storeProfile = database.syncDataDao().getStoreProfile()
            // A missing profile or blank code falls back to CAD. The code is trimmed and
            // upper-cased first, so " cad" works.
            val currencyCode = storeProfile?.profile()?.currencyCode?.trim()?.uppercase()
                ?.takeIf { it.isNotEmpty() } ?: "CAD"
            // The ISO 4217 numeric code becomes a three-digit string: CAD gives "124", and a code
            // of 36 becomes "036". An unknown currency code is rethrown as
            // IllegalArgumentException naming the code.
            val currencyNumeric = runCatching {
                Currency.getInstance(currencyCode).numericCode.toString().padStart(3, '0')
            }.getOrElse { throw IllegalArgumentException("Store currency $currencyCode is not supported") }
            val now = System.currentTimeMillis()
            // The transaction index is "P" plus the first 20 hex digits of the dashless
            // preparation id, 21 characters in all. A given preparation therefore always maps to
            // the same index. The origin lease and order revision are stored so that
            // `startPrepared` can compare them.
            attempts.prepare(
                WizarPosTransactionAttempt(
                    id = id,
                    transIndexCode = "P" + id.replace("-", "").take(20),
                    orderId = request.orderId,
                    terminalConfigurationId = terminal.id,
                    amountMinor = request.amountMinor,
                    currencyNumeric = currencyNumeric,
                    paymentMethodId = method.id,
                    paymentMethodName = method.name,
                    paymentType = method.paymentType,
                    surchargeRate = method.surchargeRate.toPlainString(),
                    originDeviceId = request.deviceId,
                    originLeaseId = request.leaseId,
                    orderRevision = request.expectedRevision,
                    createdAt = now,
                    updatedAt = now
                )
            )
        }
    }

    fun prepareDirect(request: Request, preparationId: String): WizarPosTransactionAttempt {
        // Only the direct lease id is accepted. Passing direct=true then makes `prepareRemote`
        // skip the lease-expiry check.
        require(request.leaseId == DIRECT_PURCHASE) { "A direct purchase is required" }
        return prepareRemote(request, preparationId, true)
    }

    // Marks a direct attempt as sent. Calling it again on an already SENT attempt returns it
    // unchanged, and any state other than PREPARED or SENT is rejected.
    fun markDirectSent(attemptId: String, deviceId: String): WizarPosTransactionAttempt {
        return synchronized(TerminalPurchaseSafety.LOCK) {
            var attempt = attempts.findById(attemptId)
                ?: throw IllegalArgumentException("Purchase attempt was not found")
            // Only the POS device that prepared a direct attempt may act on it. Attempts with a
            // real lease id are refused here.
            require(attempt.originDeviceId == deviceId && attempt.originLeaseId == DIRECT_PURCHASE) {
                "Purchase belongs to another POS"
            }
            if (attempt.state != "SENT") {
                require(attempt.state == "PREPARED") { "Purchase cannot be sent" }
                attempt = attempts.markSent(attemptId)
            }
            attempt
        }
    }

    // Closes a direct attempt after a failed send, based on its state. PREPARED is cleared because
    // nothing left the POS. SENT becomes UNKNOWN because the terminal may have received it.
    // UNKNOWN, ABANDONED and RETRYABLE_INCONCLUSIVE are returned unchanged. Any other state, such
    // as APPROVED, throws.
    fun finishDirectFailure(attemptId: String, deviceId: String): WizarPosTransactionAttempt {
        return synchronized(TerminalPurchaseSafety.LOCK) {
            val attempt = attempts.findById(attemptId)
                ?: throw IllegalArgumentException("Purchase attempt was not found")
            require(attempt.originDeviceId == deviceId && attempt.originLeaseId == DIRECT_PURCHASE) {
                "Purchase belongs to another POS"
            }
            when (attempt.state) {
                "RETRYABLE_INCONCLUSIVE" -> attempt
                "PREPARED" -> {
                    attempts.clearPrepared(attemptId, attempt.orderId, deviceId)
                    // The attempt is re-read so the caller gets its state after clearing. The `!!`
                    // relies on the record still existing once cleared.
                    attempts.findById(attemptId)!!
                }
                "SENT" -> attempts.markUnknown(attemptId)
                "UNKNOWN", "ABANDONED" -> attempt
                else -> throw IllegalStateException("Purchase cannot be cleared")
            }
        }
    }

    fun finishDirectDecline(
        attemptId: String,
        deviceId: String,
        result: WizarPosSocketClient.PurchaseResult
    ): WizarPosTransactionAttempt {
        return synchronized(TerminalPurchaseSafety.LOCK) {
            val attempt = attempts.findById(attemptId)
                ?: throw IllegalArgumentException("Purchase attempt was not found")
            require(attempt.originDeviceId == deviceId && attempt.originLeaseId == DIRECT_PURCHASE) {
                "Purchase belongs to another POS"
            }
            // The result must carry this attempt's transaction index and must be none of approved,
            // pending, retryable or not found. In practice that means a decline or a cancellation.
            require(result.transIndexCode == attempt.transIndexCode && !result.approved &&
                !result.pending && !result.retryableInconclusive && !result.notFound) {
                "A confirmed negative result is required"
            }
            // Only attempts that reached the terminal, or may have, are cleared by a decline. A
            // PREPARED attempt has to go through `finishDirectFailure`.
            require(attempt.state == "SENT" || attempt.state == "UNKNOWN") {
                "Purchase cannot be cleared"
            }
            attempts.clear(attemptId)
            attempts.findById(attemptId)!!
        }
    }

    /**
     * Retires the order's unapproved attempt once no terminal payment can still be running.
     * Sent or unknown attempts must be checked on the terminal first.
     */
    fun retireUnapproved(orderId: String): WizarPosTransactionAttempt? {
        return synchronized(TerminalPurchaseSafety.LOCK) {
            val attempt = attempts.pendingForOrder(orderId) ?: return@synchronized null
            // An approved attempt is returned as it is, with no checks, and is never retired.
            if (attempt.state == "APPROVED") return@synchronized attempt
            // Any running client blocks retirement, even one working on a different order.
            check(active.get() == null) { "A terminal payment is still running" }
            // The attempt must have been idle for 240,000 ms, which is longer than the 175,000 ms
            // cap this class puts on a socket timeout. For example, an attempt updated 200,000 ms
            // ago still fails.
            check(System.currentTimeMillis() - attempt.updatedAt >= 240_000L) {
                "A terminal payment may still be running"
            }
            // PREPARED and CLAIMED attempts are cleared and re-read, and the re-read may be null.
            // SENT and UNKNOWN attempts throw so the caller runs `recover`. Any other state is
            // returned unchanged.
            when (attempt.state) {
                "PREPARED", "CLAIMED" -> {
                    attempts.clear(attempt.id)
                    attempts.findById(attempt.id)
                }
                "SENT", "UNKNOWN" -> throw ResultUnknown(
                    IllegalStateException("Check the original terminal transaction before retrying")
                )
                else -> attempt
            }
        }
    }

    // One-shot purchase with no prior preparation. `cancelled` is polled once, just after the
    // client is published. `publishClient` receives the running client and then null once the
    // socket work ends.
    fun purchase(
        request: Request,
        cancelled: () -> Boolean = { false },
        publishClient: (WizarPosSocketClient?) -> Unit = {}
    ): Outcome {
        require(request.orderId.isNotBlank() && request.deviceId.isNotBlank() &&
            request.amountMinor > 0L) { "Order, POS device and a positive payment amount are required" }
        require(request.paymentMethodId.isNotBlank() && request.paymentMethodName.isNotBlank() &&
            request.paymentType.isNotBlank()) { "Payment method is required" }
        // The gateway, method and terminal checks below mirror `prepareRemote` but run outside the
        // lock. Order state is checked later, under the lock, just before the attempt is recorded.
        val posSettings = database.syncDataDao().getPosSettings()
        require(posSettings?.paymentGatewayProvider?.trim().orEmpty()
            .replace(" ", "").equals("MiraFen", ignoreCase = true)) {
            "Enterprise Gateway Provider must be MiraFen"
        }
        val method = PaymentMethodCatalog(database.syncDataDao())
            .requireSupported(request.paymentMethodId, "payment")
        require(method.gateway && method.paymentType == request.paymentType) {
            "The selected payment method does not match the terminal purchase"
        }
        val terminal = terminals.all.firstOrNull {
            it.id == request.terminalId &&
                request.deviceId in it.assignedDeviceIds.orEmpty() &&
                !it.disabled
        } ?: throw IllegalStateException("Assign the selected enabled WizarPOS terminal to this POS first")
        val localLeaseExpiry = WizarPosTerminalLeaseStore(app).currentExpiry(
            request.terminalId, request.leaseId, request.deviceId
        ) ?: throw IllegalStateException("The payment terminal lease is no longer current")
        // Worked example: with the sooner expiry 60,000 ms away, the transport timeout is 55,000
        // ms. An expiry 9,000 ms away gives 4,000 ms and fails the check below.
        val transportTimeoutMs = minOf(localLeaseExpiry, request.callerLeaseExpiry) -
            System.currentTimeMillis() - 5000L
        require(transportTimeoutMs >= 5000L) {
            "The payment terminal lease expired before the operation started"
        }
        // The timeout is capped at 175,000 ms, so a lease 300,000 ms away still gives 175,000. The
        // cap also keeps toInt in range.
        val timeoutMs = transportTimeoutMs.coerceAtMost(175_000L).toInt()

        val storeProfile = database.syncDataDao().getStoreProfile()
        val currencyCode = storeProfile?.profile()?.currencyCode?.trim()?.uppercase()
            ?.takeIf { it.isNotEmpty() } ?: "CAD"
        val currencyNumeric = runCatching {
            Currency.getInstance(currencyCode).numericCode.toString().padStart(3, '0')
        }.getOrElse { throw IllegalArgumentException("Store currency $currencyCode is not supported") }
        val now = System.currentTimeMillis()
        // The attempt gets a fresh random id. Its index is the current millisecond count followed
        // by six hex characters from a second UUID. No origin device, lease or revision is set
        // here.
        val attempt = WizarPosTransactionAttempt(
            id = UUID.randomUUID().toString(),
            transIndexCode = "${now}${UUID.randomUUID().toString().replace("-", "").take(6)}",
            orderId = request.orderId,
            terminalConfigurationId = request.terminalId,
            amountMinor = request.amountMinor,
            currencyNumeric = currencyNumeric,
            paymentMethodId = method.id,
            paymentMethodName = method.name,
            paymentType = method.paymentType,
            surchargeRate = method.surchargeRate.toPlainString(),
            createdAt = now,
            updatedAt = now
        )
        // Underscores are dropped and the type is upper-cased, so "credit_card" becomes
        // "CREDITCARD" and maps to "Credit". Unrecognised types send a null scheme.
        val terminalPaymentType = when (request.paymentType.replace("_", "").uppercase()) {
            "CREDIT", "CREDITCARD" -> "Credit"
            "DEBIT", "DEBITCARD" -> "Debit"
            else -> null
        }
        val command = WizarPosSocketClient.PurchaseCommand(
            amountMinor = attempt.amountMinor,
            currencyNumeric = attempt.currencyNumeric,
            transIndexCode = attempt.transIndexCode,
            scheme = terminalPaymentType,
            enableReceipt = terminalShouldPrintMerchantCopy()
        )
        val client = WizarPosSocketClient(timeoutMs = timeoutMs)
        // A monotonic start time is used to work out how much of the timeout remains if the send
        // fails.
        val requestStart = SystemClock.elapsedRealtime()
        // Takes the single terminal slot. This fails if any `purchase`, `startPrepared` or
        // `recover` client is already in place.
        check(active.compareAndSet(null, client)) {
            "Another terminal payment is already running"
        }
        // The client is published before any network I/O so the caller can cancel it. A
        // cancellation requested before publishing is honoured on the next line.
        publishClient(client)
        if (cancelled()) client.cancelActivePurchase()
        try {
            // Licence, reversal, order status and revision are checked again under the lock. The
            // attempt is stored in the same block, so the order cannot change between check and
            // insert.
            synchronized(TerminalPurchaseSafety.LOCK) {
                check(paymentAllowed()) {
                    "The POS licence does not allow new card payments"
                }
                val currentOrder = database.orderDao().getOrder(request.orderId)
                check(WizarPosReversalStore(app).pending(request.orderId) == null) {
                    "Resolve the terminal reversal before taking another payment"
                }
                check(currentOrder?.order?.orderStatus == "OPEN") { "The order is no longer open for payment" }
                check(request.expectedRevision >= 0L &&
                    currentOrder.order.revision == request.expectedRevision) {
                    "The order changed before payment; refresh it and try again"
                }
                attempts.begin(attempt)
            }
        } catch (exception: Throwable) {
            // If the checks fail, the client is unpublished and the slot is released only if it
            // still holds this client.
            publishClient(null)
            active.compareAndSet(client, null)
            throw exception
        }

        val result = try {
            // The callback marks the attempt SENT at the point the request goes out. This is how
            // the failure path later tells whether anything reached the terminal.
            client.purchase(terminal.host, terminal.port, command) {
                attempts.markSent(attempt.id)
            }.also {
                publishClient(null)
                active.compareAndSet(client, null)
            }
        } catch (exception: Throwable) {
            try {
                // If the open attempt for the order is not this one, or is still PREPARED, the
                // send callback never ran. The attempt is cleared and the failure is reported as
                // TerminalUnavailable.
                val pendingAttempt = attempts.pendingForOrder(request.orderId)
                if (pendingAttempt?.id != attempt.id || pendingAttempt.state == "PREPARED") {
                    attempts.clear(attempt.id)
                    throw TerminalUnavailable(exception)
                }
                // The attempt is marked UNKNOWN before querying, so it stays recoverable if the
                // query also fails.
                attempts.markUnknown(attempt.id)
                // The request may have reached the terminal, so the sale is not retried;
                // the original transaction index is queried instead while time remains.
                val remainingTimeoutMs = timeoutMs -
                    (SystemClock.elapsedRealtime() - requestStart)
                if (remainingTimeoutMs < 25_000L) throw ResultUnknown(exception)
                try {
                    // The query uses a new client with the remaining time. This client is not
                    // placed in `active`, which still holds the original client until the finally
                    // block.
                    WizarPosSocketClient(
                        timeoutMs = remainingTimeoutMs.toInt()
                    ).queryTransaction(terminal.host, terminal.port, command)
                } catch (queryException: Throwable) {
                    // A failed query leaves the attempt UNKNOWN and reports the original outcome
                    // as unknown.
                    throw ResultUnknown(queryException)
                }
            } finally {
                publishClient(null)
                active.compareAndSet(client, null)
            }
        }
        // A pending terminal result is not final, so the attempt stays UNKNOWN and the caller gets
        // ResultUnknown.
        if (result.pending) {
            attempts.markUnknown(attempt.id)
            throw ResultUnknown(IllegalStateException("Terminal transaction is still pending"))
        }
        when {
            // Not found and retryable results are recorded as distinct states. Any other
            // non-approved result, such as a decline or cancel, clears the attempt.
            result.notFound -> attempts.markNotFound(attempt.id)
            result.retryableInconclusive -> attempts.markRetryableInconclusive(attempt.id)
            !result.approved -> attempts.clear(attempt.id)
        }
        // The token is registered only for an approved result and is null for every other result.
        val token = result.takeIf { it.approved }
            ?.let { approvals.register(attempt, terminal, it) }
        token?.let {
            // The stored total includes the tip: an amount of 2,500 with a 300 tip is recorded as
            // 2,800.
            attempts.markApproved(
                attempt.id, it, attempt.amountMinor + result.tipAmountMinor, result.tipAmountMinor
            )
        }
        // Approval takes priority, then not found, then retryable, then cancelled. Anything left
        // is reported as DECLINED.
        val status = when {
            result.approved -> "APPROVED"
            result.notFound -> "NOT_FOUND"
            result.retryableInconclusive -> "RETRYABLE_INCONCLUSIVE"
            result.cancelled -> "CANCELLED"
            else -> "DECLINED"
        }
        return Outcome(attempt, result, token, status)
    }

    /**
     * Returns whether the prepared attempt was cleared for this order and POS device.
     */
    fun cancelPrepared(orderId: String, deviceId: String, preparationId: String): Boolean {
        // A string that is not a UUID throws IllegalArgumentException from fromString, before the
        // requirement is checked.
        val id = UUID.fromString(preparationId).toString()
        require(id.equals(preparationId, ignoreCase = true) &&
            orderId.isNotBlank() && deviceId.isNotBlank()) {
            "Purchase preparation, order and POS device are required"
        }
        return synchronized(TerminalPurchaseSafety.LOCK) {
            // Clearing runs under the lock, so it cannot interleave with a claim in
            // `startPrepared` or a retirement.
            attempts.clearPrepared(id, orderId, deviceId)
        }
    }

    /**
     * Owner-aware cancellation:
     * - a prepared attempt is cleared under the shared terminal-purchase lock;
     * - otherwise only the exact active socket for the same owner may be cancelled, after
     *   the terminal lease has been revalidated.
     */
    fun cancelRemote(
        orderId: String,
        deviceId: String,
        terminalId: String,
        leaseId: String,
        preparationId: String
    ): Boolean {
        // The lookup runs without the lock. Each identity field must match the caller, otherwise
        // nothing is cancelled and false is returned.
        val attempt = attempts.findById(preparationId) ?: return false
        if (attempt.orderId != orderId || attempt.originDeviceId != deviceId ||
            attempt.terminalConfigurationId != terminalId || attempt.originLeaseId != leaseId
        ) return false
        // An attempt that is still prepared is cleared first. This needs no socket.
        if (cancelPrepared(orderId, deviceId, preparationId)) return true
        // `startPrepared` sets this owner while its send runs, so only those sends can be
        // cancelled here.
        val activeOwner = WizarPosActiveTerminalOperation.remoteOwner.get() ?: return false
        // Besides the identity fields, the owner's client must be the same object held in
        // `active`. An owner left over from an earlier run therefore cannot cancel a newer socket.
        if (activeOwner.preparationId != preparationId || activeOwner.orderId != orderId ||
            activeOwner.deviceId != deviceId || activeOwner.terminalId != terminalId ||
            activeOwner.leaseId != leaseId || active.get() !== activeOwner.client
        ) return false
        // A cancel is allowed only while the caller's terminal lease is still current.
        WizarPosTerminalLeaseStore(app).currentExpiry(terminalId, leaseId, deviceId)
            ?: return false
        return activeOwner.client.cancelActivePurchase()
    }

    /**
     * Sends a previously prepared purchase to the terminal. The attempt is claimed under
     * [TerminalPurchaseSafety.LOCK] before the socket request starts.
     */
    fun startPrepared(request: Request, preparationId: String): Outcome {
        val id = UUID.fromString(preparationId).toString().also {
            require(it.equals(preparationId, ignoreCase = true)) {
                "A canonical purchase preparation ID is required"
            }
        }
        // The record is read without the lock. Its state is checked when `claimPrepared` runs
        // under the lock.
        val attempt = attempts.findById(id)
            ?: throw IllegalStateException("Purchase preparation no longer exists")
        // Every stored detail must match the request, including the origin lease, so a different
        // lease holder cannot send this preparation.
        require(attempt.originDeviceId == request.deviceId &&
            attempt.orderId == request.orderId &&
            attempt.terminalConfigurationId == request.terminalId &&
            attempt.amountMinor == request.amountMinor &&
            attempt.paymentMethodId == request.paymentMethodId &&
            attempt.paymentType == request.paymentType &&
            attempt.orderRevision == request.expectedRevision &&
            attempt.originLeaseId == request.leaseId
        ) { "Purchase preparation does not match the request" }

        val terminal = terminals.all.firstOrNull {
            it.id == request.terminalId &&
                request.deviceId in it.assignedDeviceIds.orEmpty() &&
                !it.disabled
        } ?: throw IllegalStateException("Assign the selected enabled WizarPOS terminal to this POS first")
        val localLeaseExpiry = WizarPosTerminalLeaseStore(app).currentExpiry(
            request.terminalId, request.leaseId, request.deviceId
        ) ?: throw IllegalStateException("The payment terminal lease is no longer current")
        // Same timeout rule as `purchase`: the sooner expiry minus a 5,000 ms margin, with at
        // least 5,000 ms left.
        val transportTimeoutMs = minOf(localLeaseExpiry, request.callerLeaseExpiry) -
            System.currentTimeMillis() - 5_000L
        require(transportTimeoutMs >= 5_000L) {
            "The payment terminal lease expired before the operation started"
        }

        val method = PaymentMethodCatalog(database.syncDataDao())
            .requireSupported(attempt.paymentMethodId, "payment")
        // Surcharges are compared numerically, so "2.50" equals "2.5". A null stored rate makes
        // the check fail.
        require(method.gateway && method.paymentType == attempt.paymentType &&
            attempt.surchargeRate?.let { rate ->
                method.surchargeRate.compareTo(BigDecimal(rate)) == 0 } == true
        ) { "The payment method changed after preparation" }
        val storeProfile = database.syncDataDao().getStoreProfile()
        val currencyCode = storeProfile?.profile()?.currencyCode?.trim()?.uppercase()
            ?.takeIf { it.isNotEmpty() } ?: "CAD"
        val currencyNumeric = runCatching {
            Currency.getInstance(currencyCode).numericCode.toString().padStart(3, '0')
        }.getOrElse { throw IllegalArgumentException("Store currency $currencyCode is not supported") }
        // The store currency must still map to the numeric code saved at preparation.
        require(currencyNumeric == attempt.currencyNumeric) {
            "The store currency changed after preparation"
        }

        val timeoutMs = transportTimeoutMs.coerceAtMost(175_000L).toInt()
        val client = WizarPosSocketClient(
            timeoutMs = timeoutMs
        )
        val requestStart = SystemClock.elapsedRealtime()
        // The slot is taken before claiming. A concurrent `recover` then sees a running client and
        // will not clear this attempt.
        check(active.compareAndSet(null, client)) {
            "Another terminal payment is already running"
        }
        // The owner is published before the claim so `cancelRemote` can reach this socket. On a
        // claim failure it is removed by compareAndSet, which leaves a newer owner in place.
        val owner = WizarPosActiveTerminalOperation.RemoteOwner(
            preparationId = id,
            orderId = request.orderId,
            deviceId = request.deviceId,
            terminalId = request.terminalId,
            leaseId = request.leaseId,
            client = client
        )
        WizarPosActiveTerminalOperation.remoteOwner.set(owner)
        val claimed = try {
            synchronized(TerminalPurchaseSafety.LOCK) {
                // Re-check the licence under the claim lock so no new sale starts once
                // payments are no longer allowed.
                check(paymentAllowed()) {
                    "The POS licence does not allow new card payments"
                }
                val currentOrder = database.orderDao().getOrder(request.orderId)
                check(currentOrder?.order?.orderStatus == "OPEN") {
                    "The order is no longer open for payment"
                }
                check(currentOrder.order.revision == request.expectedRevision) {
                    "The order changed before payment; refresh it and try again"
                }
                // The attempt is claimed under the lock. It stays CLAIMED, the state the catch
                // block below tests for, until the send callback marks it SENT.
                attempts.claimPrepared(id, request.orderId, request.deviceId)
            }
        } catch (exception: Throwable) {
            WizarPosActiveTerminalOperation.remoteOwner.compareAndSet(owner, null)
            active.compareAndSet(client, null)
            throw exception
        }
        val terminalPaymentType = when (claimed.paymentType.replace("_", "").uppercase()) {
            "CREDIT", "CREDITCARD" -> "Credit"
            "DEBIT", "DEBITCARD" -> "Debit"
            else -> null
        }
        // The command is built from the stored record, so the terminal sees the transaction index
        // fixed at preparation.
        val command = WizarPosSocketClient.PurchaseCommand(
            amountMinor = claimed.amountMinor,
            currencyNumeric = claimed.currencyNumeric,
            transIndexCode = claimed.transIndexCode,
            scheme = terminalPaymentType,
            enableReceipt = terminalShouldPrintMerchantCopy()
        )
        val result = try {
            client.purchase(terminal.host, terminal.port, command) {
                attempts.markSent(claimed.id)
            }.also {
                WizarPosActiveTerminalOperation.remoteOwner.compareAndSet(owner, null)
                active.compareAndSet(client, null)
            }
        } catch (exception: Throwable) {
            try {
                // The record is re-read because `claimed` is a snapshot taken before the send
                // callback could change its state.
                val current = attempts.findById(claimed.id)
                // Still claimed means nothing was sent to the terminal.
                if (current?.state == "CLAIMED") {
                    attempts.clear(claimed.id)
                    throw TerminalUnavailable(exception)
                }
                // From here the flow matches `purchase`: mark UNKNOWN, then query by index only if
                // at least 25,000 ms of the timeout remain.
                attempts.markUnknown(claimed.id)
                val remainingTimeoutMs = timeoutMs -
                    (SystemClock.elapsedRealtime() - requestStart)
                if (remainingTimeoutMs < 25_000L) throw ResultUnknown(exception)
                try {
                    WizarPosSocketClient(
                        timeoutMs = remainingTimeoutMs.toInt()
                    ).queryTransaction(terminal.host, terminal.port, command)
                } catch (queryException: Throwable) {
                    throw ResultUnknown(queryException)
                }
            } finally {
                WizarPosActiveTerminalOperation.remoteOwner.compareAndSet(owner, null)
                active.compareAndSet(client, null)
            }
        }
        if (result.pending) {
            attempts.markUnknown(claimed.id)
            throw ResultUnknown(IllegalStateException("Terminal transaction is still pending"))
        }
        when {
            // Result handling matches `purchase`. The stored snapshot's amount is used for the
            // approved total.
            result.notFound -> attempts.markNotFound(claimed.id)
            result.retryableInconclusive ->
                attempts.markRetryableInconclusive(claimed.id)
            !result.approved -> attempts.clear(claimed.id)
        }
        val token = result.takeIf { it.approved }
            ?.let { approvals.register(claimed, terminal, it) }
        token?.let {
            attempts.markApproved(
                claimed.id, it, claimed.amountMinor + result.tipAmountMinor, result.tipAmountMinor
            )
        }
        val status = when {
            result.approved -> "APPROVED"
            result.notFound -> "NOT_FOUND"
            result.retryableInconclusive -> "RETRYABLE_INCONCLUSIVE"
            result.cancelled -> "CANCELLED"
            else -> "DECLINED"
        }
        return Outcome(claimed, result, token, status)
    }

    /**
     * Resolves the pending attempt for [orderId]. An attempt that was never sent is retired;
     * a sent one is queried on the terminal by its original transaction index.
     */
    fun recover(
        orderId: String,
        deviceId: String,
        terminalId: String,
        leaseId: String,
        callerLeaseExpiry: Long
    ): Recovery {
        // The order id is trimmed only for this lookup.
        val pending = attempts.pendingForOrder(orderId.trim())
            ?: return Recovery(null, null, null, "NONE")
        // Recovery must use the terminal that received the original attempt. A mismatch throws
        // IllegalArgumentException.
        require(terminalId == pending.terminalConfigurationId) {
            "The terminal lease does not match the original terminal"
        }
        if (pending.state == "PREPARED" || pending.state == "CLAIMED") {
            synchronized(TerminalPurchaseSafety.LOCK) {
                // Any running client blocks this step. A `startPrepared` run that has taken the
                // slot but not yet sent would otherwise have its attempt cleared.
                if (active.get() != null) {
                    throw ResultUnknown(IllegalStateException("Terminal payment is still starting"))
                }
                // Retire it only if it is still the same attempt in the same state.
                val current = attempts.pendingForOrder(orderId.trim())
                // The attempt is cleared only if it is the same one in the same state. The return
                // inside the lock exits `recover` directly.
                if (current?.id == pending.id && current.state == pending.state) {
                    attempts.clear(pending.id)
                    return Recovery(null, null, null, "NOT_SENT")
                }
                throw ResultUnknown(IllegalStateException("Terminal payment state changed"))
            }
        }
        // A stored approval is returned with its token, with no lease check and no terminal
        // contact.
        if (pending.state == "APPROVED") {
            return Recovery(pending, null, pending.approvalToken, "APPROVED")
        }

        // The terminal is looked up by id only, so a terminal that is disabled or no longer
        // assigned can still be queried for its original transaction.
        val terminal = terminals.all.firstOrNull { it.id == terminalId }
            ?: throw ResultUnknown(IllegalStateException("The original terminal configuration is unavailable"))
        val localLeaseExpiry = WizarPosTerminalLeaseStore(app).currentExpiry(
            terminalId, leaseId, deviceId
        ) ?: throw IllegalStateException("The payment terminal lease is no longer current")
        // Same timeout rule as the send paths: the sooner expiry minus 5,000 ms, at least 5,000
        // ms, capped at 175,000 ms.
        val transportTimeoutMs = minOf(localLeaseExpiry, callerLeaseExpiry) -
            System.currentTimeMillis() - 5000L
        require(transportTimeoutMs >= 5000L) {
            "The payment terminal lease expired before the operation started"
        }
        val client = WizarPosSocketClient(
            timeoutMs = transportTimeoutMs.coerceAtMost(175_000L).toInt()
        )
        check(active.compareAndSet(null, client)) {
            "Another terminal payment is already running"
        }
        val result = try {
            // Only amount, currency and index are sent. The scheme and receipt flag keep their
            // defaults for a query.
            client.queryTransaction(
                terminal.host,
                terminal.port,
                WizarPosSocketClient.PurchaseCommand(
                    amountMinor = pending.amountMinor,
                    currencyNumeric = pending.currencyNumeric,
                    transIndexCode = pending.transIndexCode
                )
            )
        } catch (exception: Throwable) {
            // A failed query marks the attempt UNKNOWN and releases the slot before ResultUnknown
            // reaches the caller.
            try {
                attempts.markUnknown(pending.id)
                throw ResultUnknown(exception)
            } finally {
                active.compareAndSet(client, null)
            }
        }
        // The slot is released before the result is processed, so bookkeeping failures below
        // cannot leave it held.
        active.compareAndSet(client, null)
        // The approval is registered and the total is recorded as amount plus tip, as in the send
        // paths.
        if (result.approved) {
            val token = approvals.register(pending, terminal, result)
            attempts.markApproved(
                pending.id, token, pending.amountMinor + result.tipAmountMinor, result.tipAmountMinor
            )
            return Recovery(pending, result, token, "APPROVED")
        }
        // Unlike `purchase`, a pending result is returned with status UNKNOWN rather than thrown.
        if (result.pending) {
            attempts.markUnknown(pending.id)
            return Recovery(pending, result, null, "UNKNOWN")
        }
        if (result.notFound) {
            attempts.markNotFound(pending.id)
            return Recovery(pending, result, null, "NOT_FOUND")
        }
        // A retryable result is stored as UNKNOWN here, whereas the send paths store
        // RETRYABLE_INCONCLUSIVE.
        if (result.retryableInconclusive) {
            attempts.markUnknown(pending.id)
            return Recovery(pending, result, null, "UNKNOWN")
        }
        // A decline or cancellation confirmed by the terminal clears the attempt.
        attempts.clear(pending.id)
        val status = if (result.cancelled) {
            "CANCELLED"
        } else {
            "DECLINED"
        }
        return Recovery(pending, result, null, status)
    }

    private fun terminalShouldPrintMerchantCopy(): Boolean {
        val settings = database.syncDataDao().getPosSettings()
        // The receipt flag is false only when printMerchantCopy is exactly 1. Missing settings, a
        // null value or any other value give true.
        return settings?.printMerchantCopy != 1
    }
}
