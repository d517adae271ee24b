/*
 * Exposes diagnostics and audit-log actions to JavaScript. Three synchronous methods pass
 * JavaScript, API and pricing failures straight to DiagnosticLog and return on the JS thread. Each
 * asynchronous method starts its own thread and calls NativeActionGrants.require before any other
 * work, then reads the log or writes a file under the cache's audit-exports folder. Both file
 * exports end in shareFile, which builds a FileProvider URI, opens a share chooser on the UI queue
 * thread and resolves the promise with the file name once the chooser starts. Exceptions become
 * promise rejections through SupportErrors, with a code for each action.
 */
package com.mirafen.pos.bridge

import android.content.Intent
import androidx.core.content.FileProvider
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.mirafen.pos.auth.NativeActionGrants
import com.mirafen.pos.diagnostics.DiagnosticLog
import java.io.File

class AuditLogExportModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = MODULE_NAME

    /**
     * Blocking synchronous call, so the JS caller gets DiagnosticLog's Boolean result directly
     * instead of a promise.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun recordJavascriptFailure(type: String, stack: String, fatal: Boolean): Boolean {
        return DiagnosticLog.javascript(type, stack, fatal)
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun recordApiFailure(method: String, path: String, status: Double, apiCode: Double): Boolean {
        DiagnosticLog.http(
            "BOXAPP_POS_API",
            method,
            path,
            status.toInt(),
            apiCode.takeIf { it >= 0 }?.toInt(),
            0L,
            null
        )
        return true
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun recordPricingMismatch(orderId: String, localTotal: Double, hostTotal: Double, fields: String) {
        DiagnosticLog.pricingMismatch(orderId, localTotal, hostTotal, fields)
    }

    @ReactMethod
    fun readDeviceDiagnostics(promise: Promise) {
        // The read runs on a new thread so the bridge thread is not held, and the promise is
        // settled from that thread.
        Thread {
            try {
                NativeActionGrants.require("readDeviceDiagnostics")
                val log = DiagnosticLog.read()
                // Caps the returned text at 100,000 characters. A 150,000-character log yields the
                // notice plus its last 100,000 characters, while a log of exactly 100,000 is
                // returned whole.
                val displayed = if (log.length > 100_000) {
                    "Showing the last 100,000 characters. Share the log for the complete record.\n\n" +
                        log.takeLast(100_000)
                } else {
                    log
                }
                promise.resolve(displayed)
            } catch (error: Exception) {
                SupportErrors.reject(promise, "DIAGNOSTICS_READ_FAILED", "Device support log could not be read", error)
            }
        }.start()
    }

    @ReactMethod
    fun shareDeviceDiagnostics(promise: Promise) {
        Thread {
            try {
                NativeActionGrants.require("shareDeviceDiagnostics")
                val directory = File(reactContext.cacheDir, "audit-exports")
                // check throws IllegalStateException when the folder is neither present nor
                // creatable, and the catch turns that into DIAGNOSTICS_EXPORT_FAILED.
                check(directory.isDirectory || directory.mkdirs()) { "Cannot create export directory" }
                // createTempFile adds a unique part to the name, so repeated exports do not
                // overwrite one another.
                val file = File.createTempFile("pos-support-", ".zip", directory)
                DiagnosticLog.exportArchive(file)
                shareFile(file, "application/zip", promise)
            } catch (error: Exception) {
                SupportErrors.reject(promise, "DIAGNOSTICS_EXPORT_FAILED", "Device support log could not be exported", error)
            }
        }.start()
    }

    @ReactMethod
    fun shareTextFile(requestedName: String?, content: String?, promise: Promise) {
        Thread {
            try {
                NativeActionGrants.require("shareTextFile", requestedName, content)
                // Any character other than a letter, digit, dot, underscore or hyphen becomes a
                // hyphen, which also removes path separators. Names not ending in .txt fall back
                // to the default: "shift report.txt" becomes "shift-report.txt", while "notes.csv"
                // and null both become "pos-audit-log.txt".
                val safeName = requestedName
                    ?.replace(Regex("[^A-Za-z0-9._-]"), "-")
                    ?.takeIf { it.endsWith(".txt", ignoreCase = true) }
                    ?: "pos-audit-log.txt"
                val directory = File(reactContext.cacheDir, "audit-exports")
                if (!directory.exists() && !directory.mkdirs()) {
                    throw IllegalStateException(
                        "Could not create the audit export directory"
                    )
                }
                // Names are reused here, so writeText replaces any earlier export that had the
                // same name.
                val file = File(directory, safeName)
                // Null content writes an empty file.
                file.writeText(content ?: "", Charsets.UTF_8)
                shareFile(file, "text/plain", promise)
            } catch (error: Exception) {
                SupportErrors.reject(promise, "AUDIT_LOG_EXPORT_FAILED", error.message, error)
            }
        }.start()
    }

    /**
     * Runs on the caller's worker thread up to the posted block, so an exception from
     * getUriForFile reaches the caller's catch.
     */
    private fun shareFile(file: File, mimeType: String, promise: Promise) {
        val uri = FileProvider.getUriForFile(
            reactContext,
            "${reactContext.packageName}.fileprovider",
            file
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Android POS Monitoring Log")
            // Lets the app picked in the chooser read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooserIntent = Intent.createChooser(intent, "Share POS log").apply {
            // Needed because the chooser is started from the application context rather than from
            // an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        reactContext.runOnUiQueueThread {
            try {
                reactContext.startActivity(chooserIntent)
                // Resolves with the bare file name once the chooser opens, not after the user
                // picks a target.
                promise.resolve(file.name)
            } catch (error: Exception) {
                SupportErrors.reject(promise, "AUDIT_LOG_SHARE_FAILED", error.message, error)
            }
        }
    }

    companion object {
        const val MODULE_NAME = "AuditLogExport"
    }
}
