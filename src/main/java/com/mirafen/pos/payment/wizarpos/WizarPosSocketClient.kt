/*
 * Runs card transactions against a payment terminal over TCP. Each operation opens its own socket
 * and sends a handshake frame with a random 4-byte challenge. The terminal must echo that
 * challenge with the request sequence plus one. The client then writes one JSON request frame and
 * reads frames until a response arrives. Purchases and queries share the activeSocket slot with
 * refunds and reversals, so only one of them runs at a time, and cancelActivePurchase writes onto
 * that socket under the shared writeLock. Purchases and queries obey a deadline set when the
 * instance is built; refunds and reversals use per-read timeouts only.
 */
package com.mirafen.pos.payment.wizarpos

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * connectTimeoutMs bounds each TCP connect and readTimeoutMs bounds each handshake read. timeoutMs
 * sets the instance-wide deadline for purchases and queries, and the per-read limit for refunds
 * and reversals.
 */
class WizarPosSocketClient(
    private val connectTimeoutMs: Int = 5_000,
    private val readTimeoutMs: Int = 10_000,
    private val timeoutMs: Int = 180_000
) {
    /**
     * Holds the socket of the running purchase, query, refund or reversal. compareAndSet(null,
     * socket) works as a non-blocking lease, and cancelActivePurchase reads it to find where to
     * write the cancel frame; exchange and handshake never touch it.
     */
    private val activeSocket = AtomicReference<Socket?>(null)
    /**
     * Set only by cancelActivePurchase and cleared nowhere in this class. Once true, every later
     * writeFinancialFrame on this instance returns false without sending.
     */
    private var cancelRequested = false
    /**
     * Decides whether a cancel only needs recording (false) or needs a cancel frame on the wire
     * (true). Like cancelRequested, it is never reset.
     */
    private var financialRequestWritten = false
    /**
     * Guards both flags above and serializes every frame write. This keeps a cancel frame from
     * interleaving bytes with a request frame. The monitor is re-entrant, so writeFrame can lock
     * it again from inside writeFinancialFrame or cancelActivePurchase.
     */
    private val writeLock = Any()
    /**
     * Computed once when the object is built, not per call. With the default 180000 ms, every
     * purchase and query on this instance must finish within 180 s of construction, and any call
     * made after that fails at its first requireDeadline.
     */
    private val operationDeadlineNanos = System.nanoTime() +
        TimeUnit.MILLISECONDS.toNanos(timeoutMs.toLong())

    /**
     * echoedHex is the challenge in uppercase hex, two characters per byte, so bytes 0x0A, 0xFF
     * become "0AFF".
     */
    data class HandshakeResult(
        val requestSequence: Int,
        val responseSequence: Int,
        val echoedHex: String
    )

    /**
     * amountMinor must be positive and is sent as a plain digit string. scheme is sent as
     * TransScheme only when it is non-blank.
     */
    data class PurchaseCommand(
        val amountMinor: Long,
        val currencyNumeric: String,
        val transIndexCode: String,
        val scheme: String? = null,
        val enableReceipt: Boolean = true
    )

    /**
     * Shared result for purchases, refunds, reversals and their queries. The flags cancelled,
     * pending, notFound and retryableInconclusive are inferred by parseFinancialResponse or set by
     * the cancelled helpers, and more than one can be true at once.
     */
    data class PurchaseResult(
        val approved: Boolean,
        val cancelled: Boolean,
        val pending: Boolean,
        val transIndexCode: String,
        val transactionReference: String,
        val transactionId: String?,
        val rrn: String?,
        val responseCode: String?,
        val responseDescription: String?,
        val approvalCode: String?,
        val cardBrand: String?,
        val cardLastFour: String?,
        val entryMode: Int?,
        val terminalId: String?,
        val merchantId: String?,
        val traceNumber: String?,
        val invoiceNumber: String?,
        val transactionDate: String?,
        val transactionTime: String?,
        val responseAmountMinor: Long?,
        val responseCurrencyNumeric: String?,
        val tipAmountMinor: Long = 0,
        val notFound: Boolean = false,
        val retryableInconclusive: Boolean = false,
        val responseRequestIndex: String? = null,
        val merchantName: String? = null,
        val merchantAddress: String? = null
    )

    /**
     * Refund or reversal request; the original* fields reference the transaction being refunded.
     */
    data class RefundCommand(
        val amountMinor: Long,
        val currencyNumeric: String,
        val transIndexCode: String,
        val originalTransactionId: String? = null,
        val originalTransIndexCode: String? = null,
        val originalRrn: String? = null,
        val originalInvoiceNumber: String? = null,
        val originalTransactionDate: String? = null,
        val originalTransactionTime: String? = null,
        val enableReceipt: Boolean = true,
        val transScheme: String? = null
    )

    /**
     * Standalone connectivity check: uses exchange, so it opens and closes its own connection and
     * takes no lease. It applies the same three checks as performHandshake.
     */
    fun handshake(host: String, port: Int): HandshakeResult {
        // Sequences are 16-bit, 0..65535.
        val requestSequence = random.nextInt(1 shl 16)
        val challenge = ByteArray(4).also(random::nextBytes)
        val request = PayWizardFrameCodec.encode(control = PayWizardFrameCodec.HANDSHAKE_REQUEST, sequence = requestSequence, content = challenge)
        val response = exchange(host, port, request)

        require(response.control == PayWizardFrameCodec.HANDSHAKE_RESPONSE) { "OPC returned an unexpected handshake response" }
        // The expected sequence wraps at 16 bits: a request of 65535 must get back 0.
        require(response.sequence == ((requestSequence + 1) and 0xFFFF)) { "OPC returned an unexpected sequence number" }
        require(response.content.contentEquals(challenge)) { "OPC did not echo the handshake challenge" }

        return HandshakeResult(
            requestSequence = requestSequence,
            responseSequence = response.sequence,
            echoedHex = challenge.toHex()
        )
    }

    /**
     * onRequestSent runs inside writeLock just before the request frame is written, and only if no
     * cancel was requested first.
     */
    fun purchase(
        host: String,
        port: Int,
        command: PurchaseCommand,
        onRequestSent: () -> Unit = {}
    ): PurchaseResult {
        require(command.amountMinor > 0) { "Purchase amount must be greater than zero" }
        // Accepts exactly three digits, so "978" passes while "97" or "EUR" fail.
        require(command.currencyNumeric.matches(Regex("\\d{3}"))) { "Currency must be a 3 digit ISO 4217 code" }
        require(command.transIndexCode.isNotBlank()) { "Transaction index code is required" }
        val deadline = operationDeadlineNanos
        val socket = Socket()
        // Throws IllegalStateException while any other leased operation is in progress. This
        // happens before the try, so the finally block never runs for a socket that was never
        // leased.
        check(activeSocket.compareAndSet(null, socket)) { "Another terminal transaction is already running" }

        var cancellationTask: ScheduledFuture<*>? = null
        try {
            // Watchdog that closes the socket at the deadline. Closing it unblocks a pending
            // connect or read with an IOException, which the catch below turns into a timeout.
            cancellationTask = deadlineExecutor.schedule(
                Runnable { runCatching { socket.close() } },
                deadline.requireDeadline().toLong(),
                TimeUnit.MILLISECONDS
            )
            // The connect may use no more than the time left, for example min(5000, 1200) = 1200
            // ms when 1.2 s remain.
            socket.connect(InetSocketAddress(host, port), minOf(connectTimeoutMs, deadline.requireDeadline()))
            socket.soTimeout = readTimeoutMs
            // The handshake read is bounded by whichever comes first: the overall deadline or now
            // plus readTimeoutMs.
            performHandshake(socket, minOf(deadline, System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(readTimeoutMs.toLong())))

            deadline.requireDeadline()
            val requestSequence = random.nextInt(1 shl 16)
            val request = PayWizardFrameCodec.encodeJson(PayWizardFrameCodec.CASHIER_REQUEST, requestSequence, purchaseJson(command))
            // A false return means cancelActivePurchase ran before the write. The purchase ends as
            // cancelled and nothing is sent to the terminal.
            if (!writeFinancialFrame(socket, request, onRequestSent)) {
                return cancelled(command)
            }
            // Loops past cancel frames that lack "cancelled": true, such as a rejected cancel, and
            // keeps waiting for the real response.
            while (true) {
                val frame = readFrame(socket, deadline)
                when (frame.control) {
                    PayWizardFrameCodec.POS_RESPONSE -> {
                        require(frame.sequence == ((requestSequence + 1) and 0xFFFF)) { "OPC returned an unexpected transaction sequence number" }
                        return parsePurchaseResponse(command, frame.contentUtf8())
                    }
                    PayWizardFrameCodec.CANCEL_RESPONSE -> {
                        // A malformed cancel notification yields null here and is ignored rather
                        // than failing the purchase.
                        val notification = runCatching { JsonParser.parseString(frame.contentUtf8()).asJsonObject }.getOrNull()
                        if (runCatching { notification?.get("cancelled")?.asBoolean == true }.getOrDefault(false)) {
                            return cancelled(command)
                        }
                    }
                    else -> throw IllegalArgumentException("OPC returned an unexpected transaction response")
                }
            }
        } catch (t: IOException) {
            // After the deadline, an IOException other than a timeout, such as the SocketException
            // from the watchdog's close, is rethrown as a SocketTimeoutException with the original
            // as its cause.
            if (System.nanoTime() >= deadline && t !is SocketTimeoutException) {
                throw SocketTimeoutException("Terminal payment timed out").apply { initCause(t) }
            }
            throw t
        } finally {
            // Stops the watchdog, releases the lease only if this socket still holds it, then
            // closes the socket whatever the outcome.
            cancellationTask?.cancel(false)
            activeSocket.compareAndSet(socket, null)
            runCatching { socket.close() }
        }
    }

    /**
     * Same validation as purchase. Tip handling is off, so any tip on an approval is rejected.
     */
    fun refund(
        host: String,
        port: Int,
        command: RefundCommand,
        onRequestSent: () -> Unit = {}
    ): PurchaseResult {
        validateFinancialCommand(command.amountMinor, command.currencyNumeric, command.transIndexCode)
        return financialTransaction(
            host = host,
            port = port,
            transIndexCode = command.transIndexCode,
            requestJson = refundJson(command),
            amountMinor = command.amountMinor,
            currencyNumeric = command.currencyNumeric,
            onRequestSent = onRequestSent
        )
    }

    fun reversal(
        host: String,
        port: Int,
        command: RefundCommand,
        onRequestSent: () -> Unit = {}
    ): PurchaseResult {
        validateFinancialCommand(command.amountMinor, command.currencyNumeric, command.transIndexCode)
        // At least one of originalTransactionId or originalTransIndexCode must be non-blank; the
        // other original* fields stay optional.
        require(!command.originalTransactionId.isNullOrBlank() || !command.originalTransIndexCode.isNullOrBlank()) {
            "Original terminal transaction reference is required"
        }
        return financialTransaction(
            host = host,
            port = port,
            transIndexCode = command.transIndexCode,
            requestJson = refundJson(command, transactionType = "Reversal"),
            amountMinor = command.amountMinor,
            currencyNumeric = command.currencyNumeric,
            onRequestSent = onRequestSent,
            expectedType = "Reversal"
        )
    }

    /**
     * allowTip = true gives purchase semantics: tips are accepted and the notFound and retryable
     * flags can be set.
     */
    fun queryTransaction(host: String, port: Int, command: PurchaseCommand): PurchaseResult =
        queryTransaction(host, port, command.amountMinor, command.currencyNumeric, command.transIndexCode, allowTip = true)

    fun queryRefund(host: String, port: Int, command: RefundCommand): PurchaseResult =
        queryTransaction(host, port, command.amountMinor, command.currencyNumeric, command.transIndexCode, allowTip = false)

    fun queryReversal(host: String, port: Int, command: RefundCommand): PurchaseResult =
        queryTransaction(
            host,
            port,
            command.amountMinor,
            command.currencyNumeric,
            command.transIndexCode,
            allowTip = false,
            expectedType = "Reversal"
        )

    /**
     * Uses the same lease, watchdog and deadline structure as purchase. It writes through
     * writeFrame instead of writeFinancialFrame, so a pending cancel neither blocks it nor flags
     * it as written. Exactly one response frame is read.
     */
    private fun queryTransaction(
        host: String,
        port: Int,
        amountMinor: Long,
        currencyNumeric: String,
        transIndexCode: String,
        allowTip: Boolean,
        expectedType: String = if (allowTip) "Purchase" else "Refund"
    ): PurchaseResult {
        val deadline = operationDeadlineNanos
        val socket = Socket()
        check(activeSocket.compareAndSet(null, socket)) { "Another terminal transaction is already running" }
        var cancellationTask: ScheduledFuture<*>? = null
        try {
            cancellationTask = deadlineExecutor.schedule(
                Runnable { runCatching { socket.close() } },
                deadline.requireDeadline().toLong(),
                TimeUnit.MILLISECONDS
            )
            socket.connect(InetSocketAddress(host, port), minOf(connectTimeoutMs, deadline.requireDeadline()))
            socket.soTimeout = readTimeoutMs
            performHandshake(socket, minOf(deadline, System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(readTimeoutMs.toLong())))

            deadline.requireDeadline()
            val requestSequence = random.nextInt(1 shl 16)
            // Each query carries its own fresh index: "Q", the epoch milliseconds, then a
            // zero-padded 4-digit random number (42 becomes "0042"). The transaction being asked
            // about goes in OriTransIndexCode.
            val queryIndexCode = "Q${System.currentTimeMillis()}${random.nextInt(10_000).toString().padStart(4, '0')}"
            writeFrame(
                socket,
                PayWizardFrameCodec.encodeJson(
                    control = PayWizardFrameCodec.CASHIER_REQUEST,
                    sequence = requestSequence,
                    json = JsonObject().apply {
                        addProperty("TransType", "QueryTransaction")
                        addProperty("CallerName", "DemoRegister")
                        addProperty("TransIndexCode", queryIndexCode)
                        addProperty("OriTransIndexCode", transIndexCode)
                        addProperty("EnableReceipt", false)
                        addProperty("SkipConfirmProcedure", true)
                    }.toString()
                )
            )
            val response = readFrame(socket, deadline)
            // A cancel frame is not tolerated here, unlike the purchase loop.
            require(response.control == PayWizardFrameCodec.POS_RESPONSE) { "OPC returned an unexpected query response" }
            require(response.sequence == ((requestSequence + 1) and 0xFFFF)) { "OPC returned an unexpected query sequence number" }
            val json = response.contentUtf8()
            return try {
                parseFinancialResponse(transIndexCode, amountMinor, currencyNumeric, json, queryResponse = true, allowTip = allowTip, expectedType = expectedType)
            } catch (failure: RuntimeException) {
                // Refund and reversal queries (allowTip false) always rethrow. So does a purchase
                // query whose raw JSON text, any field included, matches IN_PROGRESS_RESPONSE.
                // Other purchase-query parse failures, such as a bad amount, become a retryable
                // result.
                if (!allowTip || IN_PROGRESS_RESPONSE.containsMatchIn(json)) throw failure
                // Purchase queries that are not still in progress fall back to a retryable inconclusive result.
                cancelled(transIndexCode, amountMinor, currencyNumeric).copy(
                    cancelled = false,
                    responseCode = null,
                    retryableInconclusive = true,
                    responseDescription = "Inconclusive transaction status"
                )
            }
        } finally {
            cancellationTask?.cancel(false)
            activeSocket.compareAndSet(socket, null)
            runCatching { socket.close() }
        }
    }

    /**
     * Unlike purchase, this path has no instance deadline, no watchdog and no catch that remaps
     * exceptions. IOExceptions reach the caller unchanged.
     */
    private fun financialTransaction(
        host: String,
        port: Int,
        transIndexCode: String,
        requestJson: String,
        amountMinor: Long,
        currencyNumeric: String,
        onRequestSent: () -> Unit,
        expectedType: String = "Refund"
    ): PurchaseResult {
        val socket = Socket()
        check(activeSocket.compareAndSet(null, socket)) { "Another terminal transaction is already running" }
        try {
            socket.connect(InetSocketAddress(host, port), connectTimeoutMs)
            socket.soTimeout = readTimeoutMs
            // With no deadline given, each handshake read is bounded only by readTimeoutMs.
            performHandshake(socket)

            // After the handshake, each read may wait up to timeoutMs for card
            // interaction. This limit applies to each read, with no overall deadline or watchdog,
            // so several partial reads can add up to more.
            socket.soTimeout = timeoutMs
            val requestSequence = random.nextInt(1 shl 16)
            val request = PayWizardFrameCodec.encodeJson(PayWizardFrameCodec.CASHIER_REQUEST, requestSequence, requestJson)
            if (!writeFinancialFrame(socket, request, onRequestSent)) {
                return cancelled(transIndexCode, amountMinor, currencyNumeric)
            }
            while (true) {
                // With no deadline, readExactly leaves soTimeout at timeoutMs for every read.
                val frame = readFrame(socket)
                when (frame.control) {
                    PayWizardFrameCodec.POS_RESPONSE -> {
                        require(frame.sequence == ((requestSequence + 1) and 0xFFFF)) { "OPC returned an unexpected transaction sequence number" }
                        return parseFinancialResponse(
                            transIndexCode = transIndexCode,
                            amountMinor = amountMinor,
                            currencyNumeric = currencyNumeric,
                            json = frame.contentUtf8(),
                            expectedType = expectedType
                        )
                    }
                    PayWizardFrameCodec.CANCEL_RESPONSE -> {
                        val notification = runCatching { JsonParser.parseString(frame.contentUtf8()).asJsonObject }.getOrNull()
                        if (runCatching { notification?.get("cancelled")?.asBoolean == true }.getOrDefault(false)) {
                            return cancelled(transIndexCode, amountMinor, currencyNumeric)
                        }
                    }
                    else -> throw IllegalArgumentException("OPC returned an unexpected transaction response")
                }
            }
        } finally {
            // No watchdog to cancel here; the lease release and close still happen on every exit
            // path.
            activeSocket.compareAndSet(socket, null)
            runCatching { socket.close() }
        }
    }

    /**
     * Returns true when the cancel was only recorded because nothing had been written yet, or when
     * the cancel frame was written. Returns false when there is no active socket or the write
     * failed. Called with no operation running and before any request, it still marks this
     * instance as cancelled. The cancel frame gets a random sequence and is not tied to the
     * request sequence.
     */
    fun cancelActivePurchase(): Boolean {
        synchronized(writeLock) {
            cancelRequested = true
            if (!financialRequestWritten) return true
            val socket = activeSocket.get() ?: return false
            return runCatching {
                writeFrame(socket, PayWizardFrameCodec.encode(control = PayWizardFrameCodec.CANCEL_REQUEST, sequence = random.nextInt(1 shl 16)))
                true
            }.getOrDefault(false)
        }
    }

    /**
     * Holding writeLock ties the cancel check to the write. If onRequestSent or the write throws,
     * financialRequestWritten stays false.
     */
    private fun writeFinancialFrame(socket: Socket, bytes: ByteArray, onRequestSent: () -> Unit): Boolean =
        synchronized(writeLock) {
            if (cancelRequested) {
                false
            } else {
                onRequestSent()
                writeFrame(socket, bytes)
                financialRequestWritten = true
                true
            }
        }

    /**
     * Public single-frame round trip with no lease, handshake or deadline. The socket is closed on
     * return or on failure.
     */
    fun exchange(host: String, port: Int, request: ByteArray): PayWizardFrameCodec.Frame {
        Socket().use { socket ->
            socket.connect(InetSocketAddress(host, port), connectTimeoutMs)
            socket.soTimeout = readTimeoutMs
            writeFrame(socket, request)
            return readFrame(socket)
        }
    }

    /**
     * With deadlineNanos null, reads fall back to whatever soTimeout the socket already has.
     */
    private fun performHandshake(socket: Socket, deadlineNanos: Long? = null): HandshakeResult {
        val requestSequence = random.nextInt(1 shl 16)
        val challenge = ByteArray(4).also(random::nextBytes)
        writeFrame(socket, PayWizardFrameCodec.encode(PayWizardFrameCodec.HANDSHAKE_REQUEST, requestSequence, challenge))

        val response = readFrame(socket, deadlineNanos)
        require(response.control == PayWizardFrameCodec.HANDSHAKE_RESPONSE) { "OPC returned an unexpected handshake response" }
        require(response.sequence == ((requestSequence + 1) and 0xFFFF)) { "OPC returned an unexpected sequence number" }
        require(response.content.contentEquals(challenge)) { "OPC did not echo the handshake challenge" }

        return HandshakeResult(
            requestSequence = requestSequence,
            responseSequence = response.sequence,
            echoedHex = challenge.toHex()
        )
    }

    /**
     * Date and time both come from the same Date instance, so they cannot straddle midnight.
     * SimpleDateFormat uses the JVM default time zone. The amount goes out as its minor-unit
     * digits, so 1250 is sent as "1250".
     */
    private fun purchaseJson(command: PurchaseCommand): String {
        val now = Date()
        return JsonObject().apply {
            addProperty("TransType", "Purchase")
            command.scheme?.takeIf(String::isNotBlank)?.let { addProperty("TransScheme", it) }
            addProperty("CallerName", "DemoRegister")
            addProperty("TransIndexCode", command.transIndexCode)
            addProperty("TransAmount", command.amountMinor.toString())
            addProperty("CurrencyCode", command.currencyNumeric)
            addProperty("ReqTransDate", SimpleDateFormat("yyyyMMdd", Locale.US).format(now))
            addProperty("ReqTransTime", SimpleDateFormat("HHmmss", Locale.US).format(now))
            addProperty("EnableReceipt", command.enableReceipt)
            addProperty("SkipConfirmProcedure", true)
            addProperty("EnableCancelInPayment", true)
        }.toString()
    }

    /**
     * Original-transaction fields are added only when non-blank, so blank strings leave those keys
     * out entirely.
     */
    private fun refundJson(command: RefundCommand, transactionType: String = "Refund"): String {
        val now = Date()
        return JsonObject().apply {
            addProperty("TransType", transactionType)
            command.transScheme?.takeIf(String::isNotBlank)?.let { addProperty("TransScheme", it) }
            addProperty("CallerName", "DemoRegister")
            addProperty("TransIndexCode", command.transIndexCode)
            addProperty("TransAmount", command.amountMinor.toString())
            addProperty("CurrencyCode", command.currencyNumeric)
            addProperty("ReqTransDate", SimpleDateFormat("yyyyMMdd", Locale.US).format(now))
            addProperty("ReqTransTime", SimpleDateFormat("HHmmss", Locale.US).format(now))
            command.originalTransactionId?.takeIf(String::isNotBlank)?.let { addProperty("OriTransId", it) }
            command.originalTransIndexCode?.takeIf(String::isNotBlank)?.let { addProperty("OriTransIndexCode", it) }
            command.originalRrn?.takeIf(String::isNotBlank)?.let { addProperty("OriRrn", it) }
            command.originalInvoiceNumber?.takeIf(String::isNotBlank)?.let { addProperty("OriInvoiceNum", it) }
            command.originalTransactionDate?.takeIf(String::isNotBlank)?.let { addProperty("OriTransDate", it) }
            command.originalTransactionTime?.takeIf(String::isNotBlank)?.let { addProperty("OriTransTime", it) }
            addProperty("EnableReceipt", command.enableReceipt)
            addProperty("SkipConfirmProcedure", true)
            addProperty("EnableCancelInPayment", true)
        }.toString()
    }

    private fun parsePurchaseResponse(command: PurchaseCommand, json: String, queryResponse: Boolean = false): PurchaseResult =
        parseFinancialResponse(
            transIndexCode = command.transIndexCode,
            amountMinor = command.amountMinor,
            currencyNumeric = command.currencyNumeric,
            json = json,
            queryResponse = queryResponse,
            allowTip = true
        )

    /**
     * The result depends first on TransResult. The cancelled, notFound, retryable and pending
     * flags are then inferred from RespCode and RespDesc. Only approvals are checked against the
     * request for type, tip, amount and currency.
     */
    private fun parseFinancialResponse(
        transIndexCode: String,
        amountMinor: Long,
        currencyNumeric: String,
        json: String,
        queryResponse: Boolean = false,
        allowTip: Boolean = false,
        expectedType: String = if (allowTip) "Purchase" else "Refund"
    ): PurchaseResult {
        // Throws when the text is not valid JSON or is not an object.
        val root = JsonParser.parseString(json).asJsonObject
        // TransResult must be a real JSON boolean; the string "true" counts as missing and throws.
        val approved = root.booleanField("TransResult")
            ?: throw IllegalArgumentException("Terminal response is missing a valid transaction result")
        val responseCode = root.string("RespCode")
        val rawResponseDescription = root.string("RespDesc")
        // A non-query decline must carry both RespCode and RespDesc; query declines may omit them.
        require(approved || queryResponse || responseCode != null && rawResponseDescription != null) {
            "Terminal failure response is incomplete"
        }
        // Matches descriptions such as "Cancelled", "canceled." or "Transaction cancelled!", or a
        // code in CANCELLATION_RESPONSE_CODES.
        val inferredCancellation = !approved && (
            responseCode in CANCELLATION_RESPONSE_CODES ||
                rawResponseDescription?.matches(Regex("""(?i)^(?:transaction\s+)?cancel(?:l)?ed[.!]?$""")) == true
        )
        // Only declined purchase queries can be notFound, for example a description of "Not found"
        // or "transaction not_found".
        val inferredNotFound = !approved && queryResponse && allowTip &&
            rawResponseDescription?.matches(Regex("""(?i)^(?:transaction\s+)?not[ _-]?found[.!]?$""")) == true
        // A declined purchase query that is not notFound and whose description is missing or lacks
        // in-progress wording is retryable.
        val inferredRetryable = !approved && queryResponse && allowTip &&
            !inferredNotFound && rawResponseDescription?.let { IN_PROGRESS_RESPONSE.containsMatchIn(it) } != true
        // Every remaining declined query is pending, even when it also looks cancelled. For
        // example, a refund query declined with "Cancelled" is both cancelled and pending. A
        // non-query decline is pending only if it is not a cancellation and its code is "FF" or
        // its description matches PENDING_RESPONSE.
        val inferredPending = !approved && !inferredNotFound && !inferredRetryable && (!inferredCancellation || queryResponse) && (
            queryResponse || responseCode.equals("FF", ignoreCase = true) ||
                rawResponseDescription?.let { PENDING_RESPONSE.containsMatchIn(it) } == true
        )
        val queryOriginalIndex = root.string("OriTransIndexCode")
        val responseTransactionIndex = root.string("TransIndexCode")
        // Queries check OriTransIndexCode and other requests check TransIndexCode. Either may be
        // absent, but if present it must equal the requested index.
        if (queryResponse) require(queryOriginalIndex == null || queryOriginalIndex == transIndexCode) {
            "Terminal query response does not match the original transaction"
        } else require(responseTransactionIndex == null || responseTransactionIndex == transIndexCode) {
            "Terminal response does not match the requested transaction"
        }
        val responseAmountText = root.string("TransAmount")
        val responseAmountMinor = responseAmountText?.toLongOrNull()
        // When TipAmount is absent and tips are allowed, the surplus counts as tip: requested 1000
        // with TransAmount "1150" gives 150. A non-numeric TipAmount falls to 0 here and is
        // rejected below if approved.
        val tipText = root.string("TipAmount")
        val tipAmountMinor = tipText?.toLongOrNull()
            ?: if (allowTip && tipText == null && responseAmountMinor != null && responseAmountMinor >= amountMinor) {
                responseAmountMinor - amountMinor
            } else 0L
        val responseCurrency = root.string("CurrencyCode")
        if (approved) {
            // TransType is optional. When present it must match expectedType, or
            // "QueryTransaction" on a query.
            root.string("TransType")?.let {
                require(it.equals(expectedType, ignoreCase = true) || queryResponse && it.equals("QueryTransaction", ignoreCase = true)) { "Terminal approval transaction type does not match the request" }
            }
            tipText?.let { require(it.matches(Regex("\\d+")) && it.toLongOrNull() != null) { "Invalid terminal tip amount" } }
            require(tipAmountMinor >= 0 && (allowTip || tipAmountMinor == 0L)) { "Unexpected terminal tip" }
            // addExact throws ArithmeticException rather than wrapping when amount plus tip
            // overflows a Long.
            val expectedAmount = Math.addExact(amountMinor, tipAmountMinor)
            // An approval without a numeric TransAmount fails here, because null never equals
            // expectedAmount.
            require(responseAmountMinor == expectedAmount) {
                "Terminal approval amount $responseAmountMinor does not match requested amount $expectedAmount"
            }
            responseCurrency?.let { require(it == currencyNumeric) { "Terminal approval currency $it does not match requested currency $currencyNumeric" } }
        }

        // transactionReference prefers TransID, then RRN, ApprovalCode and AuthCode, and falls
        // back to the request's own index. cardLastFour keeps only digits, so "**** 1234" gives
        // "1234" and a number without digits gives null.
        return PurchaseResult(
            approved = approved,
            cancelled = inferredCancellation,
            pending = inferredPending,
            transIndexCode = transIndexCode,
            transactionReference = root.string("TransID")
                ?: root.string("RRN")
                ?: root.string("ApprovalCode")
                ?: root.string("AuthCode")
                ?: transIndexCode,
            transactionId = root.string("TransID"),
            rrn = root.string("RRN"),
            responseCode = responseCode,
            responseDescription = rawResponseDescription,
            approvalCode = root.string("ApprovalCode") ?: root.string("AuthCode"),
            cardBrand = root.string("CardBrand"),
            cardLastFour = root.string("CardNum")?.filter(Char::isDigit)?.takeLast(4)?.takeIf(String::isNotEmpty),
            entryMode = root.intField("EntryMode"),
            terminalId = root.string("TID"),
            merchantId = root.string("MID"),
            traceNumber = root.string("TraceNum"),
            invoiceNumber = root.string("InvoiceNum"),
            transactionDate = root.string("TransDate"),
            transactionTime = root.string("TransTime"),
            responseAmountMinor = responseAmountMinor,
            responseCurrencyNumeric = responseCurrency,
            tipAmountMinor = tipAmountMinor,
            notFound = inferredNotFound,
            retryableInconclusive = inferredRetryable,
            responseRequestIndex = responseTransactionIndex,
            merchantName = root.string("MerchantName") ?: root.string("StoreName"),
            merchantAddress = root.string("MerchantAddress") ?: root.string("StoreAddress")
        )
    }

    /**
     * The same rules purchase applies inline.
     */
    private fun validateFinancialCommand(amountMinor: Long, currencyNumeric: String, transIndexCode: String) {
        require(amountMinor > 0) { "Transaction amount must be greater than zero" }
        require(currencyNumeric.matches(Regex("\\d{3}"))) { "Currency must be a 3 digit ISO 4217 code" }
        require(transIndexCode.isNotBlank()) { "Transaction index code is required" }
    }

    /**
     * Leaves the response amount and currency null; used only by purchase.
     */
    private fun cancelled(command: PurchaseCommand) = PurchaseResult(
        approved = false,
        cancelled = true,
        pending = false,
        transIndexCode = command.transIndexCode,
        transactionReference = command.transIndexCode,
        transactionId = null,
        rrn = null,
        responseCode = "CANCELLED",
        responseDescription = "Transaction cancelled",
        approvalCode = null,
        cardBrand = null,
        cardLastFour = null,
        entryMode = null,
        terminalId = null,
        merchantId = null,
        traceNumber = null,
        invoiceNumber = null,
        transactionDate = null,
        transactionTime = null,
        responseAmountMinor = null,
        responseCurrencyNumeric = null,
    )

    /**
     * Unlike the other overload, echoes the requested amount and currency into the response
     * fields.
     */
    private fun cancelled(transIndexCode: String, amountMinor: Long, currencyNumeric: String) = PurchaseResult(
        approved = false,
        cancelled = true,
        pending = false,
        transIndexCode = transIndexCode,
        transactionReference = transIndexCode,
        transactionId = null,
        rrn = null,
        responseCode = "CANCELLED",
        responseDescription = "Transaction cancelled",
        approvalCode = null,
        cardBrand = null,
        cardLastFour = null,
        entryMode = null,
        terminalId = null,
        merchantId = null,
        traceNumber = null,
        invoiceNumber = null,
        transactionDate = null,
        transactionTime = null,
        responseAmountMinor = amountMinor,
        responseCurrencyNumeric = currencyNumeric,
    )

    /**
     * Callers ignore the returned stream. Locking here keeps direct writes, such as those from
     * handshake and query paths, from interleaving with a cancel frame.
     */
    private fun writeFrame(socket: Socket, bytes: ByteArray): OutputStream {
        synchronized(writeLock) {
            val out = socket.getOutputStream()
            out.write(bytes)
            out.flush()
            return out
        }
    }

    /**
     * Reads the fixed 8-byte header, asks the codec for the full frame size, then reads the rest.
     * A total of 120 means 112 more bytes.
     */
    private fun readFrame(socket: Socket, deadlineNanos: Long? = null): PayWizardFrameCodec.Frame {
        val input = socket.getInputStream()
        val header = readExactly(socket, input, 8, deadlineNanos)
        val totalSize = PayWizardFrameCodec.expectedFrameSize(header)
        val remainder = readExactly(socket, input, totalSize - header.size, deadlineNanos)
        return PayWizardFrameCodec.decode(header + remainder)
    }

    /**
     * Rounds the remaining time down to milliseconds but never below 1, because a soTimeout of 0
     * would mean wait forever. For example, 0.4 ms left gives 1 ms, and an expired deadline
     * throws.
     */
    private fun Long.requireDeadline(): Int {
        val remaining = this - System.nanoTime()
        if (remaining <= 0L) throw SocketTimeoutException("Terminal lease deadline expired")
        return TimeUnit.NANOSECONDS.toMillis(remaining).coerceAtLeast(1L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    /**
     * With a deadline, soTimeout is reset before each read to the time remaining, which bounds the
     * whole frame. Without one, each read waits the socket's existing timeout, so trickling bytes
     * can extend the total.
     */
    private fun readExactly(socket: Socket, input: InputStream, size: Int, deadlineNanos: Long?): ByteArray {
        val bytes = ByteArray(size)
        var offset = 0
        while (offset < size) {
            deadlineNanos?.let { socket.soTimeout = it.requireDeadline() }
            val read = try {
                input.read(bytes, offset, size - offset)
            } catch (_: SocketTimeoutException) {
                throw SocketTimeoutException("OPC did not return a complete response")
            }
            if (read < 0) throw EOFException("OPC closed the connection before returning a complete response")
            offset += read
        }
        return bytes
    }

    /**
     * Two uppercase hex digits per byte, so -1 becomes "FF".
     */
    private fun ByteArray.toHex(): String = joinToString(separator = "", transform = { "%02X".format(it) })
    /**
     * JSON null, blank and whitespace-only values all read as null, and the value is trimmed. This
     * call is not wrapped in runCatching, so a field holding an object throws instead of returning
     * null.
     */
    private fun JsonObject.string(name: String): String? =
        get(name)?.takeUnless { it.isJsonNull }?.asString?.trim()?.ifEmpty { null }

    /**
     * Only genuine JSON booleans count; strings or numbers give null.
     */
    private fun JsonObject.booleanField(name: String): Boolean? = runCatching {
        get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean
    }.getOrNull()

    /**
     * Accepts a number or a numeric string. Anything unparsable gives null instead of throwing.
     */
    private fun JsonObject.intField(name: String): Int? =
        runCatching { get(name)?.takeUnless { it.isJsonNull }?.asInt }.getOrNull()

    private companion object {
        // Single daemon thread that closes sockets whose operation deadline has passed.
        val deadlineExecutor = ScheduledThreadPoolExecutor(
            1,
            ThreadFactory { command ->
                Thread(command, "paywizard-deadline").apply { isDaemon = true }
            }
        ).apply { removeOnCancelPolicy = true }
        // Response codes that make a decline count as cancelled.
        val CANCELLATION_RESPONSE_CODES = setOf("-139", "CANCELLED")
        // In-progress wording such as "Processing" or "in-transaction". It keeps a declined
        // purchase query from counting as retryable and makes its parse failures rethrow.
        val IN_PROGRESS_RESPONSE = Regex(
            """pending|in[ _-]?(?:progress|transaction)|processing""",
            RegexOption.IGNORE_CASE
        )
        // Widens IN_PROGRESS_RESPONSE with not-found, not-exist and unknown wording for non-query
        // declines. For example, "Transaction unknown" on a purchase makes it pending.
        val PENDING_RESPONSE = Regex(
            """pending|in[ _-]?(?:progress|transaction)|processing|not[ _-]?found|not[ _-]?exist|unknown""",
            RegexOption.IGNORE_CASE
        )
    }
    /**
     * One SecureRandom per instance supplies sequences, handshake challenges and query index
     * suffixes.
     */
    private val random = SecureRandom()
}
