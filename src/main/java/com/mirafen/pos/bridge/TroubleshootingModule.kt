package com.mirafen.pos.bridge

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.mirafen.pos.MyApp
import com.mirafen.pos.activation.repository.LocalActivationRepository
import com.mirafen.pos.mqtt.BoxAPPMqttManager
import com.mirafen.pos.mqtt.POSMqttManager
import com.mirafen.pos.sync.persistence.SyncStateRepository
import com.mirafen.pos.sync.repository.EnterpriseSyncRepository
import java.util.concurrent.Executors

/**
 * Bridge for the troubleshooting screen, run on whichever POS the
 * cashier is using.
 *
 *  - getLastSync: WHEN the device last pulled data, straight from the
 *    sync state table.
 *  - testConnection: a LIVE round trip to where this device gets its
 *    data, timed.
 *  - syncNow: trigger a sync immediately and report success / no
 *    changes / failure.
 *
 * All real work happens off the JS thread; promises resolve (or reject
 * with a readable message) when it finishes.
 */
class TroubleshootingModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    /**
     * Calls run one at a time in submission order. A slow syncNow delays any getLastSync or
     * testConnection queued behind it.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * This is a getter, so each access builds a new ActivationStateStore instead of reusing one.
     */
    private val stateStore: ActivationStateStore
        get() = ActivationStateStore(reactApplicationContext)

    override fun getName(): String = "Troubleshooting"

    // Interrupt running work instead of waiting for it to finish.
    override fun invalidate() {
        executor.shutdownNow()
        super.invalidate()
    }

    /**
     * Resolves { status, at, error } describing the most recent sync on
     * this device, or null when there is no sync history yet.
     */
    @ReactMethod
    fun getLastSync(promise: Promise) {
        executor.execute {
            runCatching {
                val isBoxApp = MyApp.getInstance().isBoxApp
                val deviceId = stateStore.getOrCreateDeviceId()
                // Box and secondary devices record their runs under different sync type names.
                val syncType = if (isBoxApp) "INCREMENTAL" else "SECONDARY_INCREMENTAL"
                val repository = SyncStateRepository(reactApplicationContext)

                // Before any incremental run exists, the initial run is reported. The box app uses
                // its own lookup for that; secondary devices use the "SECONDARY_INITIAL" type.
                val run = repository.findLatestRun(syncType, deviceId)
                    ?: if (isBoxApp) {
                        repository.findLatestInitialRun(deviceId)
                    } else {
                        repository.findLatestRun("SECONDARY_INITIAL", deviceId)
                    }

                if (run == null) {
                    null
                } else {
                    Arguments.createMap().apply {
                        putString("status", run.status)
                        // A run with no completion time reports its start time instead.
                        putString("at", run.completedAt ?: run.startedAt)
                        putString("error", run.errorMessage)
                    }
                }
            }.onSuccess(promise::resolve).onFailure { exception ->
                SupportErrors.reject(
                    promise,
                    "TROUBLESHOOTING_SYNC_STATUS_FAILED",
                    exception.message,
                    exception
                )
            }
        }
    }

    /**
     * Resolves { latencyMs } on a reachable answer from this device's
     * data source, or rejects with the real reason (unreachable host,
     * bad token) so the screen can show it.
     */
    @ReactMethod
    fun testConnection(promise: Promise) {
        executor.execute {
            // The clock starts before the token or address checks, so latency covers local reads
            // plus the round trip.
            val startedAt = System.currentTimeMillis()
            runCatching {
                if (MyApp.getInstance().isBoxApp) {
                    val enterpriseToken = stateStore.enterpriseToken
                    require(!enterpriseToken.isNullOrBlank()) {
                        "This POS has no Enterprise sign-in. Activate it again."
                    }
                    // The response itself is discarded. Only returning versus throwing decides the
                    // outcome.
                    EnterpriseSyncRepository().getDataVersions(enterpriseToken)
                } else {
                    val boxIp = stateStore.boxAppIp
                    require(!boxIp.isNullOrBlank()) {
                        "The main POS address is missing. Activate this POS again."
                    }
                    // The status answer is ignored here. Reaching the main POS without an
                    // exception counts as success.
                    LocalActivationRepository().checkActivationStatus(
                        boxIp,
                        stateStore.boxAppPort
                    )
                }

                Arguments.createMap().apply {
                    putDouble("latencyMs", (System.currentTimeMillis() - startedAt).toDouble())
                }
            }.onSuccess(promise::resolve).onFailure { exception ->
                SupportErrors.reject(
                    promise,
                    "TROUBLESHOOTING_CONNECTION_FAILED",
                    exception.message,
                    exception
                )
            }
        }
    }

    /**
     * Resolves { changed } when the sync succeeds (fetched new data or
     * not); rejects with the failure message otherwise.
     */
    @ReactMethod
    fun syncNow(promise: Promise) {
        executor.execute {
            runCatching {
                // Both managers return different result types, so each is reduced to (success,
                // changed, errorMessage).
                val outcome: Triple<Boolean, Boolean, String?> =
                if (MyApp.getInstance().isBoxApp) {
                    // A null result means the sync manager is not running yet, and it becomes a
                    // readable error.
                    val r = BoxAPPMqttManager.syncNow(SYNC_TIMEOUT_MS)
                        ?: error("Sync is not running on this POS yet. Restart the app and try again.")
                    Triple(r.success, r.changed, r.errorMessage)
                } else {
                    val r = POSMqttManager.syncNow(SYNC_TIMEOUT_MS)
                        ?: error("This POS cannot sync with the main POS yet. Check the connection first.")
                    Triple(r.success, r.changed, r.errorMessage)
                }
                val (success, changed, errorMessage) = outcome
                // A reported failure is thrown so that onFailure rejects with the manager's
                // message, or "Sync failed." when it gave none.
                if (!success) {
                    error(errorMessage ?: "Sync failed.")
                }
                Arguments.createMap().apply {
                    putBoolean("changed", changed)
                }
            }.onSuccess(promise::resolve).onFailure { exception ->
                SupportErrors.reject(
                    promise,
                    "TROUBLESHOOTING_SYNC_FAILED",
                    exception.message,
                    exception
                )
            }
        }
    }

    private companion object {
        /**
         * 60 seconds, passed to both managers' syncNow.
         */
        const val SYNC_TIMEOUT_MS = 60_000L
    }
}
