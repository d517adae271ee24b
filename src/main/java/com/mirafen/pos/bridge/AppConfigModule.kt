/*
 * Exposes a React Native bridge module named "AppConfig" that lets JavaScript store small pieces
 * of local state, read order and cash sync status from the local database, and read or clear
 * device activation. Pending cash movements and order drafts each use a single stored slot that
 * the write methods overwrite. Methods that query the database start a new named thread per call
 * and settle the promise from that thread, while the other methods run on the calling thread.
 * getActivationState also copies stored activation values into the MyApp singleton and may start
 * the main or secondary runtime, so it changes state as well as reading it.
 */
package com.mirafen.pos.bridge

import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.mirafen.pos.MyApp
import com.mirafen.pos.mqtt.BoxAPPMqttManager

class AppConfigModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Created on first use from the application context, then shared by the activation, base URL
     * and device-info methods and by hydrateRuntimeActivation.
     */
    private val stateStore by lazy { ActivationStateStore(reactContext.applicationContext) }
    private val orderDraftStateStore by lazy { OrderDraftStateStore(reactContext.applicationContext) }

    override fun getName(): String {
        return "AppConfig"
    }
    @ReactMethod
    fun getPendingCashMovement(promise: Promise) {
        // Resolves the stored payload string, or null when no pending movement has been saved.
        promise.resolve(reactContext.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).getString(PENDING_KEY, null))
    }
    @ReactMethod
    fun savePendingCashMovement(payload: String, promise: Promise) {
        // commit() writes synchronously and returns whether the write succeeded, so the promise
        // reflects the actual save. Any earlier pending payload is replaced.
        if (reactContext.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit().putString(PENDING_KEY, payload).commit()) promise.resolve(true) else promise.reject("CASH_STORAGE", "Unable to save pending cash movement")
    }
    @ReactMethod
    fun clearPendingCashMovement(promise: Promise) {
        // Removing a key that is not present still commits and resolves true.
        if (reactContext.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit().remove(PENDING_KEY).commit()) promise.resolve(true) else promise.reject("CASH_STORAGE", "Unable to clear pending cash movement")
    }
    @ReactMethod
    fun newCashMovementId(promise: Promise) {
        // Returns a random type-4 UUID as a string. Nothing here checks it against existing ids.
        promise.resolve(java.util.UUID.randomUUID().toString())
    }
    companion object {
        /**
         * The preferences file and its one key hold at most one pending cash movement at a time.
         */
        private const val STORE_NAME = "cash-intent"
        private const val PENDING_KEY = "pending"
    }

    /**
     * JavaScript receives these as module constants. They are fixed literals and do not change
     * with the installed package's version.
     */
    override fun getConstants(): MutableMap<String, Any> {
        val constants = mutableMapOf<String, Any>()
        constants["appName"] = "Android POS"
        constants["versionName"] = "0.0.6"
        constants["versionCode"] = 6
        return constants
    }

    @ReactMethod
    fun getCompanyLogoUrl(promise: Promise) {
        // Reads the database on a new thread, not the bridge thread, and resolves from that
        // thread.
        Thread({
            try {
                val profile = MyApp.getInstance().boxAppDatabase.syncDataDao().storeProfile
                // The null-safe chain resolves null when there is no profile, no receipt header or
                // no logo URL.
                promise.resolve(profile?.profile()?.receiptHeader?.logoUrl)
            } catch (e: Exception) {
                // Any failure resolves null instead of rejecting, so JavaScript sees it the same
                // as having no logo.
                promise.resolve(null)
            }
        }, "company-logo-read").start()
    }

    @ReactMethod
    fun getUploadProblems(promise: Promise) {
        Thread({
            try {
                val result = Arguments.createArray()
                val app = MyApp.getInstance()
                // Devices that are not the BoxApp host skip the query and get an empty array.
                if (app.isBoxApp) {
                    // The LEFT JOIN keeps outbox rows that have no matching pos_order, and their
                    // orderNo comes back null. At most the 50 most recently updated rows are
                    // returned.
                    app.boxAppDatabase.openHelper.readableDatabase.query(
                        "SELECT o.orderId, p.orderNo, o.state, o.lastError, o.attemptCount, o.updatedAt FROM pos_order_sync_outbox o LEFT JOIN pos_order p ON p.orderId = o.orderId WHERE o.state IN ('NEEDS_SUPPORT', 'CONFLICT') ORDER BY o.updatedAt DESC LIMIT 50"
                    ).use { cursor -> while (cursor.moveToNext()) {
                        result.pushMap(Arguments.createMap().apply {
                            // The cursor indexes follow the column order of the SELECT above, so
                            // the two must change together.
                            putString("orderId", cursor.getString(0)); putString("orderNo", cursor.getString(1))
                            putString("state", cursor.getString(2)); putString("error", cursor.getString(3))
                            putInt("attempts", cursor.getInt(4)); putString("updatedAt", cursor.getString(5))
                        })
                    } }
                }
                promise.resolve(result)
            } catch (e: Exception) { promise.reject("UPLOAD_PROBLEMS_UNAVAILABLE", e.message, e) }
        }, "upload-problems").start()
    }

    @ReactMethod
    fun retryOrderUpload(orderId: String, promise: Promise) {
        Thread({
            try {
                val app = MyApp.getInstance()
                // Only the BoxApp host may requeue. On other devices this throws, and the catch
                // below rejects with UPLOAD_RETRY_FAILED.
                if (!app.isBoxApp) throw IllegalStateException("Only the main BoxApp uploads orders")
                // Instant.now().toString() gives an ISO-8601 UTC timestamp string, which is passed
                // along with the order id.
                val requeued = app.boxAppDatabase.orderDao().requeueUpload(orderId, java.time.Instant.now().toString())
                if (requeued) {
                    // runCatching means a failed audit write does not stop the kick or the
                    // resolve. The audit and kick only happen when a row was actually requeued.
                    runCatching { com.mirafen.pos.order.audit.AuditLogService(app.boxAppDatabase).append("ORDER_UPLOAD_REQUEUED", "SUCCEEDED", orderId, "ORDER", orderId, "", "", "", null, null, java.util.Date()) }
                    com.mirafen.pos.order.sync.OrderSyncCoordinator.kick()
                }
                // Resolves false when requeueUpload reports that nothing was requeued.
                promise.resolve(requeued)
            } catch (e: Exception) { promise.reject("UPLOAD_RETRY_FAILED", e.message, e) }
        }, "upload-retry").start()
    }

    @ReactMethod
    fun getBackgroundActivity(promise: Promise) {
        Thread({
            // The map is created outside the try, so fields written before an exception are kept
            // in the result and available is set to false.
            val result = Arguments.createMap()
            try {
                val app = MyApp.getInstance()
                result.putBoolean("host", app.isBoxApp)
                // Outbox rows in NEEDS_SUPPORT or CONFLICT need review; every other unsynced state counts as pending.
                var pending = 0
                var forReview = 0
                if (app.isBoxApp) {
                    app.boxAppDatabase.openHelper.readableDatabase.query(
                        "SELECT state, COUNT(*) FROM pos_order_sync_outbox WHERE state != 'SYNCED' GROUP BY state"
                    ).use { while (it.moveToNext()) {
                        val state = it.getString(0)
                        // Example: rows PENDING 3, CONFLICT 1 and NEEDS_SUPPORT 2 give
                        // ordersPending 3 and ordersForReview 3. SYNCED rows are already excluded
                        // by the query.
                        if (state in listOf("NEEDS_SUPPORT", "CONFLICT")) forReview += it.getInt(1) else pending += it.getInt(1)
                    } }
                }
                result.putInt("ordersPending", pending)
                result.putInt("ordersForReview", forReview)
                if (app.isBoxApp) {
                    app.boxAppDatabase.openHelper.readableDatabase.query(
                        "SELECT syncStatus, COUNT(*) FROM pos_cash_movement WHERE storeCode = ? GROUP BY syncStatus",
                        arrayOf(app.storeCode)
                    ).use { c -> result.putInt("cashPending", 0); result.putInt("cashForReview", 0)
                        // Only PENDING and REJECTED are reported. Rows with any other syncStatus
                        // are ignored.
                        while (c.moveToNext()) when (c.getString(0)) { "PENDING" -> result.putInt("cashPending", c.getInt(1)); "REJECTED" -> result.putInt("cashForReview", c.getInt(1)) } }
                    app.boxAppDatabase.openHelper.readableDatabase.query(
                        "SELECT MAX(uploadedAt) FROM pos_cash_movement WHERE storeCode = ?",
                        arrayOf(app.storeCode)
                    ).use { c -> result.putDouble("cashLastSuccess", if (c.moveToFirst() && !c.isNull(0)) c.getLong(0).toDouble() else 0.0) }
                }
                // Hard-coded to true and not derived from any state.
                result.putBoolean("cashUploadAvailable", true)
                val logPrefs = app.getSharedPreferences("SUPPORT_LOG_UPLOAD", Context.MODE_PRIVATE)
                // logsWaiting is true when the stored failure counter is above 0. A missing key
                // counts as 0.
                result.putBoolean("logsWaiting", logPrefs.getInt("failures", 0) > 0)
                result.putDouble("logsLastSuccess", logPrefs.getLong("lastSuccess", 0L).toDouble())
                result.putBoolean("available", true)
            } catch (e: Exception) { result.putBoolean("available", false) }
            promise.resolve(result)
        }, "background-activity-read").start()
    }

    @ReactMethod
    fun getBaseUrl(promise: Promise) {
        try {
            val app = MyApp.getInstance()
            // The application's base URL and the stored BoxApp IP and port are passed to
            // BoxAppBaseUrlResolver, which produces the URL.
            val baseUrl = BoxAppBaseUrlResolver.resolve(
                app.baseUrl,
                stateStore.boxAppIp,
                stateStore.boxAppPort
            )
            promise.resolve(baseUrl)
        } catch (e: Exception) {
            SupportErrors.reject(promise, "APP_CONFIG_ERROR", "Failed to get base URL: ${e.message}", e)
        }
    }

    @ReactMethod
    fun isBoxApp(promise: Promise) {
        try {
            promise.resolve(MyApp.getInstance().isBoxApp)
        } catch (e: Exception) {
            SupportErrors.reject(promise, "APP_CONFIG_ERROR", "Failed to get isBoxApp: ${e.message}", e)
        }
    }

    @ReactMethod
    fun getActivationState(promise: Promise) {
        try {
            // Runs before the map is built, so every read of the activation state also updates
            // MyApp and may start a runtime.
            hydrateRuntimeActivation()
            promise.resolve(stateStore.buildActivationStateMap())
        } catch (e: Exception) {
            SupportErrors.reject(
                promise,
                "APP_CONFIG_ERROR",
                "Failed to get activation state: ${e.message}",
                e
            )
        }
    }

    @ReactMethod
    fun setActivated(payload: ReadableMap, promise: Promise) {
        // Always rejects. Activation can only be set through the activate methods named in the
        // message.
        SupportErrors.reject(
            promise,
            "APP_CONFIG_LOCAL_ACTIVATION_DISABLED",
            "Activation state cannot be set locally. Use activateMainDevice or activateSecondaryDevice."
        )
    }

    @ReactMethod
    fun clearActivation(promise: Promise) {
        try {
            val app = MyApp.getInstance()
            // Both runtimes are stopped before the stored state is cleared. The promise resolves
            // with the value returned by stateStore.clearActivation().
            app.stopBoxAppRuntime()
            app.clearSecondaryRuntime()
            promise.resolve(stateStore.clearActivation())
        } catch (e: Exception) {
            SupportErrors.reject(
                promise,
                "APP_CONFIG_ERROR",
                "Failed to clear activation state: ${e.message}",
                e
            )
        }
    }

    @ReactMethod
    fun getDeviceInfo(promise: Promise) {
        try {
            promise.resolve(stateStore.buildDeviceInfoMap())
        } catch (e: Exception) {
            SupportErrors.reject(promise, "APP_CONFIG_ERROR", "Failed to get device info: ${e.message}", e)
        }
    }

    /**
     * Copies the stored store code and token into MyApp when they are non-null, even if they are
     * blank. Starting the main runtime requires registration, role MAIN_BOXAPP_POS, and a
     * non-blank code and token. After the BoxApp runtime and MQTT are started, the method returns
     * early, so the secondary branch is skipped. The secondary branch only requires registration
     * and role SECONDARY_POS.
     */
    private fun hydrateRuntimeActivation() {
        val app = MyApp.getInstance()
        val code = stateStore.storeCode
        val token = stateStore.enterpriseToken
        if (code != null) app.storeCode = code
        if (token != null) app.enterpriseToken = token

        if (stateStore.isRegistered && stateStore.role == "MAIN_BOXAPP_POS" && !code.isNullOrBlank() && !token.isNullOrBlank()) {
            app.startBoxAppRuntime()
            BoxAPPMqttManager.start()
            return
        }

        if (stateStore.isRegistered && stateStore.role == "SECONDARY_POS") {
            app.configureSecondaryRuntime(stateStore.boxAppIp, stateStore.boxAppPort)
        }
    }

    @ReactMethod
    fun getOrderDraftState(promise: Promise) {
        try {
            promise.resolve(orderDraftStateStore.get())
        } catch (e: Exception) {
            SupportErrors.reject(promise, "ORDER_DRAFT_STATE_ERROR", "Failed to read order checkpoint: ${e.message}", e)
        }
    }

    @ReactMethod
    fun saveOrderDraftState(payload: String, promise: Promise) {
        try {
            // An empty or whitespace-only payload is rejected before anything is written.
            if (payload.isBlank()) {
                SupportErrors.reject(promise, "ORDER_DRAFT_STATE_ERROR", "Order checkpoint cannot be blank")
                return
            }
            // A false result from save is reported as a rejection instead of resolving true.
            if (!orderDraftStateStore.save(payload)) {
                SupportErrors.reject(promise, "ORDER_DRAFT_STATE_ERROR", "Failed to commit order checkpoint")
                return
            }
            promise.resolve(true)
        } catch (e: Exception) {
            SupportErrors.reject(promise, "ORDER_DRAFT_STATE_ERROR", "Failed to save order checkpoint: ${e.message}", e)
        }
    }

    @ReactMethod
    fun clearOrderDraftState(promise: Promise) {
        try {
            // A false result from clear is reported as a rejection, in the same way as saving.
            if (!orderDraftStateStore.clear()) {
                SupportErrors.reject(promise, "ORDER_DRAFT_STATE_ERROR", "Failed to clear order checkpoint")
                return
            }
            promise.resolve(true)
        } catch (e: Exception) {
            SupportErrors.reject(promise, "ORDER_DRAFT_STATE_ERROR", "Failed to clear order checkpoint: ${e.message}", e)
        }
    }

}
