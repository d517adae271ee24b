/*
 * Logs each native failure, then rejects the promise, reporting StaffAuthorizationException causes
 * under a generic authorization code instead of the caller's code.
 */
package com.mirafen.pos.bridge

import com.facebook.react.bridge.Promise
import com.mirafen.pos.auth.StaffAuthorizationException
import com.mirafen.pos.diagnostics.DiagnosticLog

object SupportErrors {
    fun reject(
        promise: Promise,
        code: String,
        message: String?,
        failure: Throwable? = null
    ) {
        DiagnosticLog.event("NATIVE_OPERATION_FAILED", "NATIVE_BRIDGE", code, failure)
        val safeCode = if (failure is StaffAuthorizationException) {
            "NATIVE_AUTHORIZATION_FAILED"
        } else code
        // The two-argument reject is used when there is no throwable to attach.
        if (failure == null) promise.reject(safeCode, message)
        else promise.reject(safeCode, message, failure)
    }
}
