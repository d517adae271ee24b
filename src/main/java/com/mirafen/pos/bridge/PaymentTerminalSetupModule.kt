/*
 * Bridges React Native JavaScript to socket-connected card terminals: it saves, assigns, disables,
 * removes and tests terminal configurations, and runs purchases, refunds and reversals, including
 * recovery when a result is unknown. On the Main POS (`MyApp.isBoxApp` true) the work runs locally
 * against the Wizar stores, the Room database and the terminal socket. On a secondary POS most
 * calls are forwarded as JSON POSTs to the Main POS under `baseUrl`, each carrying the installed
 * grant token for its action. Configuration, status and recovery calls are serialized on a
 * single-thread executor, while terminal transactions run on a cached pool so that a cancel can
 * still be handled during a long purchase. Overlapping terminal work is refused by claiming
 * `activePaymentClient` (or, for direct purchases, `localPurchaseClient`) with `compareAndSet` and
 * releasing it in `finally`. Every failure is turned into a stable error code and a cashier-facing
 * message by `rejectTerminalFailure`.
 */
package com.mirafen.pos.bridge

import android.content.Context
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.mirafen.pos.BoxApp.BoxAppDatabase
import com.mirafen.pos.MyApp
import com.mirafen.pos.auth.NativeActionGrants
import com.mirafen.pos.auth.StaffAuthorizationException
import com.mirafen.pos.order.PaymentMethodCatalog
import com.mirafen.pos.order.TerminalPurchaseSafety
import com.mirafen.pos.payment.wizarpos.WizarPosActiveTerminalOperation
import com.mirafen.pos.payment.wizarpos.WizarPosDirectPurchase
import com.mirafen.pos.payment.wizarpos.WizarPosGatewayApprovalStore
import com.mirafen.pos.payment.wizarpos.WizarPosPurchaseCoordinator
import com.mirafen.pos.payment.wizarpos.WizarPosPurchaseDisplayOutcome
import com.mirafen.pos.payment.wizarpos.WizarPosRefundApprovalStore
import com.mirafen.pos.payment.wizarpos.WizarPosRefundAttempt
import com.mirafen.pos.payment.wizarpos.WizarPosRefundStore
import com.mirafen.pos.payment.wizarpos.WizarPosReversalAttempt
import com.mirafen.pos.payment.wizarpos.WizarPosReversalStore
import com.mirafen.pos.payment.wizarpos.WizarPosSocketClient
import com.mirafen.pos.payment.wizarpos.WizarPosTerminalConfiguration
import com.mirafen.pos.payment.wizarpos.WizarPosTerminalLeaseStore
import com.mirafen.pos.payment.wizarpos.WizarPosTerminalStore
import com.mirafen.pos.payment.wizarpos.WizarPosTransactionAttempt
import com.mirafen.pos.payment.wizarpos.WizarPosTransactionStore
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Currency
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class PaymentTerminalSetupModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Read from ActivationStateStore on every access and never cached in a field. This value
     * identifies this POS in terminal assignments, lease checks, attempt ownership and every
     * request forwarded to the Main POS.
     */
    private val deviceId: String
        get() = ActivationStateStore(reactApplicationContext).getOrCreateDeviceId()
    /**
     * A single thread, so `getContext`, `authorized`, `terminalStateAction`, `getPendingPurchase`
     * and `recoverPurchase` run one at a time in queue order. A slow forwarded call, such as a 210
     * s recovery, delays every call queued behind it.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * An unbounded cached pool for transactions and forwarded purchase operations, so
     * `cancelPurchase` gets its own thread instead of waiting behind a purchase that may hold the
     * terminal for minutes.
     */
    private val paymentExecutor: ExecutorService = Executors.newCachedThreadPool()
    private val store = WizarPosTerminalStore(reactContext.applicationContext)
    private val attempts = WizarPosTransactionStore(reactContext.applicationContext)
    private val refunds = WizarPosRefundStore(reactContext.applicationContext)
    private val reversals = WizarPosReversalStore(reactContext.applicationContext)
    private val refundApprovals = WizarPosRefundApprovalStore(reactContext.applicationContext)
    /**
     * A reference shared through WizarPosActiveTerminalOperation. A non-null value means a refund,
     * reversal or coordinator-run terminal operation owns the terminal. Operations claim it with
     * `compareAndSet(null, client)` and release it with `compareAndSet(client, null)`, so a late
     * release never clears another operation's client.
     */
    private val activePaymentClient = WizarPosActiveTerminalOperation.client
    /**
     * A cancellation counter. `purchase` and `executeDirectPurchase` capture it when called, and
     * `cancelPurchase` increments it. If a purchase captured 3 and a cancel raised the counter to
     * 4, the purchase sees the difference even when the cancel came before its worker thread
     * started.
     */
    private val purchaseCancellationEpoch = AtomicLong()
    /**
     * Holds the socket client of the purchase in progress, so that `cancelPurchase` can call
     * `cancelActivePurchase` on it. The coordinator publishes it through the setter passed to it,
     * and `executeDirectPurchase` claims it with `compareAndSet`.
     */
    private val localPurchaseClient = AtomicReference<WizarPosSocketClient?>(null)
    /**
     * Set to true by the `onRequestSent` callback of a direct purchase and reset to false at its
     * start and end. `getDirectPurchasePhase` reports SENT or CONNECTING from it.
     */
    private val directRequestSent = AtomicBoolean(false)

    override fun getName(): String = MODULE_NAME

    @ReactMethod
    fun getContext(promise: Promise) {
        // The context map combines the database setting, the device role and the store's
        // assignment into one snapshot for the setup screen. Any failure other than the provider
        // lookup rejects with PAYMENT_TERMINAL_CONTEXT_FAILED.
        executor.execute {
            runCatching {
                // The provider lookup has its own runCatching, so a database error leaves
                // activeProvider null instead of failing the whole context.
                val activeProvider = runCatching {
                    BoxAppDatabase.getInstance(reactApplicationContext)
                        .syncDataDao()
                        .posSettings
                        ?.paymentGatewayProvider
                }.getOrNull()
                Arguments.createMap().apply {
                    putString("deviceId", deviceId)
                    putBoolean("isMain", MyApp.getInstance().isBoxApp)
                    putString("activeProvider", activeProvider)
                    putString("driver", DRIVER)
                    putInt("defaultPort", DEFAULT_PORT)
                    putString(
                        "assignedTerminalConfigurationId",
                        store.all.firstOrNull {
                            // Only the assignedDeviceIds list is consulted here, and disabled
                            // terminals are skipped. The first match gives the assigned id, and
                            // with no match the value is put as null.
                            !it.disabled && deviceId in (it.assignedDeviceIds ?: emptyList())
                        }?.id
                    )
                }
            }.onSuccess(promise::resolve).onFailure { error ->
                SupportErrors.reject(promise, "PAYMENT_TERMINAL_CONTEXT_FAILED", error.message, error)
            }
        }
    }

    /**
     * On the Main POS this resolves the full local terminal list. On a secondary POS it fetches
     * the list from the Main POS and overwrites the local store with it.
     */
    @ReactMethod fun getTerminals(promise: Promise) = terminalStateAction("getPaymentTerminals", null, promise)

    @ReactMethod
    fun getAssignedTerminalForPayment(promise: Promise) {
        // Resolves an array holding at most one terminal: the first enabled one that lists this
        // device in assignedDeviceIds or has it as assignedDeviceId.
        terminalStateAction("getAssignedPaymentTerminalForPayment", null, promise)
    }

    @ReactMethod
    fun saveTerminal(input: ReadableMap, promise: Promise) {
        // Creates a terminal when no id is given and otherwise edits the stored one, carrying over
        // its disabled flag and device assignments. The result is the saved terminal as a map.
        authorized("savePaymentTerminal", promise, input.toHashMap()) {
            check(MyApp.getInstance().isBoxApp) { "Manage payment terminals on the Main POS" }
            // Blank or whitespace-only ids count as absent, because optionalString trims them and
            // maps empty text to null.
            val id = optionalString(input, "id")
            val existing = id?.let { savedId -> store.all.firstOrNull { it.id == savedId } }
            // A stale id is refused rather than silently saved as a new terminal under a fresh
            // UUID.
            require(id == null || existing != null) { "Payment terminal no longer exists. Reload terminal settings." }
            // validateIpv4 throws for a missing or malformed host, so the address is mandatory
            // even though it is read with optionalString.
            val host = validateIpv4(optionalString(input, "host"))
            // Bridge numbers arrive as Double. When "port" is absent, DEFAULT_PORT is validated
            // like any other value.
            val port = validatePort(if (input.hasKey("port")) input.getDouble("port") else DEFAULT_PORT.toDouble())
            // A new address invalidates the previous connection test.
            val connectionChanged = existing != null && (existing.host != host || existing.port != port)
            val terminal = WizarPosTerminalConfiguration(
                id = existing?.id ?: UUID.randomUUID().toString(),
                displayName = requiredString(input, "displayName", "Terminal name").take(64),
                host = host,
                port = port,
                disabled = existing?.disabled ?: false,
                assignedDeviceId = existing?.assignedDeviceId,
                assignedDeviceIds = existing?.assignedDeviceIds ?: emptyList(),
                lastTestedAt = if (connectionChanged) null else existing?.lastTestedAt,
                lastTestSuccessful = if (connectionChanged) null else existing?.lastTestSuccessful,
                updatedAt = System.currentTimeMillis()
            )
            // A false result from upsert becomes an IllegalStateException, which reaches
            // JavaScript as PAYMENT_TERMINAL_CONFIGURATION_FAILED.
            check(store.upsert(terminal)) { "Payment terminal settings could not be saved" }
            terminal.toWritableMap()
        }
    }

    @ReactMethod
    fun setTerminalDisabled(id: String, disabled: Boolean, promise: Promise) {
        authorized("setPaymentTerminalDisabled", promise, id, disabled) {
            check(MyApp.getInstance().isBoxApp) { "Manage payment terminals on the Main POS" }
            // The id is trimmed before lookup. The map returned is built from the configuration
            // that store.setDisabled returns.
            store.setDisabled(id.trim(), disabled).toWritableMap()
        }
    }

    @ReactMethod
    fun assignTerminal(id: String?, promise: Promise) =
        terminalStateAction("assignPaymentTerminal", id, promise)

    @ReactMethod
    fun removeTerminal(id: String, promise: Promise) {
        authorized("removePaymentTerminal", promise, id) {
            check(MyApp.getInstance().isBoxApp) { "Manage payment terminals on the Main POS" }
            // Resolves true. A false result from the store rejects the promise instead.
            check(store.remove(id.trim())) { "Payment terminal settings could not be removed" }
            true
        }
    }

    @ReactMethod
    fun testTerminal(id: String, leaseInput: ReadableMap, promise: Promise) {
        // Runs on either POS role against the locally stored configuration. It requires a current
        // lease for that terminal before opening a socket to perform the handshake.
        authorized("testPaymentTerminal", promise, id, leaseInput.toHashMap()) {
            val terminal = requireNotNull(store.all.firstOrNull { it.id == id.trim() }) {
                "Save the payment terminal before testing it"
            }
            // Called for its checks only. A mismatched terminal, an expired lease or a lease that
            // is no longer current stops the test before any connection is made.
            validateLease(leaseInput, terminal.id)
            val testedAt = System.currentTimeMillis()
            try {
                // Uses the client's default timeout, not the lease-derived one that transactions
                // use.
                val result = WizarPosSocketClient().handshake(terminal.host, terminal.port)
                val updated = terminal.copy(
                    lastTestedAt = testedAt,
                    lastTestSuccessful = true,
                    updatedAt = testedAt
                )
                check(store.upsert(updated)) { "Handshake succeeded but its result could not be saved" }
                Arguments.createMap().apply {
                    putMap("terminal", updated.toWritableMap())
                    putBoolean("connected", true)
                    putString("protocol", "PayWizard v2")
                    putString("challenge", result.echoedHex)
                }
            } catch (error: Exception) {
                // Recording the failed test is best effort. A failure to save is swallowed, so the
                // handshake error is what gets rethrown and mapped, for example to
                // PAYMENT_TERMINAL_TIMEOUT or PAYMENT_TERMINAL_CONNECTION_FAILED.
                runCatching {
                    store.upsert(terminal.copy(
                        lastTestedAt = testedAt,
                        lastTestSuccessful = false,
                        updatedAt = testedAt
                    ))
                }
                throw error
            }
        }
    }

    @ReactMethod
    fun purchase(input: ReadableMap, promise: Promise) {
        // The arguments are copied into a HashMap before queuing, so the grant check sees the
        // input as it was when JavaScript called.
        val arguments = input.toHashMap()
        // Captured before queuing, so a cancel issued while this task waits for a thread still
        // counts against this purchase.
        val epoch = purchaseCancellationEpoch.get()
        paymentExecutor.execute {
            runCatching {
                NativeActionGrants.require("runPaymentTerminalPurchase", arguments)
                check(MyApp.getInstance().isBoxApp) { "Card payments from this POS are not available yet. Use the Main POS." }
                // The amount is in minor units and must be a whole, finite number above zero.
                // 1250.0 gives 1250, while 12.5, 0.0 and NaN are rejected.
                val amountValue = input.getDouble("amountMinor")
                require(
                    !amountValue.isInfinite() &&
                        !amountValue.isNaN() &&
                        amountValue % 1.0 == 0.0 &&
                        amountValue > 0.0 &&
                        amountValue <= Long.MAX_VALUE.toDouble()
                ) {
                    "Payment amount must be a positive number of cents"
                }
                // The revision may be zero, unlike the amount, but must otherwise be a whole,
                // finite number.
                val revisionValue = input.getDouble("expectedRevision")
                require(
                    !revisionValue.isInfinite() &&
                        !revisionValue.isNaN() &&
                        revisionValue >= 0.0 &&
                        revisionValue % 1.0 == 0.0 &&
                        revisionValue <= Long.MAX_VALUE.toDouble()
                ) {
                    "An up-to-date order revision is required"
                }
                // The coordinator shares activePaymentClient with refunds and reversals. It
                // receives a cancellation test that compares the captured epoch with the current
                // one, and localPurchaseClient::set, so that cancelPurchase can reach its socket
                // client.
                val coordinator = WizarPosPurchaseCoordinator(reactApplicationContext, activePaymentClient)
                val outcome = coordinator.purchase(
                    WizarPosPurchaseCoordinator.Request(
                        orderId = requiredString(input, "orderId", "Order"),
                        deviceId = deviceId,
                        terminalId = requiredString(
                            input, "terminalConfigurationId", "Terminal"
                        ),
                        leaseId = requiredString(input, "terminalLeaseId", "Terminal lease"),
                        callerLeaseExpiry = input.getDouble("terminalLeaseExpiresAt").toLong(),
                        paymentMethodId = requiredString(input, "paymentMethodId", "Payment method"),
                        paymentMethodName = requiredString(input, "paymentMethodName", "Payment method name"),
                        paymentType = requiredString(input, "paymentType", "Payment type"),
                        amountMinor = amountValue.toLong(),
                        expectedRevision = revisionValue.toLong()
                    ),
                    { purchaseCancellationEpoch.get() != epoch },
                    localPurchaseClient::set
                )
                // The final tip-inclusive amount and the approval token come from the
                // coordinator's outcome.
                resultMap(outcome.attempt, outcome.result, outcome.token, outcome.status)
            }.onSuccess(promise::resolve).onFailure { error ->
                rejectTerminalFailure(promise, error, transaction = true)
            }
        }
    }

    @ReactMethod
    fun newPurchasePreparationId(promise: Promise) {
        promise.resolve(UUID.randomUUID().toString())
    }

    /**
     * Accepts null, string and map arguments only. Maps become HashMaps so Gson can serialize them
     * into the "args" array, and numbers, booleans and arrays throw.
     */
    private fun unpackDirectPurchaseArgument(value: Dynamic): Any? = when (value.type) {
        ReadableType.Null -> null
        ReadableType.String -> value.asString()
        ReadableType.Map -> value.asMap().toHashMap()
        else -> throw IllegalArgumentException("Invalid purchase operation arguments")
    }

    @ReactMethod
    fun directPurchaseOperation(
        action: String,
        first: Dynamic,
        second: Dynamic,
        callerDeviceId: String,
        promise: Promise
    ) {
        // The Dynamic values are unpacked before the task is queued, and the caller's device id is
        // added as the third argument.
        val arguments = arrayOf(
            unpackDirectPurchaseArgument(first),
            unpackDirectPurchaseArgument(second),
            callerDeviceId
        )
        paymentExecutor.execute {
            runCatching {
                // The check runs locally, before anything is sent, so a request naming another POS
                // never reaches the Main POS.
                require(callerDeviceId == deviceId) { "Purchase belongs to another POS" }
                remotePurchaseOperation(action, arguments, timeoutSeconds = 10)
                    .get("attempt").toString()
            }.onSuccess(promise::resolve)
                .onFailure { rejectTerminalFailure(promise, it, transaction = true) }
        }
    }

    @ReactMethod
    fun getDirectPurchasePhase(promise: Promise) {
        // Reports CONNECTING until the terminal request of the running direct purchase has been
        // sent, then SENT. It falls back to CONNECTING once that purchase finishes.
        promise.resolve(if (directRequestSent.get()) "SENT" else "CONNECTING")
    }

    @ReactMethod
    fun getRefundPhase(orderId: String, promise: Promise) {
        // No grant check is made, and the answer comes straight from the local refund store.
        val attempt = refunds.pendingForOrder(orderId.trim())
        // For example, an attempt in UNKNOWN state reports SENT, while a PREPARED attempt or no
        // attempt at all reports CONNECTING.
        promise.resolve(when (attempt?.state) {
            "SENT", "UNKNOWN", "APPROVED" -> "SENT"
            else -> "CONNECTING"
        })
    }

    @ReactMethod
    fun cancelRefund(orderId: String, promise: Promise) {
        authorized("cancelPaymentTerminalRefund", promise, orderId) {
            // Cancels whatever operation currently holds activePaymentClient, not necessarily a
            // refund for this order. It resolves false when nothing holds the terminal.
            activePaymentClient.get()?.cancelActivePurchase() == true
        }
    }

    @ReactMethod
    fun executeDirectPurchase(attemptJson: String, callerDeviceId: String, promise: Promise) {
        val epoch = purchaseCancellationEpoch.get()
        paymentExecutor.execute {
            runCatching {
                NativeActionGrants.require("runPaymentTerminalPurchase", attemptJson, callerDeviceId)
                require(callerDeviceId == deviceId) { "Purchase belongs to another POS" }
                // Gson builds the attempt by reflection, so missing fields are left at whatever
                // Gson assigns rather than checked here.
                val attempt = Gson().fromJson(attemptJson, WizarPosTransactionAttempt::class.java)
                // Only attempts created by this device with the origin lease "DIRECT" are
                // accepted.
                require(attempt.originDeviceId == deviceId && attempt.originLeaseId == "DIRECT") {
                    "Purchase belongs to another POS"
                }
                // The terminal must still exist, be enabled and list this device among its
                // assigned devices.
                val terminal = checkNotNull(store.all.firstOrNull {
                    it.id == attempt.terminalConfigurationId && !it.disabled &&
                        deviceId in (it.assignedDeviceIds ?: emptyList())
                }) { "Payment terminal is not assigned to this POS" }
                // The fixed 175 000 ms timeout equals the cap that validateLease applies to
                // lease-based operations.
                val client = WizarPosSocketClient(timeoutMs = 175_000)
                // Only one direct purchase may hold localPurchaseClient at a time, and a second
                // caller is rejected before any socket work.
                check(localPurchaseClient.compareAndSet(null, client)) {
                    "Another terminal payment is already running"
                }
                directRequestSent.set(false)
                // cancelPurchase reads localPurchaseClient when it is called. If it ran before the
                // compareAndSet above, it found null, so the epoch comparison is what cancels this
                // client. For example, with a captured epoch of 5 and a current epoch of 6, the
                // purchase starts already cancelled.
                if (purchaseCancellationEpoch.get() != epoch) client.cancelActivePurchase()
                // Underscores are removed and the text is uppercased before matching.
                // "credit_card" becomes "CREDITCARD" and maps to "Credit", and any unrecognised
                // type passes null to the command.
                val paymentType = when (attempt.paymentType
                    .replace("_", "")
                    .uppercase(Locale.ROOT)) {
                    "CREDIT", "CREDITCARD" -> "Credit"
                    "DEBIT", "DEBITCARD" -> "Debit"
                    else -> null
                }
                try {
                    val outcome = WizarPosDirectPurchase(client).run(
                        terminal.host,
                        terminal.port,
                        WizarPosSocketClient.PurchaseCommand(
                            attempt.amountMinor,
                            attempt.currencyNumeric,
                            attempt.transIndexCode,
                            paymentType,
                            BoxAppDatabase.getInstance(reactApplicationContext)
                                .syncDataDao()
                                .posSettings
                                ?.printMerchantCopy != 1
                        ),
                        onRequestSent = { directRequestSent.set(true) }
                    )
                    // Logs the index code, the outcome and the response fields, and writes "none"
                    // for each field that is absent.
                    Log.i(
                        "Q2DirectPurchase",
                        "attempt=${attempt.transIndexCode} outcome=${outcome.display} " +
                            "sent=${outcome.requestSent} " +
                            "responseCode=${outcome.result?.responseCode ?: "none"} " +
                            "responseIndex=${outcome.result?.responseRequestIndex ?: "none"} " +
                            "description=${outcome.result?.responseDescription ?: "none"} " +
                            "failure=${outcome.failure?.javaClass?.simpleName ?: "none"}"
                    )
                    // Null when the terminal returned no result, for example when the request
                    // failed before a response.
                    val resultJson = outcome.result?.let(Gson()::toJson)
                    // An approval must be stored before it is reported.
                    if (
                        outcome.display == WizarPosPurchaseDisplayOutcome.Outcome.APPROVED &&
                        !reactApplicationContext.getSharedPreferences("DIRECT_PURCHASE_RESULTS", Context.MODE_PRIVATE)
                            .edit()
                            .putString(attempt.id, resultJson)
                            .commit()
                    ) {
                        // commit() writes synchronously and returns false on failure. An approval
                        // that could not be persisted is therefore rejected as
                        // DIRECT_APPROVAL_NOT_SAVED instead of being reported as an ordinary
                        // approval.
                        throw DirectApprovalNotSaved()
                    }
                    Arguments.createMap().apply {
                        putString("status", outcome.display.name)
                        putBoolean("requestSent", outcome.requestSent)
                        putString("resultJson", resultJson)
                    }
                } finally {
                    // The client is released only if this call still owns it, and the phase flag
                    // is reset on both success and failure.
                    localPurchaseClient.compareAndSet(client, null)
                    directRequestSent.set(false)
                }
            }.onSuccess(promise::resolve)
                .onFailure { rejectTerminalFailure(promise, it, transaction = true) }
        }
    }

    @ReactMethod
    fun getSavedDirectApproval(attemptId: String, promise: Promise) {
        // Resolves the result JSON saved for an approved direct purchase, or null if none was
        // saved under that attempt id.
        promise.resolve(
            reactApplicationContext.getSharedPreferences("DIRECT_PURCHASE_RESULTS", Context.MODE_PRIVATE)
                .getString(attemptId, null)
        )
    }

    @ReactMethod
    fun clearSavedDirectApproval(attemptId: String, promise: Promise) {
        // Resolves the boolean from commit(), so JavaScript learns whether the saved approval was
        // actually removed.
        promise.resolve(
            reactApplicationContext.getSharedPreferences("DIRECT_PURCHASE_RESULTS", Context.MODE_PRIVATE)
                .edit()
                .remove(attemptId)
                .commit()
        )
    }

    @ReactMethod
    fun prepareRemotePurchase(
        input: ReadableMap,
        preparationId: String,
        promise: Promise
    ) {
        val arguments = arrayOf<Any?>(input.toHashMap(), preparationId)
        paymentExecutor.execute {
            runCatching {
                check(!MyApp.getInstance().isBoxApp) { "Remote preparation is only for Secondary POS" }
                val body = remotePurchaseOperation(
                    "prepareRemoteTerminalPurchase",
                    arguments,
                    timeoutSeconds = 10
                )
                // Gson returns null for an absent "attempt" element, and the elvis operator turns
                // that into a rejection.
                val attempt = Gson().fromJson(
                    body.get("attempt"),
                    WizarPosTransactionAttempt::class.java
                ) ?: throw IllegalStateException("The Main POS did not return a purchase preparation")
                attempt.toWritableMap()
            }.onSuccess(promise::resolve).onFailure {
                rejectTerminalFailure(promise, it, transaction = true)
            }
        }
    }

    @ReactMethod
    fun startRemotePurchase(
        input: ReadableMap,
        preparationId: String,
        promise: Promise
    ) {
        val arguments = arrayOf<Any?>(input.toHashMap(), preparationId)
        paymentExecutor.execute {
            runCatching {
                check(!MyApp.getInstance().isBoxApp) { "Remote execution is only for Secondary POS" }
                val body = remotePurchaseOperation(
                    "startRemoteTerminalPurchase",
                    arguments,
                    timeoutSeconds = 210
                )
                // The reply's "outcome" is decoded into the coordinator's Outcome type and shaped
                // by resultMap, just as a local purchase is.
                val outcome = Gson().fromJson(
                    body.get("outcome"),
                    WizarPosPurchaseCoordinator.Outcome::class.java
                ) ?: throw IllegalStateException("The Main POS did not return a terminal result")
                resultMap(outcome.attempt, outcome.result, outcome.token, outcome.status)
            }.onSuccess(promise::resolve).onFailure {
                rejectTerminalFailure(promise, it, transaction = true)
            }
        }
    }

    @ReactMethod
    fun cancelRemotePurchase(
        input: ReadableMap,
        preparationId: String,
        promise: Promise
    ) {
        val arguments = arrayOf<Any?>(input.toHashMap(), preparationId)
        paymentExecutor.execute {
            runCatching {
                check(!MyApp.getInstance().isBoxApp) { "Remote cancellation is only for Secondary POS" }
                val body = remotePurchaseOperation(
                    "cancelRemoteTerminalPurchase",
                    arguments,
                    timeoutSeconds = 10
                )
                body.get("cancelled")?.asBoolean == true
            }.onSuccess(promise::resolve).onFailure {
                rejectTerminalFailure(promise, it, transaction = true)
            }
        }
    }

    /**
     * Posts one purchase operation to the Main POS and returns the parsed JSON reply. The body has
     * the action, this device id, the grant token installed for that action, and the positional
     * arguments.
     */
    private fun remotePurchaseOperation(
        action: String,
        arguments: Array<Any?>,
        timeoutSeconds: Long
    ): com.google.gson.JsonObject {
        val app = MyApp.getInstance()
        // serializeNulls keeps null arguments in their positions. For example, a null second
        // argument is sent as [..., null] instead of being dropped from the array.
        val gson = GsonBuilder().serializeNulls().create()
        val body = com.google.gson.JsonObject().apply {
            addProperty("action", action)
            addProperty("device_id", deviceId)
            addProperty("grant_token", NativeActionGrants.takeInstalled(action))
            add("args", gson.toJsonTree(arguments))
        }
        // Each call builds its own client with matching call and read timeouts, so the whole
        // exchange, including a terminal run on the Main POS, is bounded by timeoutSeconds.
        return OkHttpClient.Builder()
            .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .build()
            .newCall(
                Request.Builder()
                    .url("${app.baseUrl.trimEnd('/')}/permissions/native/purchase-operation")
                    .post(body.toString().toRequestBody("application/json".toMediaType()))
                    .build()
            )
            .execute()
            .use { response ->
                val json = response.body?.string()?.let { JsonParser.parseString(it).asJsonObject }
                    ?: throw IllegalStateException("The Main POS did not return a terminal result")
                // On a non-2xx reply, error_kind selects a typed exception so that
                // rejectTerminalFailure can give the specific code. TERMINAL_UNAVAILABLE means no
                // purchase was sent, and RESULT_UNKNOWN means it may have completed.
                if (!response.isSuccessful) {
                    if (json.get("error_kind")?.asString == "TERMINAL_UNAVAILABLE") {
                        throw WizarPosPurchaseCoordinator.TerminalUnavailable()
                    }
                    if (json.get("error_kind")?.asString == "RESULT_UNKNOWN") {
                        throw WizarPosPurchaseCoordinator.ResultUnknown(IllegalStateException("The Main POS could not confirm the terminal result"))
                    }
                    throw IllegalStateException("The Main POS could not complete the terminal operation")
                }
                json
            }
    }

    @ReactMethod
    fun getPendingPurchase(orderId: String, promise: Promise) {
        executor.execute {
            runCatching {
                val app = MyApp.getInstance()
                // The Main POS checks the grant itself and reads its own transaction store. A
                // secondary POS sends the grant token to the Main POS instead, without a device_id
                // field.
                val attempt = if (app.isBoxApp) {
                    NativeActionGrants.require("getPendingPaymentTerminalPurchase", orderId)
                    attempts.pendingForOrder(orderId.trim())
                } else {
                    val gson = GsonBuilder().serializeNulls().create()
                    val body = com.google.gson.JsonObject().apply {
                        addProperty("action", "getPendingPaymentTerminalPurchase")
                        addProperty(
                            "grant_token",
                            NativeActionGrants.takeInstalled("getPendingPaymentTerminalPurchase")
                        )
                        add("args", gson.toJsonTree(arrayOf(orderId)))
                    }
                    OkHttpClient.Builder()
                        .callTimeout(10, TimeUnit.SECONDS)
                        .build()
                        .newCall(
                            Request.Builder()
                                .url("${app.baseUrl.trimEnd('/')}/permissions/native/purchase-status")
                                .post(
                                    body.toString()
                                        .toRequestBody("application/json".toMediaType())
                                )
                                .build()
                        )
                        .execute()
                        .use { response ->
                            if (!response.isSuccessful || response.body == null) {
                                throw IllegalStateException("Could not check the Main POS terminal payment")
                            }
                            // A null or absent "attempt" yields null, which becomes the "NONE" map
                            // below.
                            JsonParser.parseString(response.body!!.string()).asJsonObject.get("attempt")
                                ?.takeIf { !it.isJsonNull }
                                ?.let { gson.fromJson(it, WizarPosTransactionAttempt::class.java) }
                        }
                }
                attempt?.toWritableMap()
                    ?: Arguments.createMap().apply { putString("status", "NONE") }
            }.onSuccess(promise::resolve)
                .onFailure { rejectTerminalFailure(promise, it, transaction = true) }
        }
    }

    @ReactMethod
    fun recoverPurchase(orderId: String, leaseInput: ReadableMap, promise: Promise) {
        val arguments = arrayOf<Any?>(orderId, leaseInput.toHashMap())
        executor.execute {
            runCatching {
                val recovery = if (MyApp.getInstance().isBoxApp) {
                    NativeActionGrants.require("queryPaymentTerminalPurchase", *arguments)
                    WizarPosPurchaseCoordinator(reactApplicationContext, activePaymentClient).recover(
                        orderId.trim(),
                        deviceId,
                        requiredString(leaseInput, "terminalConfigurationId", "Terminal lease target"),
                        requiredString(leaseInput, "terminalLeaseId", "Terminal lease"),
                        leaseInput.getDouble("terminalLeaseExpiresAt").toLong()
                    )
                } else {
                    val body = remotePurchaseOperation(
                        "queryPaymentTerminalPurchase",
                        arguments,
                        timeoutSeconds = 210
                    )
                    Gson().fromJson(body.get("recovery"), WizarPosPurchaseCoordinator.Recovery::class.java)
                        ?: throw IllegalStateException("The Main POS did not return a recovery result")
                }
                val attempt = recovery.attempt
                val result = recovery.result
                // Three reply shapes: just a status when there is no attempt, the bare attempt
                // when the terminal result is still missing, and the full result map otherwise.
                when {
                    attempt == null -> Arguments.createMap().apply { putString("status", recovery.status) }
                    result == null -> attempt.toWritableMap()
                    else -> resultMap(attempt, result, recovery.token, recovery.status)
                }
            }.onSuccess(promise::resolve)
                .onFailure { rejectTerminalFailure(promise, it, transaction = true) }
        }
    }

    @ReactMethod
    fun completePurchase(orderId: String, approvalToken: String?, promise: Promise) {
        authorized("completePaymentTerminalPurchase", promise, orderId, approvalToken) {
            check(WizarPosGatewayApprovalStore(reactApplicationContext).claimedRequest(approvalToken, orderId) != null) {
                "Card payment must be saved before it is cleared"
            }
            attempts.complete(orderId.trim(), approvalToken?.trim())
        }
    }

    @ReactMethod
    fun startReversal(input: ReadableMap, promise: Promise) {
        val arguments = input.toHashMap()
        paymentExecutor.execute {
            runCatching {
                val refundSessionId = optionalString(input, "refundSessionId")
                NativeActionGrants.require(
                    if (refundSessionId == null) "runPaymentReversal" else "runRefundReversal",
                    arguments
                )
                // The grant check comes before the role check, so even a rejected call needs a
                // valid grant.
                check(MyApp.getInstance().isBoxApp) { "Card reversals must be started on the Main POS" }
                val orderId = requiredString(input, "orderId", "Order")
                val paymentId = requiredString(input, "paymentId", "Payment")
                val terminalId = requiredString(input, "terminalConfigurationId", "Terminal")
                val terminal = checkNotNull(store.all.firstOrNull {
                    it.id == terminalId && !it.disabled && deviceId in (it.assignedDeviceIds ?: emptyList())
                }) { "Assign the payment terminal to this POS" }
                // The remaining lease time, at most 175 000 ms, becomes the socket timeout of this
                // reversal.
                val leaseExpiresAt = validateLease(input, terminalId)
                val database = BoxAppDatabase.getInstance(reactApplicationContext)
                // The store currency falls back to "CAD" when no profile or code exists.
                // Currency.getInstance throws IllegalArgumentException for a code it does not
                // know.
                val currency = Currency.getInstance(
                    database.syncDataDao().storeProfile?.profile()?.currencyCode
                        ?.trim()
                        ?.uppercase(Locale.ROOT)
                        ?: "CAD"
                )
                // Numeric codes are zero-padded to three digits, so a numeric code of 36 becomes
                // "036".
                val currencyNumeric = currency.numericCode.toString().padStart(3, '0')
                val client = WizarPosSocketClient(timeoutMs = leaseExpiresAt)
                try {
                    // Under TerminalPurchaseSafety.LOCK, claiming the terminal, checking for
                    // pending purchases and refunds, and recording the PREPARED reversal happen as
                    // one step. recoverRefund and recoverReversal clear PREPARED records under the
                    // same lock.
                    val attempt = synchronized(TerminalPurchaseSafety.LOCK) {
                        check(activePaymentClient.compareAndSet(null, client)) {
                            "Another terminal operation is already running"
                        }
                        require(
                            attempts.pendingForOrder(orderId) == null &&
                                refunds.pendingForOrder(orderId) == null
                        ) { "Resolve the current terminal transaction first" }
                        val order = checkNotNull(database.orderDao().getOrder(orderId)) {
                            "Order not found"
                        }
                        val (transactionType, originalTransactionReference, amountMinor) =
                            if (refundSessionId != null) {
                                val session = checkNotNull(database.orderDao().refundSession(refundSessionId)) {
                                    "Refund is unavailable"
                                }
                                require(session.orderId == orderId && session.state == "IN_PROGRESS") {
                                    "Refund is no longer in progress"
                                }
                                val legs = JsonParser.parseString(session.legsJson).asJsonArray
                                // Any leg still PENDING or UNKNOWN blocks the reversal, because
                                // that leg's terminal outcome is unresolved.
                                require(legs.none {
                                    it.asJsonObject["status"].asString in setOf("PENDING", "UNKNOWN")
                                }) { "Resolve the terminal payment first" }
                                val leg = checkNotNull(
                                    legs.firstOrNull {
                                        it.asJsonObject["id"].asString == paymentId
                                    }?.asJsonObject
                                ) { "Refund payment not found" }
                                require(leg["status"].asString == "SUCCESS") {
                                    "Refund payment cannot be voided"
                                }
                                val type = when (leg["method"].asString) {
                                    "CREDIT" -> "Credit"
                                    "DEBIT" -> "Debit"
                                    else -> error("Payment is not a card payment")
                                }
                                val reference = leg["reference"]
                                    ?.takeUnless { it.isJsonNull }
                                    ?.asString
                                    ?: error("Original transaction reference is unavailable")
                                Triple(
                                    type,
                                    reference,
                                    leg["amount"].asBigDecimal.movePointRight(2).longValueExact()
                                )
                            } else {
                                require(order.order.orderStatus == "OPEN") {
                                    "Only payments on an open order can be voided"
                                }
                                val payment = checkNotNull(order.payments.firstOrNull {
                                    it.paymentId == paymentId && it.paymentStatus == "SUCCESS"
                                }) { "Payment is no longer available" }
                                val type = when (payment.paymentMethodType) {
                                    "CREDIT_CARD" -> "Credit"
                                    "DEBIT_CARD" -> "Debit"
                                    else -> error("Payment is not a card payment")
                                }
                                val reference = checkNotNull(payment.transactionRef) {
                                    "Original transaction reference is unavailable"
                                }
                                // Converts tenderedAmount the same way, so fractional cents also
                                // throw here.
                                Triple(type, reference, payment.tenderedAmount.movePointRight(2).longValueExact())
                            }
                        // The reversal index code is the first 20 hex characters of the UUID with
                        // its hyphens removed.
                        val id = UUID.randomUUID().toString()
                        reversals.begin(
                            WizarPosReversalAttempt(
                                id,
                                id.replace("-", "").take(20),
                                orderId,
                                paymentId,
                                refundSessionId,
                                terminalId,
                                originalTransactionReference,
                                transactionType,
                                amountMinor,
                                currencyNumeric
                            )
                        )
                    }
                    val result = try {
                        client.reversal(
                            terminal.host,
                            terminal.port,
                            attempt.command(),
                            onRequestSent = { reversals.sent(attempt.id) }
                        )
                    } catch (error: Throwable) {
                        // A reversal that never left the device is dropped; one already sent becomes unknown.
                        val current = reversals.pending(orderId)
                        when {
                            // If the pending record is no longer this attempt, it is left
                            // untouched.
                            current?.id != attempt.id -> Unit
                            current?.state == "PREPARED" ->
                                reversals.clear(attempt.id, setOf("PREPARED"))
                            current?.state == "SENT" ->
                                reversals.unknown(attempt.id)
                        }
                        throw error
                    }
                    when {
                        // A pending reply is stored as UNKNOWN so it can be queried later. An
                        // approval stores the terminal's transaction reference.
                        result.pending -> reversals.unknown(attempt.id)
                        result.approved -> reversals.approved(attempt.id, result.transactionReference)
                        else -> reversals.declined(attempt.id)
                    }.toReversalMap()
                } finally {
                    // Runs on success and failure alike, including when the checks inside the lock
                    // fail after the client was claimed.
                    activePaymentClient.compareAndSet(client, null)
                }
            }.onSuccess(promise::resolve)
                .onFailure { rejectTerminalFailure(promise, it, transaction = true) }
        }
    }

    /**
     * amountMinor is sent as a Double because bridge maps have no Long type.
     */
    private fun WizarPosReversalAttempt.toReversalMap(): WritableMap = Arguments.createMap().apply {
        putString("id", id)
        putString("status", state)
        putString("orderId", orderId)
        putString("paymentId", paymentId)
        putString("refundSessionId", refundSessionId)
        putString("terminalConfigurationId", terminalId)
        putDouble("amountMinor", amountMinor.toDouble())
    }

    @ReactMethod
    fun getPendingReversal(orderId: String, refund: Boolean, promise: Promise) {
        // Resolves the pending reversal for the order, or "NONE". The refund flag must match the
        // kind of reversal pending: one with a refund session when refund is true, a plain payment
        // reversal otherwise.
        authorized(if (refund) "getRefundReversal" else "getPaymentReversal", promise, orderId, refund) {
            val pending = reversals.pending(orderId.trim())
            if (pending != null && (pending.refundSessionId != null) != refund) {
                throw IllegalStateException("A different terminal reversal is pending")
            }
            pending?.toReversalMap() ?: Arguments.createMap().apply { putString("status", "NONE") }
        }
    }

    @ReactMethod
    fun recoverReversal(orderId: String, refund: Boolean, lease: ReadableMap, promise: Promise) {
        authorized(
            if (refund) "queryRefundReversal" else "queryPaymentReversal",
            promise,
            orderId,
            refund,
            lease.toHashMap()
        ) {
            val pending = reversals.pending(orderId.trim())
                ?: return@authorized Arguments.createMap().apply { putString("status", "NONE") }
            require((pending.refundSessionId != null) == refund) {
                "A different terminal reversal is pending"
            }
            if (pending.state == "PREPARED") {
                // A PREPARED record is dropped only while no operation holds the terminal. This
                // lock is the one startReversal holds while recording the attempt, so a reversal
                // still being set up is not cleared under it.
                synchronized(TerminalPurchaseSafety.LOCK) {
                    check(activePaymentClient.get() == null) { "Terminal reversal is still starting" }
                    reversals.clear(pending.id, setOf("PREPARED"))
                }
                return@authorized Arguments.createMap().apply { putString("status", "NONE") }
            }
            if (pending.state == "APPROVED" || pending.state == "DECLINED") {
                return@authorized pending.toReversalMap()
            }
            val terminal = checkNotNull(
                store.all.firstOrNull { it.id == pending.terminalId }
            ) { "The original payment terminal is unavailable" }
            val leaseExpiresAt = validateLease(lease, terminal.id)
            val client = WizarPosSocketClient(timeoutMs = leaseExpiresAt)
            // Unlike in startReversal, the terminal is claimed here without
            // TerminalPurchaseSafety.LOCK.
            check(activePaymentClient.compareAndSet(null, client)) {
                "Another terminal operation is already running"
            }
            try {
                val result = client.queryReversal(terminal.host, terminal.port, pending.command())
                when {
                    // A reply that is not found or inconclusive is kept as UNKNOWN rather than
                    // treated as declined, so a later query can try again.
                    result.pending || result.notFound || result.retryableInconclusive ->
                        reversals.unknown(pending.id)
                    result.approved -> reversals.approved(pending.id, result.transactionReference)
                    else -> reversals.declined(pending.id)
                }.toReversalMap()
            } finally {
                activePaymentClient.compareAndSet(client, null)
            }
        }
    }

    @ReactMethod
    fun clearDeclinedReversal(orderId: String, refund: Boolean, promise: Promise) {
        // Resolves false when nothing is pending. Otherwise it resolves the store's result of
        // clearing the record, with DECLINED passed as the only allowed state.
        authorized(if (refund) "clearRefundReversal" else "clearPaymentReversal", promise, orderId, refund) {
            val pending = reversals.pending(orderId.trim()) ?: return@authorized false
            require((pending.refundSessionId != null) == refund) {
                "A different terminal reversal is pending"
            }
            reversals.clear(pending.id, setOf("DECLINED"))
        }
    }

    @ReactMethod
    fun refund(input: ReadableMap, promise: Promise) {
        val arguments = input.toHashMap()
        paymentExecutor.execute {
            runCatching {
                NativeActionGrants.require("runPaymentTerminalRefund", arguments)
                check(MyApp.getInstance().isBoxApp) { "Card refunds must be initiated on the Main POS" }
                val orderId = requiredString(input, "orderId", "Original order")
                val methodId = requiredString(input, "paymentMethodId", "Payment method")
                val refundSessionId = requiredString(input, "refundSessionId", "Refund session")
                val paymentId = requiredString(input, "paymentId", "Refund payment")
                val database = BoxAppDatabase.getInstance(reactApplicationContext)
                // The payment method must be one the catalog supports for "refund", and only
                // CREDIT_CARD and DEBIT_CARD are accepted.
                val method = PaymentMethodCatalog(database.syncDataDao())
                    .requireSupported(methodId, "refund")
                val paymentType = when (method.paymentType) {
                    "CREDIT_CARD" -> "Credit"
                    "DEBIT_CARD" -> "Debit"
                    else -> throw IllegalArgumentException("Card refund must use credit or debit")
                }
                // Same whole, positive minor-unit rule as purchase: 2500.0 gives 2500, and 25.5 is
                // rejected.
                val amountValue = input.getDouble("amountMinor")
                require(
                    !amountValue.isInfinite() &&
                        !amountValue.isNaN() &&
                        amountValue % 1.0 == 0.0 &&
                        amountValue > 0.0
                ) { "Refund amount must be a positive number of cents" }
                val amountMinor = amountValue.toLong()
                // requiredString runs for each stored terminal checked, so a missing
                // terminalConfigurationId fails on the first one.
                val terminal = checkNotNull(store.all.firstOrNull {
                    it.id == requiredString(input, "terminalConfigurationId", "Terminal") &&
                        deviceId in (it.assignedDeviceIds ?: emptyList()) && !it.disabled
                }) { "Assign the selected WizarPOS terminal to this POS first" }
                val leaseExpiresAt = validateLease(input, terminal.id)
                val currencyCode = database.syncDataDao().storeProfile?.profile()?.currencyCode
                    ?.trim()
                    ?.uppercase(Locale.ROOT)
                    ?: "CAD"
                // An unknown store currency code is reported by name instead of with the Currency
                // exception's message.
                val currencyNumeric = runCatching {
                    Currency.getInstance(currencyCode).numericCode.toString().padStart(3, '0')
                }.getOrElse {
                    throw IllegalArgumentException("Store currency $currencyCode is not supported")
                }
                val now = System.currentTimeMillis()
                // transIndexCode is the current time in milliseconds followed by six hex
                // characters from a fresh UUID. A 13-digit millisecond value gives a 19-character
                // code.
                val attempt = WizarPosRefundAttempt(
                    id = UUID.randomUUID().toString(),
                    transIndexCode = "$now${UUID.randomUUID().toString().replace("-", "").take(6)}",
                    orderId = orderId,
                    terminalConfigurationId = terminal.id,
                    amountMinor = amountMinor,
                    currencyNumeric = currencyNumeric,
                    paymentMethodId = methodId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    createdAt = now,
                    updatedAt = now,
                    transScheme = paymentType
                )
                val client = WizarPosSocketClient(timeoutMs = leaseExpiresAt)
                check(activePaymentClient.compareAndSet(null, client)) {
                    "Another terminal operation is already running"
                }
                try {
                    // The session state and the leg match are checked again, and the PREPARED
                    // refund recorded, under the same lock as reversals. A session that changed
                    // while the terminal was being claimed is therefore caught.
                    synchronized(TerminalPurchaseSafety.LOCK) {
                        val session = database.orderDao().refundSession(refundSessionId)
                        require(
                            session != null &&
                                session.orderId == orderId &&
                                session.state == "IN_PROGRESS"
                        ) { "Refund session is unavailable" }
                        val matchingLeg = JsonParser.parseString(session.legsJson).asJsonArray.any { element ->
                            val leg = element.asJsonObject
                            // All four must match one leg. For example, a leg with amount "25.00"
                            // matches only when amountMinor is 2500 and the leg is still PENDING.
                            leg["id"]?.asString == paymentId &&
                                leg["status"]?.asString == "PENDING" &&
                                leg["paymentMethodId"]?.asString == methodId &&
                                leg["amount"]?.asBigDecimal?.movePointRight(2)?.longValueExact() == amountMinor
                        }
                        require(matchingLeg) { "Refund payment is no longer pending" }
                        refunds.begin(attempt)
                    }
                } catch (error: Throwable) {
                    // Releases the terminal here because the try/finally around the socket call is
                    // not reached when the checks fail.
                    activePaymentClient.compareAndSet(client, null)
                    throw error
                }
                val result = try {
                    client.refund(
                        terminal.host,
                        terminal.port,
                        attempt.command(),
                        onRequestSent = { refunds.markSent(attempt.id) }
                    )
                } catch (error: Throwable) {
                    // Only a refund that may have reached the terminal is queried again.
                    val current = refunds.pendingForOrder(orderId)
                    // If no request can have reached the terminal (the attempt is still PREPARED
                    // or was replaced), its record is cleared and the original error rethrown.
                    if (current?.id != attempt.id || current?.state == "PREPARED") {
                        refunds.clear(attempt.id)
                        throw error
                    }
                    // Otherwise the attempt is marked UNKNOWN and queried once. That query's
                    // result becomes the refund result, and a failing query raises the
                    // refund-unknown error.
                    refunds.markUnknown(attempt.id)
                    try {
                        client.queryRefund(terminal.host, terminal.port, attempt.command())
                    } catch (queryError: Throwable) {
                        throw TerminalRefundResultUnknownException(queryError)
                    }
                } finally {
                    activePaymentClient.compareAndSet(client, null)
                }
                // A pending terminal answer leaves the attempt UNKNOWN and is reported as a
                // possibly completed refund.
                if (result.pending) {
                    refunds.markUnknown(attempt.id)
                    throw TerminalRefundResultUnknownException(
                        IllegalStateException("Terminal refund is still pending")
                    )
                }
                // The approval or decline record is registered first, and its token is stored with
                // the state change. registerRefundApproval throws when an approval has no
                // transaction reference.
                val terminalAttempt = if (result.approved) {
                    refunds.markApproved(
                        attempt.id,
                        result,
                        registerRefundApproval(attempt, terminal, result)
                    )
                } else {
                    refunds.markDeclined(attempt.id, result, registerRefundDecline(attempt, terminal))
                }
                // CANCELLED is reported only for a non-approved result the terminal flagged as
                // cancelled.
                refundResultMap(
                    terminalAttempt,
                    result,
                    if (result.approved) "APPROVED" else if (result.cancelled) "CANCELLED" else "DECLINED"
                )
            }.onSuccess(promise::resolve)
                .onFailure { rejectTerminalFailure(promise, it, transaction = true) }
        }
    }

    @ReactMethod
    fun getPendingRefund(orderId: String, promise: Promise) {
        // A pending refund for the order comes first and gets an approval token if it is approved
        // without one. Otherwise the first enabled terminal assigned to this device is checked for
        // a blocking refund, giving "BLOCKED" with that refund's details, or "NONE".
        authorized("getPendingPaymentTerminalRefund", promise, orderId) {
            refunds.pendingForOrder(orderId.trim())?.let {
                return@authorized ensureRefundApproval(it).toWritableMap()
            }
            val terminal = store.all.firstOrNull {
                !it.disabled && deviceId in (it.assignedDeviceIds ?: emptyList())
            }
            val blocking = terminal?.let { refunds.blockingForTerminal(it.id) }
            Arguments.createMap().apply {
                putString("status", if (blocking == null) "NONE" else "BLOCKED")
                blocking?.let {
                    putString("orderId", it.orderId)
                    putString("terminalConfigurationId", it.terminalConfigurationId)
                    putDouble("amountMinor", it.amountMinor.toDouble())
                    putString("transIndexCode", it.transIndexCode)
                }
            }
        }
    }

    @ReactMethod
    fun recoverRefund(orderId: String, leaseInput: ReadableMap, promise: Promise) {
        authorized("queryPaymentTerminalRefund", promise, orderId, leaseInput.toHashMap()) {
            val attempt = refunds.pendingForOrder(orderId.trim())
                ?: return@authorized Arguments.createMap().apply { putString("status", "NONE") }
            if (attempt.state == "PREPARED") {
                synchronized(TerminalPurchaseSafety.LOCK) {
                    check(activePaymentClient.get() == null) { "Terminal refund is still starting" }
                    refunds.clear(attempt.id)
                }
                return@authorized Arguments.createMap().apply { putString("status", "NONE") }
            }
            if (attempt.state == "APPROVED") return@authorized ensureRefundApproval(attempt).toWritableMap()
            if (attempt.state == "DECLINED") return@authorized attempt.toWritableMap()
            // A missing configuration is reported as an unknown refund result, not a configuration
            // error, because the refund may already have gone through.
            val terminal = store.all.firstOrNull { it.id == attempt.terminalConfigurationId }
                ?: throw TerminalRefundResultUnknownException(
                    IllegalStateException("The original terminal configuration is unavailable")
                )
            val leaseExpiresAt = validateLease(leaseInput, terminal.id)
            val client = WizarPosSocketClient(timeoutMs = leaseExpiresAt)
            check(activePaymentClient.compareAndSet(null, client)) {
                "Another terminal operation is already running"
            }
            val result = try {
                client.queryRefund(terminal.host, terminal.port, attempt.command())
            } catch (error: Throwable) {
                refunds.markUnknown(attempt.id)
                throw TerminalRefundResultUnknownException(error)
            } finally {
                activePaymentClient.compareAndSet(client, null)
            }
            if (result.approved) {
                val refunded = refunds.markApproved(
                    attempt.id,
                    result,
                    registerRefundApproval(attempt, terminal, result)
                )
                refundResultMap(refunded, result, "APPROVED")
            } else if (result.pending) {
                refunds.markUnknown(attempt.id)
                // A still-pending answer is reported as UNKNOWN, built from the attempt as it was
                // loaded.
                refundResultMap(attempt, result, "UNKNOWN")
            } else {
                val declined = refunds.markDeclined(
                    attempt.id,
                    result,
                    registerRefundDecline(attempt, terminal)
                )
                refundResultMap(declined, result, if (result.cancelled) "CANCELLED" else "DECLINED")
            }
        }
    }

    @ReactMethod
    fun completeRefund(
        orderId: String,
        transactionReference: String?,
        promise: Promise
    ) {
        // Resolves false when nothing is pending. Otherwise the refund is completed only after its
        // approval token has been claimed, and the store's result is returned.
        authorized("completePaymentTerminalRefund", promise, orderId, transactionReference) {
            val attempt = refunds.pendingForOrder(orderId.trim()) ?: return@authorized false
            check(refundApprovals.isClaimed(attempt.approvalToken)) {
                "Refund result must be saved before it is cleared"
            }
            refunds.complete(orderId.trim(), transactionReference?.trim())
        }
    }

    @ReactMethod
    fun cancelPurchase(promise: Promise) {
        purchaseCancellationEpoch.incrementAndGet()
        val client = localPurchaseClient.get()
        paymentExecutor.execute {
            runCatching { client?.cancelActivePurchase() == true }
                .onSuccess(promise::resolve)
                .onFailure { rejectTerminalFailure(promise, it, transaction = true) }
        }
    }

    /**
     * Records a declined refund with the attempt's amount, order, method and original transaction,
     * and returns the token the approval store gives for it.
     */
    private fun registerRefundDecline(
        attempt: WizarPosRefundAttempt,
        terminal: WizarPosTerminalConfiguration
    ): String = refundApprovals.register(
        WizarPosRefundApprovalStore.Approval().apply {
            declined = true
            amountMinor = attempt.amountMinor
            orderId = attempt.orderId
            paymentMethodId = attempt.paymentMethodId
            originalTransactionId = attempt.originalTransactionId
            terminalConfigurationId = terminal.id
        }
    )

    /**
     * Builds the approval record from a live terminal result. The metadata holds the gateway and
     * terminal identifiers and each result field that is not null. The reference must be
     * non-blank: a result with only spaces throws before anything is registered.
     */
    private fun registerRefundApproval(
        attempt: WizarPosRefundAttempt,
        terminal: WizarPosTerminalConfiguration,
        result: WizarPosSocketClient.PurchaseResult
    ): String {
        val reference = result.transactionReference?.takeIf(String::isNotBlank)
            ?: throw IllegalArgumentException("Approved terminal refund has no reference")
        val meta = JsonObject().apply {
            addProperty("gateway_provider", "MiraFen")
            addProperty("gateway_driver", DRIVER)
            addProperty("terminal_configuration_id", terminal.id)
            addProperty("terminal_name", terminal.displayName)
            addProperty("trans_index_code", attempt.transIndexCode)
            addProperty("transaction_type", "Refund")
            // Stores whether printMerchantCopy was exactly 1 when the refund was recorded. A
            // missing settings row stores false.
            addProperty(
                "merchant_copy_originally_enabled",
                BoxAppDatabase.getInstance(reactApplicationContext)
                    .syncDataDao()
                    .posSettings
                    ?.printMerchantCopy == 1
            )
            result.responseCode?.let { addProperty("response_code", it) }
            result.responseDescription?.let { addProperty("response_description", it) }
            result.transactionId?.let { addProperty("transaction_id", it) }
            result.rrn?.let { addProperty("rrn", it) }
            result.approvalCode?.let { addProperty("approval_code", it) }
            result.cardBrand?.let { addProperty("card_brand", it) }
            result.cardLastFour?.let { addProperty("card_last_four", it) }
            result.entryMode?.let { addProperty("entry_mode", it) }
            result.terminalId?.let { addProperty("terminal_id", it) }
            result.merchantId?.let { addProperty("merchant_id", it) }
            result.merchantName?.let { addProperty("merchant_name", it) }
            result.merchantAddress?.let { addProperty("merchant_address", it) }
            result.traceNumber?.let { addProperty("trace_number", it) }
            result.invoiceNumber?.let { addProperty("invoice_number", it) }
            result.transactionDate?.let { addProperty("transaction_date", it) }
            result.transactionTime?.let { addProperty("transaction_time", it) }
            result.responseAmountMinor?.let { addProperty("response_amount_minor", it) }
            result.responseCurrencyNumeric?.let { addProperty("currency_numeric", it) }
        }
        return refundApprovals.register(
            WizarPosRefundApprovalStore.Approval().apply {
                amountMinor = attempt.amountMinor
                orderId = attempt.orderId
                paymentMethodId = attempt.paymentMethodId
                originalTransactionId = attempt.originalTransactionId
                terminalConfigurationId = terminal.id
                transactionReference = reference
                safeMetaJson = meta.toString()
            }
        )
    }

    /**
     * Overload for an approval rebuilt from a stored attempt. Only the reference and response
     * fields survive in the attempt, so the metadata is smaller and adds original_transaction_id.
     */
    private fun registerRefundApproval(
        attempt: WizarPosRefundAttempt,
        terminal: WizarPosTerminalConfiguration,
        transactionReference: String?,
        responseCode: String?,
        responseDescription: String?
    ): String {
        val reference = transactionReference?.takeIf(String::isNotBlank)
            ?: throw IllegalArgumentException("Approved terminal refund has no reference")
        val meta = JsonObject().apply {
            addProperty("gateway_provider", "MiraFen")
            addProperty("gateway_driver", DRIVER)
            addProperty("terminal_configuration_id", terminal.id)
            addProperty("terminal_name", terminal.displayName)
            addProperty("trans_index_code", attempt.transIndexCode)
            responseCode?.let { addProperty("response_code", it) }
            responseDescription?.let { addProperty("response_description", it) }
            addProperty("original_transaction_id", attempt.originalTransactionId)
        }
        return refundApprovals.register(
            WizarPosRefundApprovalStore.Approval().apply {
                amountMinor = attempt.amountMinor
                orderId = attempt.orderId
                paymentMethodId = attempt.paymentMethodId
                originalTransactionId = attempt.originalTransactionId
                terminalConfigurationId = terminal.id
                this.transactionReference = reference
                safeMetaJson = meta.toString()
            }
        )
    }

    /**
     * Returns the attempt unchanged unless it is APPROVED with a missing or blank approval token.
     * In that case a token is registered from the stored fields, attached, and the updated attempt
     * returned.
     */
    private fun ensureRefundApproval(
        attempt: WizarPosRefundAttempt
    ): WizarPosRefundAttempt {
        if (attempt.state != "APPROVED" || !attempt.approvalToken.isNullOrBlank()) return attempt
        val terminal = checkNotNull(
            store.all.firstOrNull { it.id == attempt.terminalConfigurationId }
        ) { "The approved refund terminal configuration is unavailable" }
        val approvalToken = registerRefundApproval(
            attempt,
            terminal,
            attempt.transactionReference,
            attempt.responseCode,
            attempt.responseDescription
        )
        return refunds.attachApprovalToken(attempt.id, approvalToken)
    }

    /**
     * Overlays the terminal result on the attempt map. amountMinor includes the tip: an attempt of
     * 1000 with a tip of 150 reports 1150.
     */
    private fun resultMap(
        attempt: WizarPosTransactionAttempt,
        result: WizarPosSocketClient.PurchaseResult,
        approvalToken: String?,
        status: String?
    ) = attempt.toWritableMap().apply {
        putString("status", status)
        putBoolean("approved", result.approved)
        putBoolean("cancelled", result.cancelled)
        putBoolean("pending", result.pending)
        putString("approvalToken", approvalToken)
        putString("transactionReference", result.transactionReference)
        putString("transIndexCode", result.transIndexCode)
        putString("responseCode", result.responseCode)
        putString("message", result.responseDescription)
        putString("cardBrand", result.cardBrand)
        putString("cardLastFour", result.cardLastFour)
        putDouble("amountMinor", (attempt.amountMinor + result.tipAmountMinor).toDouble())
        putDouble("tipAmountMinor", result.tipAmountMinor.toDouble())
    }

    /**
     * Prefers the approved amount over the requested one. It reports cancelled as false and
     * pending as true for every state other than APPROVED.
     */
    private fun WizarPosTransactionAttempt.toWritableMap(): WritableMap = Arguments.createMap().apply {
        putString("id", id)
        putString("status", state)
        putString("orderId", orderId)
        putString("terminalConfigurationId", terminalConfigurationId)
        putString("transIndexCode", transIndexCode)
        putDouble("amountMinor", (approvedAmountMinor ?: amountMinor).toDouble())
        putDouble("tipAmountMinor", tipAmountMinor.toDouble())
        putString("paymentMethodId", paymentMethodId)
        putString("paymentMethodName", paymentMethodName)
        putString("paymentType", paymentType)
        putString("approvalToken", approvalToken)
        putBoolean("approved", state == "APPROVED")
        putBoolean("cancelled", false)
        putBoolean("pending", state != "APPROVED")
    }

    /**
     * The live result's flags replace the state-based ones from the attempt map, and status is the
     * explicit value the caller passes.
     */
    private fun refundResultMap(
        attempt: WizarPosRefundAttempt,
        result: WizarPosSocketClient.PurchaseResult,
        status: String
    ) = attempt.toWritableMap().apply {
        putString("status", status)
        putBoolean("approved", result.approved)
        putBoolean("cancelled", result.cancelled)
        putBoolean("pending", result.pending)
        putString("transactionReference", result.transactionReference)
        putString("responseCode", result.responseCode)
        putString("message", result.responseDescription)
    }

    /**
     * No id is included. pending is false only for APPROVED and DECLINED.
     */
    private fun WizarPosRefundAttempt.toWritableMap(): WritableMap = Arguments.createMap().apply {
        putString("status", state)
        putString("orderId", orderId)
        putString("terminalConfigurationId", terminalConfigurationId)
        putString("transIndexCode", transIndexCode)
        putDouble("amountMinor", amountMinor.toDouble())
        putString("paymentMethodId", paymentMethodId)
        putString("approvalToken", approvalToken)
        putString("transactionReference", transactionReference)
        putString("responseCode", responseCode)
        putString("message", responseDescription)
        putBoolean("approved", state == "APPROVED")
        putBoolean("cancelled", false)
        putBoolean("pending", state != "APPROVED" && state != "DECLINED")
    }

    /**
     * Runs the grant check and the operation on the single-thread executor and resolves with the
     * operation's return value. Unmapped failures become PAYMENT_TERMINAL_CONFIGURATION_FAILED.
     */
    private fun authorized(
        action: String,
        promise: Promise,
        vararg arguments: Any?,
        operation: () -> Any?
    ) {
        executor.execute {
            runCatching {
                NativeActionGrants.require(action, *arguments)
                operation()
            }.onSuccess(promise::resolve).onFailure { rejectTerminalFailure(promise, it, transaction = false) }
        }
    }

    private fun rejectTerminalFailure(
        promise: Promise,
        failure: Throwable,
        transaction: Boolean
    ) {
        // Order matters: SocketTimeoutException is a subclass of IOException, so it must be tested
        // first or a timeout would be reported as a connection failure. For example, a timeout
        // during a purchase gives PAYMENT_TERMINAL_TIMEOUT.
        val code = when (failure) {
            is DirectApprovalNotSaved -> "DIRECT_APPROVAL_NOT_SAVED"
            is WizarPosPurchaseCoordinator.ResultUnknown -> "PAYMENT_TERMINAL_RESULT_UNKNOWN"
            is WizarPosPurchaseCoordinator.TerminalUnavailable ->
                "PAYMENT_TERMINAL_UNAVAILABLE"
            is TerminalRefundResultUnknownException -> "PAYMENT_TERMINAL_REFUND_RESULT_UNKNOWN"
            is SocketTimeoutException -> "PAYMENT_TERMINAL_TIMEOUT"
            is IOException -> "PAYMENT_TERMINAL_CONNECTION_FAILED"
            else -> if (transaction) "PAYMENT_TERMINAL_TRANSACTION_FAILED" else "PAYMENT_TERMINAL_CONFIGURATION_FAILED"
        }
        // A timeout gets a different message depending on whether a transaction or a handshake was
        // in progress. Unmapped failures keep their own message.
        val message = when {
            failure is WizarPosPurchaseCoordinator.ResultUnknown ->
                "The terminal may have completed this payment. Do not charge the card again. Check the terminal payment status."
            failure is WizarPosPurchaseCoordinator.TerminalUnavailable ->
                "The terminal is unavailable. No purchase was sent."
            failure is TerminalRefundResultUnknownException ->
                "The terminal may have completed this refund. Do not refund it again. Check the terminal refund status."
            failure is SocketTimeoutException && transaction ->
                "The payment terminal did not return a final payment result. Check the terminal before retrying."
            failure is SocketTimeoutException ->
                "The payment terminal did not return a handshake response. Check OPC and the network."
            failure is IOException ->
                "The payment terminal could not be reached. Check its IP, port, Wi-Fi, and OPC Socket Server status."
            else -> failure.message ?: "Payment terminal operation failed"
        }
        SupportErrors.reject(promise, code, message, failure)
    }

    /**
     * Handles the three terminal-list actions. On the Main POS it checks the grant and reads or
     * updates the local store. On a secondary POS it posts the action to the Main POS and copies
     * the returned "state" list into the local store through replaceAll.
     */
    private fun terminalStateAction(
        action: String,
        parameter: String?,
        promise: Promise
    ) {
        executor.execute {
            runCatching {
                val app = MyApp.getInstance()
                // Only assignPaymentTerminal takes an argument, so the other actions send an empty
                // args array.
                val arguments = if (action == "assignPaymentTerminal") arrayOf<Any?>(parameter) else emptyArray<Any?>()
                val stateList = if (app.isBoxApp) {
                    NativeActionGrants.require(action, *arguments)
                    if (action == "assignPaymentTerminal") {
                        store.assign(parameter?.trim().orEmpty(), deviceId).toList()
                    } else if (action == "getAssignedPaymentTerminalForPayment") {
                        // Matches the assignedDeviceIds list or the single assignedDeviceId field.
                        store.all
                            .filter {
                                !it.disabled &&
                                    (deviceId in (it.assignedDeviceIds ?: emptyList()) ||
                                        it.assignedDeviceId == deviceId)
                            }
                            .take(1)
                    } else {
                        store.all
                    }
                } else {
                    val gson = GsonBuilder().serializeNulls().create()
                    val body = com.google.gson.JsonObject().apply {
                        addProperty("action", action)
                        addProperty("device_id", deviceId)
                        addProperty("grant_token", NativeActionGrants.takeInstalled(action))
                        add("args", gson.toJsonTree(arguments))
                    }
                    OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build()
                        .newCall(
                            Request.Builder()
                                .url("${app.baseUrl.trimEnd('/')}/permissions/native/payment-terminals")
                                .post(body.toString().toRequestBody("application/json".toMediaType()))
                                .build()
                        )
                        .execute()
                        .use { response ->
                            if (response.code == 403) throw StaffAuthorizationException("Native action approval required")
                            if (!response.isSuccessful || response.body == null) {
                                throw IllegalStateException("Payment terminals could not be synchronized with the Main POS")
                            }
                            gson.fromJson<List<WizarPosTerminalConfiguration>>(
                                JsonParser.parseString(response.body!!.string()).asJsonObject.getAsJsonArray("state"),
                                object : TypeToken<List<WizarPosTerminalConfiguration>>() {}.type
                            ).also(store::replaceAll)
                        }
                }
                terminalArray(stateList)
            }.onSuccess(promise::resolve).onFailure { rejectTerminalFailure(promise, it, transaction = false) }
        }
    }

    /**
     * Checks that the lease names the selected terminal and still has time left, and returns the
     * usable milliseconds. Expiry 60 000 ms from now gives 55 000. Expiry 8 000 ms away leaves 3
     * 000 and is rejected. Expiry 600 000 ms away is capped at 175 000.
     */
    private fun validateLease(
        input: ReadableMap,
        terminalConfigurationId: String
    ): Int {
        val inputTarget = requiredString(input, "terminalConfigurationId", "Terminal lease target")
        require(inputTarget == terminalConfigurationId) {
            "The terminal lease does not match the selected terminal"
        }
        val leaseId = requiredString(input, "terminalLeaseId", "Terminal lease")
        require(input.hasKey("terminalLeaseExpiresAt") && !input.isNull("terminalLeaseExpiresAt")) {
            "Terminal lease expiry is required"
        }
        var expiresAt = input.getDouble("terminalLeaseExpiresAt").toLong()
        // On the Main POS the lease must be current in the lease store for this terminal, lease
        // and device, and the earlier of the two expiries is used.
        if (MyApp.getInstance().isBoxApp) {
            val currentExpiry = WizarPosTerminalLeaseStore(reactApplicationContext).currentExpiry(
                terminalConfigurationId,
                leaseId,
                deviceId
            ) ?: throw IllegalStateException("The payment terminal lease is no longer current")
            expiresAt = minOf(expiresAt, currentExpiry)
        }
        // Leave a 5 s margin before the lease expires and cap the operation time.
        val remaining = expiresAt - System.currentTimeMillis() - 5_000L
        require(remaining >= 5_000L) { "The payment terminal lease expired before the operation started" }
        return remaining.coerceAtMost(175_000L).toInt()
    }

    /**
     * Converts each configuration, keeping the store's order.
     */
    private fun terminalArray(terminals: List<WizarPosTerminalConfiguration>): WritableArray =
        Arguments.createArray().apply { terminals.forEach { pushMap(it.toWritableMap()) } }

    private fun WizarPosTerminalConfiguration.toWritableMap(): WritableMap = Arguments.createMap().apply {
        putString("id", id)
        putString("displayName", displayName)
        putString("provider", "MIRAFEN")
        putString("driver", DRIVER)
        putString("host", host)
        putInt("port", port)
        putBoolean("disabled", disabled)
        putString("assignedDeviceId", assignedDeviceId)
        putArray("assignedDeviceIds", Arguments.createArray().apply {
            (assignedDeviceIds ?: emptyList()).forEach { pushString(it) }
        })
        // Absent test fields are sent as explicit nulls, so the key is always present in the map.
        lastTestedAt?.let { putDouble("lastTestedAt", it.toDouble()) } ?: putNull("lastTestedAt")
        lastTestSuccessful?.let { putBoolean("lastTestSuccessful", it) } ?: putNull("lastTestSuccessful")
        putDouble("updatedAt", updatedAt.toDouble())
    }

    /**
     * Input that is only whitespace counts as missing, because optionalString trims it and turns
     * empty text into null.
     */
    private fun requiredString(
        input: ReadableMap,
        key: String,
        label: String
    ): String {
        return optionalString(input, key)?.takeIf(String::isNotEmpty)
            ?: throw IllegalArgumentException("$label is required")
    }

    /**
     * Absent keys and explicit nulls both give null, and present text is trimmed.
     */
    private fun optionalString(
        input: ReadableMap,
        key: String
    ): String? {
        return if (input.hasKey(key) && !input.isNull(key)) {
            input.getString(key)?.trim()?.takeIf(String::isNotEmpty)
        } else {
            null
        }
    }

    /**
     * shutdownNow interrupts running workers and discards queued tasks of both pools before the
     * module is torn down.
     */
    override fun invalidate() {
        executor.shutdownNow()
        paymentExecutor.shutdownNow()
        super.invalidate()
    }

    private companion object {
        /**
         * The name JavaScript uses to find this module.
         */
        const val MODULE_NAME = "PaymentTerminalSetup"
        /**
         * Reported as the driver in terminal maps, context and refund metadata.
         */
        const val DRIVER = "WIZARPOS_PAYWIZARD_SOCKET"
        const val DEFAULT_PORT = 6031

        fun validateIpv4(value: String?): String {
            val parts = value?.trim().orEmpty().split('.')
            val valid = parts.size == 4 && parts.all { part ->
                part.isNotEmpty() &&
                    part.length <= 3 &&
                    part.all(Char::isDigit) &&
                    part.toInt() in 0..255
            }
            if (!valid) {
                throw IllegalArgumentException("Enter a valid IPv4 address, for example 192.168.1.233")
            }
            return parts.joinToString(".") { it.toInt().toString() }
        }

        /**
         * Rejects fractional and non-finite values before conversion. 6031.0 gives 6031, and
         * 6031.5 and 70000.0 are rejected. Huge values saturate in toInt and then fail the range
         * check.
         */
        fun validatePort(value: Double): Int {
            if (value.isInfinite() || value.isNaN() || value % 1.0 != 0.0) {
                throw IllegalArgumentException("Terminal port must be a whole number")
            }
            val port = value.toInt()
            require(port in 1..65535) { "Terminal port must be between 1 and 65535" }
            return port
        }
    }

    /**
     * Gives an unknown refund outcome its own type, so rejectTerminalFailure reports
     * PAYMENT_TERMINAL_REFUND_RESULT_UNKNOWN with its warning not to refund again.
     */
    private class TerminalRefundResultUnknownException(cause: Throwable) :
        IllegalStateException("Terminal refund result is unknown", cause)

    /**
     * Marks an approved direct purchase whose result could not be written, mapped to
     * DIRECT_APPROVAL_NOT_SAVED.
     */
    private class DirectApprovalNotSaved :
        IllegalStateException("The card was approved but its result could not be saved")
}
