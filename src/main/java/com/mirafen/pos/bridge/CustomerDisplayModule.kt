/*
 * Keeps a React-rendered customer screen on the first presentation-category display in step with
 * settings and tickets JSON sent from JavaScript. configureCustomerDisplay stores the latest JSON
 * and the enabled flag. Display add, change and remove callbacks and host resume all rerun
 * showOrUpdatePresentation on the UI queue thread, which updates the current presentation in
 * place, replaces it when the target display differs, or dismisses it. lastError and the
 * presentation reference feed statusJson, which is both the promise result and, through
 * emitStatus, the payload of the connection event, sent only while JavaScript has listeners.
 * invalidate undoes the registrations made in init.
 */
package com.mirafen.pos.bridge

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.mirafen.pos.diagnostics.DiagnosticLog
import org.json.JSONObject

@Suppress("DEPRECATION")
class CustomerDisplayModule(
    private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext),
    DisplayManager.DisplayListener,
    LifecycleEventListener {

    private val displayManager = reactContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    private var presentation: CustomerDisplayPresentation? = null
    /**
     * These hold the last values from JavaScript so display and resume events can rebuild the
     * presentation without a new call; null input resets them to an empty object or array.
     */
    private var settingsJson: String = "{}"
    private var ticketsJson: String = "[]"
    /**
     * While false, every refresh dismisses the presentation even if a display is attached.
     */
    private var enabled: Boolean = false
    private var lastError: String? = null
    /**
     * Counts JS subscriptions to CONNECTION_EVENT so emitStatus can skip its work when nobody
     * listens.
     */
    private var listenerCount: Int = 0

    init {
        reactContext.addLifecycleEventListener(this)
        // A null handler delivers display callbacks on the looper of the thread that constructs
        // the module; each callback then moves to the UI queue thread.
        displayManager.registerDisplayListener(this, null)
    }

    override fun getName(): String = MODULE_NAME

    @ReactMethod
    fun configureCustomerDisplay(
        nextSettingsJson: String?,
        nextTicketsJson: String?,
        nextEnabled: Boolean,
        promise: Promise,
    ) {
        // The fields are written on the calling bridge thread, then read on the UI queue thread
        // inside the posted block.
        settingsJson = nextSettingsJson ?: "{}"
        ticketsJson = nextTicketsJson ?: "[]"
        enabled = nextEnabled

        reactContext.runOnUiQueueThread {
            try {
                showOrUpdatePresentation()
                // Success resolves with the status but emits no event; only the failure path below
                // also emits.
                promise.resolve(statusJson())
            } catch (error: Exception) {
                lastError = error.message ?: "Unable to update the customer display"
                SupportErrors.reject(promise, "CUSTOMER_DISPLAY_UPDATE_FAILED", lastError, error)
                emitStatus()
            }
        }
    }

    @ReactMethod
    fun addListener(eventName: String) {
        // Subscriptions to other event names are not counted.
        if (eventName == CONNECTION_EVENT) {
            listenerCount += 1
        }
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // removeListeners gets no event name, so it subtracts from this one counter, clamped at
        // zero: with 1 listener, removeListeners(3) leaves 0.
        listenerCount = (listenerCount - count).coerceAtLeast(0)
    }

    override fun onDisplayAdded(displayId: Int) = refreshFromDisplayEvent()

    override fun onDisplayChanged(displayId: Int) = refreshFromDisplayEvent()

    override fun onDisplayRemoved(displayId: Int) = refreshFromDisplayEvent()

    private fun refreshFromDisplayEvent() {
        reactContext.runOnUiQueueThread {
            showOrUpdatePresentation()
            emitStatus()
        }
    }

    /**
     * Only the first display in the presentation category is used; with none attached the result
     * is null and the presentation is dismissed.
     */
    private fun presentationDisplay(): Display? =
        displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).firstOrNull()

    private fun showOrUpdatePresentation() {
        // Cleared first so the status reports only the outcome of this attempt.
        lastError = null
        val target = presentationDisplay()
        if (!enabled || target == null) {
            dismissPresentation()
            return
        }

        val activePresentation = presentation
        // On the same display only the props are swapped, so the React tree stays mounted.
        if (activePresentation != null && activePresentation.display.displayId == target.displayId) {
            activePresentation.update(settingsJson, ticketsJson)
            return
        }

        dismissPresentation()
        // Without a current Activity nothing is shown and presentation stays null; a later display
        // event or onHostResume tries again.
        val activity = reactContext.currentActivity ?: return
        val hostApplication = reactContext.applicationContext as ReactApplication
        val candidate = CustomerDisplayPresentation(
            outerContext = activity,
            display = target,
            reactInstanceManager = hostApplication.reactNativeHost.reactInstanceManager,
            initialSettingsJson = settingsJson,
            initialTicketsJson = ticketsJson,
        )
        // The identity check stops a replaced presentation's dismissal from clearing or reporting
        // the newer one. dismissPresentation nulls the field first, so its own dismissals emit
        // nothing here.
        candidate.setOnDismissListener {
            candidate.releaseReactRoot()
            if (presentation === candidate) {
                presentation = null
                emitStatus()
            }
        }
        try {
            candidate.show()
            presentation = candidate
        } catch (error: Exception) {
            // After a failed show the React root is unmounted and presentation stays null, so the
            // status reports active false along with the error.
            candidate.releaseReactRoot()
            DiagnosticLog.event("CUSTOMER_DISPLAY_FAILED", "DISPLAY", "show", error)
            lastError = error.message ?: "Android rejected the presentation display"
        }
    }

    private fun dismissPresentation() {
        val current = presentation ?: return
        // Cleared before dismiss so the dismiss listener sees a different reference; the
        // listener's second releaseReactRoot does nothing because rootView is already null.
        presentation = null
        current.releaseReactRoot()
        if (current.isShowing) {
            current.dismiss()
        }
    }

    private fun statusJson(): String {
        val target = presentationDisplay()
        return JSONObject()
            .put("supported", true)
            .put("available", target != null)
            .put("active", presentation?.isShowing == true)
            .put("displayName", target?.name ?: JSONObject.NULL)
            .put("error", lastError ?: JSONObject.NULL)
            .toString()
    }

    private fun emitStatus() {
        // Skips when no JS listener is counted or no React instance is active to receive the
        // event.
        if (listenerCount == 0 || !reactContext.hasActiveReactInstance()) {
            return
        }

        // Builds the event from statusJson so the event and the promise result share one shape;
        // JSON nulls become explicit nulls in the map.
        val status = JSONObject(statusJson())
        val event = Arguments.createMap().apply {
            putBoolean("supported", status.optBoolean("supported", true))
            putBoolean("available", status.optBoolean("available", false))
            putBoolean("active", status.optBoolean("active", false))
            if (status.isNull("displayName")) putNull("displayName")
            else putString("displayName", status.optString("displayName"))
            if (status.isNull("error")) putNull("error")
            else putString("error", status.optString("error"))
        }
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(CONNECTION_EVENT, event)
    }

    override fun onHostResume() {
        reactContext.runOnUiQueueThread {
            showOrUpdatePresentation()
            emitStatus()
        }
    }

    /**
     * Pausing leaves the customer screen up.
     */
    override fun onHostPause() = Unit

    /**
     * The presentation was built on the host Activity, so it is taken down here; a later
     * onHostResume creates a new one.
     */
    override fun onHostDestroy() {
        dismissPresentation()
    }

    override fun invalidate() {
        // Dismisses first, then drops the display and lifecycle registrations made in init, before
        // the base cleanup.
        dismissPresentation()
        displayManager.unregisterDisplayListener(this)
        reactContext.removeLifecycleEventListener(this)
        super.invalidate()
    }

    companion object {
        const val MODULE_NAME = "CustomerDisplay"
        const val CONNECTION_EVENT = "customerDisplayConnectionChanged"
    }
}
