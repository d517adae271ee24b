/*
 * Gives React Native one read of the synchronized POS settings as a JSON string. Each request runs
 * on a private background thread. A single database transaction reads the settings, payment
 * methods, discount templates, logical printers and the "pos_settings" sync state, so all parts
 * come from one consistent view. The result is rejected through SupportErrors when settings are
 * absent or the read throws.
 */
package com.mirafen.pos.bridge

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.gson.GsonBuilder
import com.mirafen.pos.BoxApp.BoxAppDatabase
import java.util.concurrent.Executors

class RuntimeSettingsModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {

    /**
     * One worker thread runs requests one at a time, in the order they arrive, and keeps database
     * work off the JS thread.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * serializeNulls keeps keys such as version and stamp in the JSON as null when no sync state
     * row exists.
     */
    private val gson = GsonBuilder().serializeNulls().create()

    override fun getName(): String = MODULE_NAME

    override fun invalidate() {
        executor.shutdownNow()
        super.invalidate()
    }

    @ReactMethod
    fun getRuntimeSettingsJson(promise: Promise) {
        executor.execute {
            try {
                val database = BoxAppDatabase.getInstance(reactContext.applicationContext)
                // Reading everything inside one transaction keeps a sync that writes between the
                // reads from mixing old and new rows.
                val snapshot = database.runInTransaction<RuntimeSettingsSnapshot> {
                    val state = database.syncStateDao().getModuleState("pos_settings")
                    RuntimeSettingsSnapshot(
                        settings = database.syncDataDao().getPosSettings(),
                        paymentMethods = database.syncDataDao().getPaymentMethods(),
                        discountTemplates = database.syncDataDao().getDiscountTemplates(),
                        logicalPrinters = database.syncDataDao().getLogicalPrinters(),
                        version = state?.version,
                        stamp = state?.stamp
                    )
                }
                // Null settings means nothing has been synchronized yet, so the caller gets a
                // rejection instead of a snapshot whose lists may be empty.
                if (snapshot.settings == null) {
                    SupportErrors.reject(
                        promise,
                        "RUNTIME_SETTINGS_UNAVAILABLE",
                        "POS settings are not synchronized"
                    )
                    // Leaves the lambda so resolve is not also called on an already rejected
                    // promise.
                    return@execute
                }
                promise.resolve(gson.toJson(snapshot))
            } catch (exception: Exception) {
                SupportErrors.reject(
                    promise,
                    "RUNTIME_SETTINGS_READ_FAILED",
                    exception.message ?: "Unable to read runtime settings",
                    exception
                )
            }
        }
    }

    /**
     * Gson names the JSON keys after these property names, so renaming a property changes what
     * JavaScript receives.
     */
    private data class RuntimeSettingsSnapshot(
        val settings: Any?,
        val paymentMethods: List<*>,
        val discountTemplates: List<*>,
        val logicalPrinters: List<*>,
        val version: Long?,
        val stamp: String?
    )

    companion object {
        const val MODULE_NAME = "RuntimeSettings"
    }
}
