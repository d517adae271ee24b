/*
 * Exposes device activation and initial synchronisation to React Native for two roles: a main
 * device that registers with the enterprise service, and a secondary device that registers with a
 * main device found on the local network. Each bridge method checks its inputs on the calling
 * thread. It then hands network and storage work to one single-threaded executor, so these jobs
 * run one at a time in submission order. ActivationStateStore holds the shared state: device ID,
 * role, token, host, sync run ID and completion flags. Activation runs register, then initial
 * sync, then the complete call. Promises are always settled on the UI queue thread through resolve
 * and reject.
 */
package com.mirafen.pos.bridge

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.mirafen.pos.MyApp
import com.mirafen.pos.Pos.api.MDNSClient
import com.mirafen.pos.activation.ActivationDeviceStateMapper
import com.mirafen.pos.activation.DeviceNameRules
import com.mirafen.pos.activation.LocalProtocol
import com.mirafen.pos.activation.SecondaryActivationValidator
import com.mirafen.pos.activation.dto.DeviceDto
import com.mirafen.pos.activation.dto.LocalActivationStatusResponse
import com.mirafen.pos.activation.dto.LoginBoxAppRequest
import com.mirafen.pos.activation.dto.RegisterDeviceRequest
import com.mirafen.pos.activation.dto.SecondaryRegistrationRequest
import com.mirafen.pos.activation.repository.EnterpriseActivationRepository
import com.mirafen.pos.activation.repository.LocalActivationRepository
import com.mirafen.pos.catalog.selection.MenuSelectionRuntime
import com.mirafen.pos.mqtt.BoxAPPMqttManager
import com.mirafen.pos.network.ApiException
import com.mirafen.pos.sync.orchestration.InitialSyncCoordinator
import com.mirafen.pos.sync.orchestration.InitialSyncSnapshot
import com.mirafen.pos.sync.orchestration.SecondaryInitialSyncCoordinator
import com.mirafen.pos.sync.persistence.SyncStorageRepository
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * React Native bridge for main and secondary device activation and initial sync.
 */
class ActivationModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val DISCOVERY_TIMEOUT_MS = 5_000L
        private const val BOXAPP_SERVICE_NAME = "boxapp-server"
        /**
         * Enterprise API code that registerOrRecoverMainDevice handles by logging in again instead
         * of failing.
         */
        private const val DEVICE_ALREADY_BOUND_CODE = 40005
        private const val ROLE_MAIN_BOXAPP_POS = "MAIN_BOXAPP_POS"
        private const val ROLE_SECONDARY_POS = "SECONDARY_POS"
        /**
         * Checked after trimming and lowercasing, so " AB12" becomes "ab12" and passes, while
         * "ab1" or "ab-12" is rejected.
         */
        private val STORE_CODE_REGEX = Regex("^[a-z0-9]{4}$")
    }

    /**
     * All collaborators are lazy, so nothing is built until a bridge method first touches it.
     */
    private val stateStore: ActivationStateStore by lazy {
        ActivationStateStore(reactContext.applicationContext)
    }
    private val enterpriseRepository: EnterpriseActivationRepository by lazy {
        EnterpriseActivationRepository()
    }
    private val localRepository: LocalActivationRepository by lazy {
        LocalActivationRepository()
    }
    /**
     * One worker thread serialises every activation, validation, discovery check and sync job. A
     * long sync therefore delays any task queued after it.
     */
    private val activationExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }
    private val initialSyncCoordinator: InitialSyncCoordinator by lazy {
        InitialSyncCoordinator(reactContext.applicationContext)
    }
    private val syncStorage: SyncStorageRepository by lazy {
        SyncStorageRepository(reactContext.applicationContext)
    }
    /**
     * Guards against starting a second main sync. It is set before the job is queued and cleared
     * in the job's finally block.
     */
    private val initialSyncRunning = AtomicBoolean(false)
    private val secondaryInitialSyncCoordinator: SecondaryInitialSyncCoordinator by lazy {
        SecondaryInitialSyncCoordinator(reactContext.applicationContext)
    }
    private val secondaryInitialSyncRunning = AtomicBoolean(false)

    /**
     * JavaScript reaches this module under the name "Activation".
     */
    override fun getName(): String = "Activation"

    @ReactMethod
    fun activateMainDevice(storeCode: String, deviceName: String, promise: Promise) {
        // Lowercasing happens before the regex check, so store codes are always stored and sent in
        // lowercase.
        val normalizedStoreCode = storeCode.trim().lowercase(Locale.US)
        val normalizedDeviceName = deviceName.trim()

        if (!STORE_CODE_REGEX.matches(normalizedStoreCode)) {
            reject(
                promise,
                "ACTIVATION_INVALID_STORE_CODE",
                "Store Code must be 4 letters or numbers",
                null
            )
            return
        }
        // A non-null result is the rejection message; null means the name passed.
        DeviceNameRules.validate(normalizedDeviceName, false)?.let {
            reject(promise, "ACTIVATION_INVALID_DEVICE_NAME", it, null)
            return
        }

        // The device ID is created or read on the calling thread before any network work, so the
        // request and the later match checks use the same ID.
        val deviceId = stateStore.getOrCreateDeviceId()
        val request = RegisterDeviceRequest(
            normalizedStoreCode,
            deviceId,
            normalizedDeviceName,
            true
        )

        activationExecutor.execute {
            try {
                val registration = registerOrRecoverMainDevice(
                    request, normalizedStoreCode, deviceId
                )
                val device = registration.device
                val token = registration.token
                // Rejects a registration that answers for a different device ID, so another
                // device's record is never persisted locally.
                if (!device.matches(deviceId)) {
                    throw IllegalStateException("Enterprise response device does not match this device")
                }

                // State is saved before the runtime starts. A failure in the later runtime steps
                // still rejects the promise, but the saved registration stays in the store.
                val state = stateStore.saveFromValues(
                    ActivationDeviceStateMapper.toValues(
                        device, ROLE_MAIN_BOXAPP_POS, token, null, 9999, deviceId
                    )
                )
                syncStorage.saveRegisteredDevice(device)
                val app = MyApp.getInstance()
                app.setEnterpriseToken(token)
                (device.code ?: device.databaseCode)
                    ?.takeIf { it.isNotBlank() }
                    ?.let(app::setStoreCode)
                app.startBoxAppRuntime()
                BoxAPPMqttManager.start()
                emitActivationStateChanged()
                resolve(promise, state)
            } catch (e: Exception) {
                reject(
                    promise,
                    "ACTIVATION_REGISTER_ERROR",
                    e.message ?: "Activation failed",
                    e
                )
            }
        }
    }

    @ReactMethod
    fun activateSecondaryDevice(
        hostIp: String,
        port: Int,
        deviceName: String,
        promise: Promise
    ) {
        val normalizedHost = hostIp.trim()
        val normalizedDeviceName = deviceName.trim()
        // A zero or negative port falls back to 9999. For example, port 0 connects to host:9999.
        val normalizedPort = if (port > 0) port else 9999
        if (normalizedHost.isBlank()) {
            reject(promise, "ACTIVATION_INVALID_BOXAPP_HOST", "BoxApp host is required", null)
            return
        }
        DeviceNameRules.validate(normalizedDeviceName, true)?.let {
            reject(promise, "ACTIVATION_INVALID_DEVICE_NAME", it, null)
            return
        }

        val deviceId = stateStore.getOrCreateDeviceId()
        val request = SecondaryRegistrationRequest(
            deviceId,
            normalizedDeviceName
        )

        activationExecutor.execute {
            try {
                // Registration only proceeds if the host reports itself as an activated main
                // device with a compatible protocol; otherwise the thrown message becomes the
                // rejection.
                requireActivatedMainBoxApp(normalizedHost, normalizedPort)
                val response = localRepository.registerSecondaryDevice(
                    normalizedHost, normalizedPort, request
                )
                val device = response.device()
                    ?: throw IllegalStateException("BoxApp response missing device")
                if (!device.matches(deviceId)) {
                    throw IllegalStateException("BoxApp response device does not match this device")
                }
                // A missing or blank run ID fails activation here, because
                // startSecondaryInitialSync later refuses to run without one.
                val syncRunId = response.syncRunId()
                    ?.takeIf { it.isNotBlank() }
                    ?: throw IllegalStateException("BoxApp response missing sync run ID")

                // The secondary role carries no enterprise token; the host and port saved here are
                // what startSecondaryInitialSync and completeSecondaryActivation read back.
                val values = ActivationDeviceStateMapper.toValues(
                    device,
                    ROLE_SECONDARY_POS,
                    null,
                    normalizedHost,
                    normalizedPort,
                    deviceId
                ).toMutableMap()
                // The sync run ID is saved together with the registration state.
                values["secondarySyncRunId"] = syncRunId
                val state = stateStore.saveFromValues(values)
                // Resets local sync bookkeeping for this device under the new run ID, so a new
                // registration never resumes an older run.
                syncStorage.resetRegisteredDeviceSync(device, syncRunId)
                MyApp.getInstance().configureSecondaryRuntime(normalizedHost, normalizedPort)
                emitActivationStateChanged()
                resolve(promise, state)
            } catch (e: Exception) {
                reject(
                    promise,
                    "ACTIVATION_SECONDARY_ERROR",
                    e.message ?: "Secondary activation failed",
                    e
                )
            }
        }
    }

    @ReactMethod
    fun checkBoxApp(hostIp: String, port: Int, promise: Promise) {
        val normalizedHost = hostIp.trim()
        val normalizedPort = if (port > 0) port else 9999
        if (normalizedHost.isBlank()) {
            reject(promise, "ACTIVATION_INVALID_BOXAPP_HOST", "BoxApp host is required", null)
            return
        }

        activationExecutor.execute {
            try {
                val status = requireActivatedMainBoxApp(normalizedHost, normalizedPort)
                resolve(promise, activationStatusToWritableMap(status))
            } catch (e: Exception) {
                val message = e.message ?: "BoxApp unavailable"
                // The error code is chosen by matching the exception text produced by
                // requireActivatedMainBoxApp. "PROTOCOL_INCOMPATIBLE: main protocol 2, secondary
                // protocol 1" maps to ACTIVATION_PROTOCOL_INCOMPATIBLE. "BoxApp is not an
                // activated main device" maps to ACTIVATION_BOXAPP_NOT_ACTIVATED. Any other
                // failure, such as a connection error, maps to UNREACHABLE.
                val code = when {
                    message.contains("PROTOCOL_INCOMPATIBLE") ->
                        "ACTIVATION_PROTOCOL_INCOMPATIBLE"
                    message.contains("not an activated main device") ->
                        "ACTIVATION_BOXAPP_NOT_ACTIVATED"
                    else -> "ACTIVATION_BOXAPP_UNREACHABLE"
                }
                reject(promise, code, message, e)
            }
        }
    }

    @ReactMethod
    fun validateCurrentDevice(promise: Promise) {
        // An unactivated device resolves straight away with its stored state and makes no network
        // calls.
        if (!stateStore.isActivated) {
            promise.resolve(stateStore.buildActivationStateMap())
            return
        }
        if (stateStore.role == ROLE_SECONDARY_POS) {
            // Secondary devices are checked by SecondaryActivationValidator on the executor, and
            // the promise gets whatever state the store holds after that.
            activationExecutor.execute {
                SecondaryActivationValidator.validate()
                resolve(promise, stateStore.buildActivationStateMap())
            }
            return
        }
        // Roles other than main or secondary are returned as stored, without validation.
        if (stateStore.role != ROLE_MAIN_BOXAPP_POS) {
            promise.resolve(stateStore.buildActivationStateMap())
            return
        }

        val token = stateStore.enterpriseToken
        // A main device with no token cannot be checked against the enterprise service, so its
        // activation is cleared at once.
        if (token.isNullOrBlank()) {
            promise.resolve(clearActivationAndStopMqtt())
            return
        }
        val deviceId = stateStore.getOrCreateDeviceId()
        activationExecutor.execute {
            try {
                val response = enterpriseRepository.getDevices(token)
                // A device missing from the enterprise list, or one whose status the mapper
                // reports as inactive, loses its local activation.
                val device = response.findDevice(deviceId)
                if (device == null) {
                    resolve(promise, clearActivationAndStopMqtt())
                    return@execute
                }
                if (ActivationDeviceStateMapper.isInactive(device.status)) {
                    resolve(promise, clearActivationAndStopMqtt())
                    return@execute
                }

                // Refreshes the license end date, grace days and response stamp before the
                // snapshot update, so the stored license window follows the latest enterprise
                // answer.
                stateStore.updateLicenseWindow(
                    device.endDate,
                    device.graceDays,
                    response.stamp
                )

                try {
                    enterpriseRepository.heartbeat(token, deviceId)
                } catch (_: Exception) {
                    // Heartbeat failures are ignored.
                }

                // Writes the device snapshot only, with the same mapping as activation, and
                // returns the updated state map.
                val state = stateStore.updateDeviceSnapshot(
                    ActivationDeviceStateMapper.toValues(
                        device,
                        ROLE_MAIN_BOXAPP_POS,
                        token,
                        null,
                        9999,
                        deviceId
                    )
                )
                resolve(promise, state)
            } catch (e: Exception) {
                // Only errors whose text suggests the device is gone clear activation. Other
                // failures, such as a network timeout, return the stored state unchanged.
                if (shouldClearActivationForError(e)) {
                    resolve(promise, clearActivationAndStopMqtt())
                } else {
                    resolve(promise, stateStore.buildActivationStateMap())
                }
            }
        }
    }

    /**
     * Stops the BoxApp runtime and the secondary runtime before wiping stored activation, then
     * returns the cleared state map that callers resolve with.
     */
    private fun clearActivationAndStopMqtt(): WritableMap {
        val app = MyApp.getInstance()
        app.stopBoxAppRuntime()
        app.clearSecondaryRuntime()
        return stateStore.clearActivation()
    }

    private fun emitActivationStateChanged() {
        // Skipped silently when mqttEventModule is null, so no event reaches JavaScript in that
        // case.
        MyApp.mqttEventModule?.emitActivationStateChanged(stateStore.buildActivationStateMap())
    }

    @ReactMethod
    fun discoverBoxApp(promise: Promise) {
        // Verification runs on the activation executor so HTTP never blocks the NSD callback.
        val mainHandler = Handler(Looper.getMainLooper())
        // Whichever path settles the promise first sets this flag: a verified service, the
        // timeout, or a start-up failure. It ensures the promise is settled exactly once.
        val completed = AtomicBoolean(false)
        // A mutable holder that lets the timeout, the callback and the error path share the
        // client, which is assigned only after construction.
        val mdnsClient = Ref.ObjectRef<MDNSClient?>()
        // After DISCOVERY_TIMEOUT_MS the promise resolves with found=false, a null host, port 9999
        // and a null service name, unless a verified host won first.
        val timeoutRunnable = Runnable {
            completeDiscovery(
                completed,
                promise,
                mdnsClient,
                buildDiscoveryMap(false, null, 9999, null)
            )
        }

        // The NSD client is created and started on the UI queue thread, and the timeout is posted
        // to the main looper.
        reactContext.runOnUiQueueThread {
            try {
                mdnsClient.element = MDNSClient(
                    reactContext.applicationContext,
                    object : MDNSClient.NsdCallback {
                        override fun onServiceResolved(ip: String, port: Int) {
                            if (ip.isBlank()) return
                            val normalizedPort = if (port > 0) port else 9999
                            // Each resolved service is checked on the executor. If several appear,
                            // each is verified, but only the first to win the compareAndSet is
                            // saved and returned.
                            activationExecutor.execute {
                                try {
                                    requireActivatedMainBoxApp(ip, normalizedPort)
                                    // Verification runs before this check, so a later host can
                                    // pass verification and still be dropped here.
                                    if (!completed.compareAndSet(false, true)) return@execute
                                    MyApp.getInstance().setBoxAppIp(ip)
                                    stopDiscovery(mdnsClient)
                                    resolve(promise, buildDiscoveryMap(true, ip, normalizedPort))
                                } catch (_: Exception) {
                                    // BoxApps that fail verification are ignored.
                                }
                            }
                        }
                    }
                )
                mdnsClient.element?.startDiscovery()
                // The timeout is scheduled only after discovery starts. It is never removed, so
                // after a success it runs and finds the flag already set.
                mainHandler.postDelayed(timeoutRunnable, DISCOVERY_TIMEOUT_MS)
            } catch (e: Exception) {
                // If creating or starting the client throws, discovery stops and the promise is
                // rejected, unless another path has already settled it.
                if (completed.compareAndSet(false, true)) {
                    stopDiscovery(mdnsClient)
                    reject(
                        promise,
                        "ACTIVATION_BOXAPP_DISCOVERY_ERROR",
                        e.message ?: "BoxApp discovery failed",
                        e
                    )
                }
            }
        }
    }

    /**
     * Errors while stopping are swallowed so that settling the promise is never blocked by the
     * stop call.
     */
    private fun stopDiscovery(client: Ref.ObjectRef<MDNSClient?>) {
        try {
            client.element?.stopDiscovery()
        } catch (_: Exception) {
        }
    }

    private fun completeDiscovery(
        completed: AtomicBoolean,
        promise: Promise,
        mdnsClient: Ref.ObjectRef<MDNSClient?>,
        result: WritableMap
    ) {
        // compareAndSet makes the timeout a no-op once a verified host or an error has already
        // settled the promise.
        if (!completed.compareAndSet(false, true)) return
        stopDiscovery(mdnsClient)
        resolve(promise, result)
    }

    @ReactMethod
    fun getInitialSyncStatus(promise: Promise) {
        // Runs on the executor. While a sync job is running, this status read waits in the queue
        // until that job ends.
        activationExecutor.execute {
            try {
                val deviceId = stateStore.getOrCreateDeviceId()
                val status = initialSyncCoordinator.getStatus(deviceId)
                // Reconcile persisted completion state on every status read.
                if (status.isSuccessful && stateStore.role == ROLE_MAIN_BOXAPP_POS) {
                    // Only the main role is marked complete here; secondary completion goes
                    // through getSecondaryInitialSyncStatus.
                    stateStore.markInitialSyncComplete()
                }
                resolve(promise, initialSyncToWritableMap(status))
            } catch (e: Exception) {
                reject(
                    promise,
                    "INITIAL_SYNC_STATUS_ERROR",
                    e.message ?: "Failed to read sync status",
                    e
                )
            }
        }
    }

    @ReactMethod
    fun startInitialSync(promise: Promise) {
        // The checks run in this order: registered as main, then token present, then no sync
        // already running.
        if (!stateStore.isRegistered || stateStore.role != ROLE_MAIN_BOXAPP_POS) {
            reject(
                promise,
                "INITIAL_SYNC_NOT_REGISTERED",
                "Main BoxApp registration is required",
                null
            )
            return
        }
        val token = stateStore.enterpriseToken
        if (token.isNullOrBlank()) {
            reject(promise, "INITIAL_SYNC_TOKEN_MISSING", "Enterprise token is missing", null)
            return
        }
        val deviceId = stateStore.getOrCreateDeviceId()

        // On a second call, the status read is queued behind the running job on the single-thread
        // executor, so it resolves once that job finishes.
        if (!initialSyncRunning.compareAndSet(false, true)) {
            // A sync is already running; return its current status instead of starting another.
            getInitialSyncStatus(promise)
            return
        }

        activationExecutor.execute {
            try {
                // runOrResume picks up an existing run for this device where possible. Each
                // progress snapshot is pushed to JavaScript as an event while the job runs.
                val snapshot = initialSyncCoordinator.runOrResume(
                    token,
                    deviceId
                ) { progress ->
                    MyApp.mqttEventModule?.emitInitialSyncProgress(
                        initialSyncToWritableMap(progress)
                    )
                }
                // Completion is stored only on success. A finished but unsuccessful snapshot still
                // resolves rather than rejects.
                if (snapshot.isSuccessful) {
                    stateStore.markInitialSyncComplete()
                }
                resolve(promise, initialSyncToWritableMap(snapshot))
            } catch (e: Exception) {
                reject(
                    promise,
                    "INITIAL_SYNC_ERROR",
                    e.message ?: "Initial synchronization failed",
                    e
                )
            } finally {
                // Cleared in finally, so a failed or thrown sync never leaves the guard stuck and
                // a retry can start.
                initialSyncRunning.set(false)
            }
        }
    }

    @ReactMethod
    fun completeMainActivation(promise: Promise) {
        try {
            // Runs on the calling thread. Any exception from markActivationComplete is reported as
            // ACTIVATION_INITIAL_SYNC_INCOMPLETE with its own message.
            val state = stateStore.markActivationComplete()
            emitActivationStateChanged()
            promise.resolve(state)
        } catch (e: Exception) {
            SupportErrors.reject(
                promise,
                "ACTIVATION_INITIAL_SYNC_INCOMPLETE",
                e.message ?: "Initial synchronization is incomplete",
                e
            )
        }
    }

    @ReactMethod
    fun getSecondaryInitialSyncStatus(promise: Promise) {
        activationExecutor.execute {
            try {
                val status = secondaryInitialSyncCoordinator.getStatus(
                    stateStore.getOrCreateDeviceId()
                )
                // On success for a secondary device, completion is recorded and menu selection is
                // reconciled in the background. The string tags which path triggered it.
                if (status.isSuccessful && stateStore.role == ROLE_SECONDARY_POS) {
                    stateStore.markInitialSyncComplete()
                    MenuSelectionRuntime.reconcileAsync(
                        reactContext.applicationContext,
                        "secondary-initial-sync-status"
                    )
                }
                resolve(promise, initialSyncToWritableMap(status))
            } catch (e: Exception) {
                reject(
                    promise,
                    "SECONDARY_INITIAL_SYNC_STATUS_ERROR",
                    e.message ?: "Failed to read secondary sync status",
                    e
                )
            }
        }
    }

    @ReactMethod
    fun startSecondaryInitialSync(promise: Promise) {
        // The checks run in this order: secondary registration, stored host, then stored sync run
        // ID. All three are written by activateSecondaryDevice.
        if (!stateStore.isRegistered || stateStore.role != ROLE_SECONDARY_POS) {
            reject(
                promise,
                "SECONDARY_INITIAL_SYNC_NOT_REGISTERED",
                "Secondary registration is required",
                null
            )
            return
        }
        val hostIp = stateStore.boxAppIp
        if (hostIp.isNullOrBlank()) {
            reject(promise, "SECONDARY_INITIAL_SYNC_HOST_MISSING", "BoxApp host is missing", null)
            return
        }
        val deviceId = stateStore.getOrCreateDeviceId()
        val runId = stateStore.secondarySyncRunId
        if (runId.isNullOrBlank()) {
            reject(promise, "SECONDARY_INITIAL_SYNC_ID_MISSING", "Secondary sync run ID is missing", null)
            return
        }
        val hostPort = stateStore.boxAppPort

        // Same guard as the main sync. A concurrent call gets the secondary status once the
        // running job on the executor ends.
        if (!secondaryInitialSyncRunning.compareAndSet(false, true)) {
            getSecondaryInitialSyncStatus(promise)
            return
        }
        activationExecutor.execute {
            try {
                // Resumes or starts the run identified by the stored run ID against the stored
                // host and port.
                val snapshot = secondaryInitialSyncCoordinator.runOrResume(
                    hostIp,
                    hostPort,
                    deviceId,
                    runId
                ) { progress ->
                    MyApp.mqttEventModule?.emitSecondaryInitialSyncProgress(
                        initialSyncToWritableMap(progress)
                    )
                }
                if (snapshot.isSuccessful) {
                    stateStore.markInitialSyncComplete()
                    // Menu selection is reconciled only after a successful secondary sync, tagged
                    // differently from the status-read path.
                    MenuSelectionRuntime.reconcileAsync(
                        reactContext.applicationContext,
                        "secondary-initial-sync-complete"
                    )
                }
                resolve(promise, initialSyncToWritableMap(snapshot))
            } catch (e: Exception) {
                reject(
                    promise,
                    "SECONDARY_INITIAL_SYNC_ERROR",
                    e.message ?: "Secondary initial synchronization failed",
                    e
                )
            } finally {
                secondaryInitialSyncRunning.set(false)
            }
        }
    }

    @ReactMethod
    fun completeSecondaryActivation(promise: Promise) {
        // Only the secondary role may finish here; main devices use completeMainActivation.
        if (stateStore.role != ROLE_SECONDARY_POS) {
            reject(
                promise,
                "SECONDARY_ACTIVATION_ROLE_ERROR",
                "Secondary registration is required",
                null
            )
            return
        }
        try {
            val state = stateStore.markActivationComplete()
            // The runtime is reconfigured from the stored host and port only after completion is
            // marked. If marking throws, the runtime is left as it was.
            MyApp.getInstance().configureSecondaryRuntime(
                stateStore.boxAppIp,
                stateStore.boxAppPort
            )
            emitActivationStateChanged()
            promise.resolve(state)
        } catch (e: Exception) {
            SupportErrors.reject(
                promise,
                "SECONDARY_INITIAL_SYNC_INCOMPLETE",
                e.message ?: "Secondary initial synchronization is incomplete",
                e
            )
        }
    }

    /**
     * Builds the map that JavaScript receives from discovery. When a host is known, it appears
     * under both "hostIp" and "ip". With no host, only "hostIp" is set to null and "ip" is absent.
     * The service name defaults to BOXAPP_SERVICE_NAME, and a non-positive port becomes 9999.
     */
    private fun buildDiscoveryMap(
        found: Boolean,
        hostIp: String?,
        port: Int,
        serviceName: String? = BOXAPP_SERVICE_NAME
    ): WritableMap {
        val map = Arguments.createMap()
        map.putBoolean("found", found)
        if (!hostIp.isNullOrBlank()) {
            map.putString("hostIp", hostIp)
            map.putString("ip", hostIp)
        } else {
            map.putNull("hostIp")
        }
        map.putInt("port", if (port > 0) port else 9999)
        if (!serviceName.isNullOrBlank()) {
            map.putString("serviceName", serviceName)
        } else {
            map.putNull("serviceName")
        }
        return map
    }

    /**
     * Asks the host for its activation status, then runs two checks in order: activated main role
     * first, then protocol compatibility. The exception messages are what checkBoxApp matches on
     * to pick its error code.
     */
    private fun requireActivatedMainBoxApp(
        hostIp: String,
        port: Int
    ): LocalActivationStatusResponse {
        val status = localRepository.checkActivationStatus(hostIp, port)
        if (!status.isActivatedMainBoxApp()) {
            throw IllegalStateException("BoxApp is not an activated main device")
        }
        if (!LocalProtocol.isCompatible(status.protocolVersion)) {
            throw IllegalStateException(
                "PROTOCOL_INCOMPATIBLE: main protocol ${status.protocolVersion}, " +
                    "secondary protocol 1"
            )
        }
        return status
    }

    /**
     * Registers this device with the enterprise service and returns the device with its token. A
     * missing device or token is an error. Only an ApiException carrying DEVICE_ALREADY_BOUND_CODE
     * switches to recovery; other API codes and other exceptions propagate to activateMainDevice's
     * rejection.
     */
    private fun registerOrRecoverMainDevice(
        request: RegisterDeviceRequest,
        storeCode: String,
        deviceId: String
    ): MainRegistration {
        return try {
            val response = enterpriseRepository.registerDevice(request)
            val device = response.device()
                ?: throw IllegalStateException("Enterprise response missing device")
            val token = response.token()
                ?: throw IllegalStateException("Enterprise response missing token")
            MainRegistration(device, token)
        } catch (e: ApiException) {
            if (e.apiCode != DEVICE_ALREADY_BOUND_CODE) throw e
            // The device is already bound: log in with the same device ID to
            // recover its token and device record.
            val token = enterpriseRepository.loginBoxApp(
                LoginBoxAppRequest(deviceId, storeCode)
            ).token?.takeIf { it.isNotBlank() }
                ?: throw IllegalStateException("BoxApp login response missing token")
            // The recovered token is used to list the store's devices, and this device is looked
            // up by its ID to rebuild the record.
            val device = enterpriseRepository.getDevices(token).findDevice(deviceId)
                ?: throw IllegalStateException(
                    "Registered BoxApp device was not returned by Enterprise"
                )
            MainRegistration(device, token)
        }
    }

    /**
     * Converts a sync snapshot into a map for JavaScript, keeping task order. Blank strings become
     * null, and a null recordCount is sent as null rather than 0.
     */
    private fun initialSyncToWritableMap(snapshot: InitialSyncSnapshot): WritableMap {
        val map = Arguments.createMap()
        putNullableString(map, "runId", snapshot.runId)
        putNullableString(map, "status", snapshot.status)
        map.putInt("completedTasks", snapshot.completedTasks)
        map.putInt("totalTasks", snapshot.totalTasks)
        putNullableString(map, "errorMessage", snapshot.errorMessage)

        val tasks: WritableArray = Arguments.createArray()
        for (task in snapshot.tasks) {
            val taskMap = Arguments.createMap()
            putNullableString(taskMap, "taskKey", task.taskKey)
            putNullableString(taskMap, "status", task.status)
            taskMap.putInt("attemptCount", task.attemptCount)
            putNullableString(taskMap, "startedAt", task.startedAt)
            putNullableString(taskMap, "completedAt", task.completedAt)
            putNullableString(taskMap, "sourceStamp", task.sourceStamp)
            if (task.recordCount == null) {
                taskMap.putNull("recordCount")
            } else {
                taskMap.putInt("recordCount", task.recordCount)
            }
            putNullableString(taskMap, "errorMessage", task.errorMessage)
            tasks.pushMap(taskMap)
        }
        map.putArray("tasks", tasks)
        return map
    }

    /**
     * Decides from the lowercased message text alone. Any terminal marker is enough: "Token
     * revoked" returns true. Missing markers count only when the message also mentions a device,
     * so "Device not found" returns true while "Store missing" returns false. A null message
     * always returns false.
     */
    private fun shouldClearActivationForError(error: Exception): Boolean {
        val message = error.message?.lowercase(Locale.US) ?: return false
        val terminalMarkers = listOf(
            "unbound",
            "deactivated",
            "revoked",
            "disabled",
            "inactive",
            "deleted",
            "blocked"
        )
        if (terminalMarkers.any(message::contains)) return true

        val mentionsDevice = message.contains("device")
        val missingMarkers = listOf(
            "not found",
            "not exist",
            "not registered",
            "not bound",
            "not bind",
            "missing"
        )
        return mentionsDevice && missingMarkers.any(message::contains)
    }

    /**
     * Fills gaps with defaults: code 200, activated false unless it is exactly true, boxAppEnabled
     * 0 and port 9999. A null protocolVersion is sent as null.
     */
    private fun activationStatusToWritableMap(
        status: LocalActivationStatusResponse
    ): WritableMap {
        val map = Arguments.createMap()
        map.putInt("code", status.code ?: 200)
        putNullableString(map, "msg", status.msg)
        map.putBoolean("activated", status.activated == true)
        putNullableString(map, "role", status.role)
        map.putInt("boxAppEnabled", status.boxAppEnabled ?: 0)
        putNullableString(map, "storeCode", status.storeCode)
        putNullableString(map, "boxAppIp", status.boxAppIp)
        map.putInt("boxAppPort", status.boxAppPort ?: 9999)
        putNullableString(map, "licenseStatus", status.licenseStatus)
        putNullableString(map, "storeName", status.storeName)
        putNullableString(map, "deviceName", status.deviceName)
        putNullableString(map, "appVersion", status.appVersion)
        if (status.protocolVersion == null) {
            map.putNull("protocolVersion")
        } else {
            map.putInt("protocolVersion", status.protocolVersion)
        }
        return map
    }

    private fun putNullableString(map: WritableMap, key: String, value: String?) {
        // Blank strings are sent as null, so JavaScript never receives "" for these fields.
        if (value.isNullOrBlank()) {
            map.putNull(key)
        } else {
            map.putString(key, value)
        }
    }

    private fun resolve(promise: Promise, value: Any?) {
        // Promises settled from executor threads are posted to the UI queue thread, so settlement
        // happens on that thread whichever thread called this.
        reactContext.runOnUiQueueThread { promise.resolve(value) }
    }

    /**
     * Posts to the UI queue thread and picks the SupportErrors overload by whether a cause is
     * present.
     */
    private fun reject(promise: Promise, code: String, message: String, throwable: Throwable?) {
        reactContext.runOnUiQueueThread {
            if (throwable == null) {
                SupportErrors.reject(promise, code, message)
            } else {
                SupportErrors.reject(promise, code, message, throwable)
            }
        }
    }

    /**
     * Carries the device and token together from either the register path or the recovery path.
     */
    private data class MainRegistration(
        val device: DeviceDto,
        val token: String
    )

}
