/*
 * Lets JavaScript install a grant token for a named action. It resolves true on success and turns
 * any exception into a PERMISSION_REQUIRED rejection with a generic message, so the exception's
 * details never reach JavaScript.
 */
package com.mirafen.pos.bridge

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.mirafen.pos.auth.NativeActionGrants

class NativePermissionsModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    override fun getName(): String = "NativePermissions"

    @ReactMethod
    fun installGrant(action: String, token: String, promise: Promise) {
        try {
            NativeActionGrants.install(action, token)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("PERMISSION_REQUIRED", "Authorization is required")
        }
    }
}
