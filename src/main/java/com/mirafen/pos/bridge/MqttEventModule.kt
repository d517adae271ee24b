/*
 * Pushes native events to JavaScript through RCTDeviceEventEmitter: diagnostic upload lines, data
 * updates, MQTT messages, activation state, sync progress and menu selection changes. On
 * construction the module registers itself as the DiagnosticLog upload listener. invalidate
 * removes that listener and clears MyApp.mqttEventModule. Each emit is posted to the UI thread and
 * dropped with a warning if the bridge is not active when it runs.
 */
package com.mirafen.pos.bridge

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.mirafen.pos.MyApp
import com.mirafen.pos.diagnostics.DiagnosticLog

/**
 * Forwards native events into React Native.
 */
class MqttEventModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * The number of JavaScript subscriptions reported through addListener and removeListeners.
     * Only the log lines use it, and emits go out whatever its value.
     */
    private var listenerCount = 0

    init {
        DiagnosticLog.setUploadListener { line ->
            emitToReactNative("posUploadDiagnostic", line)
        }
    }

    override fun invalidate() {
        DiagnosticLog.setUploadListener(null)
        MyApp.mqttEventModule = null
        super.invalidate()
    }

    override fun getName(): String = "MqttEvents"

    fun emitDataUpdated() {
        // A null payload sends the event with no data.
        emitToReactNative("posDataUpdated", null)
    }

    fun emitEnterpriseMqttMessage(event: String, topic: String, payload: String) {
        val map = Arguments.createMap().apply {
            putString("event", event)
            putString("topic", topic)
            putString("payload", payload)
        }
        emitToReactNative("enterpriseMqttMessage", map)
    }

    /** Push activation state changes to React Native. */
    fun emitActivationStateChanged(state: WritableMap) {
        emitToReactNative("activationStateChanged", state)
    }

    fun emitInitialSyncProgress(progress: WritableMap) {
        emitToReactNative("initialSyncProgress", progress)
    }

    fun emitSecondaryInitialSyncProgress(progress: WritableMap) {
        emitToReactNative("secondaryInitialSyncProgress", progress)
    }

    fun emitMenuSelectionChanged(selection: WritableMap) {
        emitToReactNative("menuSelectionChanged", selection)
    }

    private fun emitToReactNative(eventName: String, payload: Any?) {
        UiThreadUtil.runOnUiThread {
            // The check runs on the UI thread when the posted task runs, so an event queued before
            // the bridge tears down is skipped rather than emitted.
            if (!reactApplicationContext.hasActiveCatalystInstance()) {
                Log.w(TAG, "Skipped $eventName; React Native bridge is not active")
                return@runOnUiThread
            }

            Log.i(TAG, "Emitting $eventName to React Native; listeners=$listenerCount")
            reactApplicationContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName, payload)
        }
    }

    @ReactMethod
    @Synchronized
    fun addListener(eventName: String) {
        listenerCount += 1
        Log.i(TAG, "Listener added for $eventName; listeners=$listenerCount")
    }

    @ReactMethod
    @Synchronized
    fun removeListeners(count: Int) {
        // The count is clamped at zero. For example, with 2 listeners, removing 5 leaves 0, not
        // -3.
        listenerCount = maxOf(0, listenerCount - count)
        Log.i(TAG, "Removed $count listener(s); listeners=$listenerCount")
    }

    private companion object {
        const val TAG = "MqttEvents"
    }
}
