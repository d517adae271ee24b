/*
 * Exposes to React Native the native actions behind printer setup: reading and saving physical
 * printer configurations, assigning them to logical printers and POS devices, sending test and
 * drawer bytes over raw TCP, and inspecting or managing the queue of pending physical print work.
 * Most actions pass their name and arguments to NativeActionGrants.require and run on one
 * single-thread executor, so they execute one at a time in call order and settle their Promise
 * from that thread. Printer records go through PrinterSetupStore and queue rows through the
 * BoxAppDatabase order DAO. Assignment state is computed on the main POS or forwarded to it over
 * HTTP, then cached locally.
 */
package com.mirafen.pos.bridge

import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.mirafen.pos.BoxApp.BoxAppDatabase
import com.mirafen.pos.MyApp
import com.mirafen.pos.auth.NativeActionGrants
import com.mirafen.pos.auth.StaffAuthorizationException
import com.mirafen.pos.diagnostics.DiagnosticLog
import com.mirafen.pos.order.work.OrderWorkIntentCoordinator
import com.mirafen.pos.printer.AndroidPrinterEscPos
import com.mirafen.pos.printer.FoodcourtPrintRenderer
import com.mirafen.pos.printer.PrintSnapshot
import com.mirafen.pos.printer.PrinterAssignmentService
import com.mirafen.pos.printer.PrinterConfiguration
import com.mirafen.pos.printer.PrinterNetworkWriter
import com.mirafen.pos.printer.PrinterProfiles
import com.mirafen.pos.printer.PrinterSetupPolicy
import com.mirafen.pos.printer.PrinterSetupStore
import com.mirafen.pos.printer.stallGuardedOutput
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.ConcurrentModificationException
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Every failure becomes a Promise rejection through SupportErrors.reject with a fixed code per
 * action, so JS callers can branch on the code and show the message.
 */
class PrinterSetupModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Single worker thread: read-modify-write sequences such as getAll followed by upsert in
     * savePrinter cannot interleave with another action from this module.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Source of the physical printer records that the actions below read, update, disable and
     * remove.
     */
    private val store = PrinterSetupStore(reactContext.applicationContext)

    override fun getName(): String = MODULE_NAME

    @ReactMethod
    fun getPrinterSetupContext(promise: Promise) {
        // Resolves synchronously on the calling bridge thread. isMain tells the screen whether
        // this device is the main POS, which matters because savePrinter, removePrinter and
        // setPrinterDisabled refuse to run anywhere else.
        promise.resolve(Arguments.createMap().apply {
            putString("deviceId", ActivationStateStore(reactApplicationContext).getOrCreateDeviceId())
            putBoolean("isMain", MyApp.getInstance().isBoxApp)
        })
    }

    @ReactMethod
    fun getCachedPrinterAssignmentState(promise: Promise) {
        // Returns the last assignment state written by assignmentAction without contacting the
        // main POS, and resolves null when nothing has been cached yet. Reads on the calling
        // thread rather than the executor.
        promise.resolve(
            reactApplicationContext.getSharedPreferences("printer-assignment-cache", Context.MODE_PRIVATE)
                .getString("state", null)
                ?.let(JsonParser::parseString)
                ?.asJsonObject
                ?.let(::assignmentMap)
        )
    }

    @ReactMethod
    fun getPrinterAssignmentState(deviceId: String, promise: Promise) {
        // The device id travels as the only argument; assignmentAction checks it against this
        // device's own id.
        assignmentAction("getPrinterAssignmentState", arrayOf<Any?>(deviceId), promise)
    }

    @ReactMethod
    fun savePrinterAssignments(input: ReadableMap, promise: Promise) {
        // The whole input map is forwarded, and it must carry a deviceId naming this device.
        assignmentAction("savePrinterAssignments", arrayOf<Any?>(input.toHashMap()), promise)
    }

    /**
     * Shared path for both assignment actions: serialize the arguments, check the device id, run
     * the action locally on the main POS or post it to the main POS, then cache the resulting
     * state object and return it as a map. A 409 from the main POS rejects with
     * PRINTER_ASSIGNMENTS_CHANGED; every other failure rejects with PRINTER_ASSIGNMENT_FAILED.
     */
    private fun assignmentAction(action: String, args: Array<Any?>, promise: Promise) {
        executor.execute {
            runCatching {
                val app = MyApp.getInstance()
                // serializeNulls keeps null-valued entries of the input map in the JSON, so
                // PrinterAssignmentService or the main POS receives the same keys the screen sent.
                val argArray = GsonBuilder().serializeNulls().create().toJsonTree(args).asJsonArray
                // For the read action the first argument is the device id string; for the save
                // action it is the map, whose deviceId field is read. A save without deviceId
                // throws here and the call rejects.
                val deviceId = if (action == "getPrinterAssignmentState") argArray[0].asString
                    else argArray[0].asJsonObject["deviceId"].asString
                // Both actions are limited to this device: a request naming any other device id
                // fails before any local or remote work.
                require(deviceId == ActivationStateStore(reactApplicationContext).getOrCreateDeviceId()) {
                    "Only this POS device's receipt printer can be selected."
                }
                val state = if (app.isBoxApp) {
                    // On the main POS the grant is checked locally, using the original
                    // unserialized arguments.
                    NativeActionGrants.require(action, *args)
                    PrinterAssignmentService(reactApplicationContext).execute(action, argArray)
                } else {
                    // Devices other than the main POS forward the action to the main POS.
                    val payload = com.google.gson.JsonObject().apply {
                        addProperty("action", action)
                        // On this path the local require is not called; the installed grant token
                        // for this action is sent instead so the main POS can authorize it.
                        addProperty("grant_token", NativeActionGrants.takeInstalled(action))
                        add("args", argArray)
                    }
                    // Each forwarded call builds a fresh client with a 10-second total call
                    // timeout, and use closes the response once the state has been extracted.
                    OkHttpClient.Builder().callTimeout(10, java.util.concurrent.TimeUnit.SECONDS).build()
                        .newCall(Request.Builder()
                            .url("${app.baseUrl.trimEnd('/')}/permissions/native/printer-assignments")
                            .post(payload.toString().toRequestBody("application/json".toMediaType()))
                            .build()).execute().use { response ->
                            when {
                                // 403 maps to StaffAuthorizationException and 409 to
                                // ConcurrentModificationException; the latter is the only failure
                                // the rejection below reports as PRINTER_ASSIGNMENTS_CHANGED.
                                response.code == 403 -> throw StaffAuthorizationException("Native action approval required")
                                response.code == 409 -> throw ConcurrentModificationException("Assignments changed on another POS")
                                // Any other non-2xx status fails with a generic message. A 2xx
                                // body must be a JSON object whose state field holds the new
                                // assignment state.
                                !response.isSuccessful -> error("Printer assignments could not be synchronized with the main POS.")
                                else -> JsonParser.parseString(response.body!!.string()).asJsonObject.getAsJsonObject("state")
                            }
                        }
                }
                // The cache is written only after a successful local or remote result, so a failed
                // call leaves the previously cached state in place. apply writes asynchronously.
                reactApplicationContext.getSharedPreferences("printer-assignment-cache", Context.MODE_PRIVATE).edit()
                    .putString("state", state.toString()).apply()
                assignmentMap(state)
            }.onSuccess(promise::resolve).onFailure { failure ->
                SupportErrors.reject(promise,
                    if (failure is ConcurrentModificationException) "PRINTER_ASSIGNMENTS_CHANGED"
                    else "PRINTER_ASSIGNMENT_FAILED", failure.message, failure)
            }
        }
    }

    /**
     * Converts a Gson object into a bridge map by way of a generic Map. Gson's default mapping
     * turns JSON numbers into Double, so integer fields reach JS as plain numbers.
     */
    private fun assignmentMap(state: com.google.gson.JsonObject): WritableMap {
        val type = object : TypeToken<Map<String, Any?>>() {}.type
        return Arguments.makeNativeMap(Gson().fromJson<Map<String, Any?>>(state, type))
    }

    /**
     * Stops the worker when the bridge is torn down. shutdownNow interrupts the running task and
     * drops any tasks that have not started.
     */
    override fun invalidate() {
        executor.shutdownNow()
        super.invalidate()
    }

    @ReactMethod
    fun getPrinters(promise: Promise) {
        executor.execute {
            runCatching {
                // The grant check runs on the worker thread inside runCatching, so a denial
                // rejects with this action's error code instead of throwing into the bridge.
                NativeActionGrants.require("getPrinters")
                Arguments.createArray().apply {
                    store.getAll().forEach { pushMap(it.toWritableMap()) }
                }
            }.onSuccess(promise::resolve).onFailure { failure ->
                SupportErrors.reject(promise, "PRINTER_SETTINGS_READ_FAILED", failure.message, failure)
            }
        }
    }

    @ReactMethod
    fun getLogicalPrinters(promise: Promise) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("getLogicalPrinters")
                Arguments.createArray().apply {
                    BoxAppDatabase.getInstance(reactApplicationContext)
                        .syncDataDao().getLogicalPrinters()
                        .forEach { printer ->
                            pushMap(Arguments.createMap().apply {
                                putString("id", printer.id.toString())
                                // A logical printer without a name is shown as Printer followed by
                                // its id. enabled is true only for status 1, the same test
                                // savePrinterAssignment applies to newly added routes.
                                putString("name", printer.printerName ?: "Printer ${printer.id}")
                                putString("remark", printer.remark)
                                putBoolean("enabled", printer.status == 1)
                                putString("printMode", printer.printMode)
                            })
                        }
                }
            }.onSuccess(promise::resolve).onFailure {
                SupportErrors.reject(promise, "LOGICAL_PRINTERS_READ_FAILED", it.message, it)
            }
        }
    }

    @ReactMethod
    fun getPosDevices(promise: Promise) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("getPosDevices")
                Arguments.createArray().apply {
                    // A null device list becomes an empty array. Devices are ordered by
                    // stationNumber as strings, so "10" sorts before "2" and a null station number
                    // sorts first.
                    BoxAppDatabase.getInstance(reactApplicationContext)
                        .syncDataDao().getDevices().orEmpty()
                        .sortedBy { it.stationNumber }
                        .forEach { device ->
                            pushMap(Arguments.createMap().apply {
                                putString("id", device.deviceId)
                                // Falls back to the device id when no name was synced.
                                putString("name", device.deviceName ?: device.deviceId)
                                putString("stationNumber", device.stationNumber)
                            })
                        }
                }
            }.onSuccess(promise::resolve).onFailure {
                SupportErrors.reject(promise, "POS_DEVICES_READ_FAILED", it.message, it)
            }
        }
    }

    /**
     * Creates or updates a physical printer on the main POS: grant check, main-POS check, map the
     * input with toPrinter, guard type changes on printers that have assignments, merge through
     * PrinterSetupPolicy.savePhysical, reject duplicate address bindings, persist, then nudge the
     * print queue. Any failure rejects with INVALID_PRINTER_CONFIGURATION.
     */
    @ReactMethod
    fun savePrinter(input: ReadableMap, promise: Promise) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("savePrinter", input.toHashMap())
                check(MyApp.getInstance().isBoxApp) { "Manage physical printers on the main POS." }
                val incoming = input.toPrinter()
                val existing = store.getAll().firstOrNull { it.id == incoming.id }
                // A printer still referenced by assignments may not switch between the label
                // profile and any receipt profile. Switching among receipt profiles, or changing a
                // printer with no references, is allowed.
                if (existing != null && store.assignmentReferences(existing.id).isNotEmpty()) {
                    require((existing.profile == "ECLINE_EC_3150D") ==
                        (incoming.profile == "ECLINE_EC_3150D")) {
                        "Clear printer assignments before changing between label and receipt printer types."
                    }
                }
                val printer = PrinterSetupPolicy.savePhysical(incoming, existing)
                // Runs after the policy merge, so the host, port and MAC compared are the ones
                // that will be stored.
                validateUniqueBinding(printer)
                check(store.upsert(printer)) { "Printer settings could not be saved" }
                // Jobs that were waiting on a printer may now be deliverable. A failure here is
                // only logged, so a saved printer is still reported as saved.
                wakeQueueAfterSave()
                // Returns the stored form, including any values the policy changed.
                printer.toWritableMap()
            }.onSuccess(promise::resolve).onFailure { failure ->
                SupportErrors.reject(promise, "INVALID_PRINTER_CONFIGURATION", failure.message, failure)
            }
        }
    }

    /**
     * Sets a saved, enabled printer's roles, backup roles, logical-printer routes, device ids and
     * priority. stringList cleans each input array, so duplicates and blank entries are dropped
     * before the policy sees them.
     */
    @ReactMethod
    fun savePrinterAssignment(input: ReadableMap, promise: Promise) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("savePrinterAssignment", input.toHashMap())
                // The printer must exist and must not be disabled; otherwise the call rejects
                // before any input list is read.
                val printer = store.getAll().firstOrNull {
                    it.id == input.optionalString("id")
                }?.takeUnless(PrinterConfiguration::disabled)
                    ?: throw IllegalArgumentException("Save and enable the physical printer before assigning it")
                val routes = input.stringList("logicalPrinterIds")
                val assignedRoutes = printer.logicalPrinterIds.orEmpty()
                // Only routes being added are validated. Example: the printer already routes ["3"]
                // and the request sends ["3", "7"]; newRoutes is ["7"], so only logical printer 7
                // must exist with status 1, and route 3 is kept even if that logical printer has
                // since been disabled.
                val newRoutes = routes - assignedRoutes
                if (newRoutes.isNotEmpty()) {
                    val available = BoxAppDatabase.getInstance(reactApplicationContext)
                        .syncDataDao().getLogicalPrinters()
                        .filter { it.status == 1 }.map { it.id.toString() }.toSet()
                    require(newRoutes.all(available::contains)) {
                        "A selected logical printer is no longer available"
                    }
                }
                // JS numbers arrive as Double: 4.0 passes, while 4.5, 0, 100, NaN and Infinity are
                // rejected. Priority is read with no default here, unlike toPrinter, which uses 1
                // when the key is absent.
                val priority = input.getDouble("priority")
                require(!priority.isInfinite() && !priority.isNaN() &&
                    priority % 1.0 == 0.0 && priority in 1.0..99.0) {
                    "Routing priority must be a whole number from 1 to 99"
                }
                val updated = PrinterSetupPolicy.saveAssignment(
                    printer,
                    input.stringList("roles"),
                    input.stringList("backupRoles"),
                    routes,
                    input.stringList("deviceIds"),
                    priority.toInt(),
                )
                // A false result from upsert rejects the call, and the queue is nudged only after
                // a successful write.
                check(store.upsert(updated)) { "Printer assignment could not be saved" }
                wakeQueueAfterSave()
                updated.toWritableMap()
            }.onSuccess(promise::resolve).onFailure {
                SupportErrors.reject(promise, "INVALID_PRINTER_CONFIGURATION", it.message, it)
            }
        }
    }

    /**
     * Sends a test ticket to a saved printer's stored address, even when that printer is disabled,
     * then records lastTestedAt.
     */
    @ReactMethod
    fun testSavedPrinter(id: String, promise: Promise) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("testSavedPrinter", id)
                val printer = store.getAll().firstOrNull { it.id == id }
                    ?: throw IllegalArgumentException("Save the printer before testing it")
                send(printer.host, printer.port, printer.profile, AndroidPrinterEscPos.testTicket(
                    printer.displayName, "${printer.host}:${printer.port}",
                    UTC_FORMAT.get()!!.format(Date()), printer.cutPaper, printer.profile,
                ))
                // The timestamp is written only after send returns, so a failed delivery leaves
                // the previous lastTestedAt in place. If this write fails, the ticket was still
                // sent, which the error message states.
                val stamped = printer.copy(lastTestedAt = System.currentTimeMillis())
                check(store.upsert(stamped)) { "Test was sent but its timestamp could not be saved" }
                stamped.toWritableMap()
            }.onSuccess(promise::resolve).onFailure { rejectPrinterFailure(promise, it) }
        }
    }

    @ReactMethod
    fun printSampleCardReceipt(id: String, promise: Promise) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("printSampleCardReceipt", id)
                val printer = store.getAll().firstOrNull { it.id == id }
                    ?: throw IllegalArgumentException("Save the printer before printing a sample receipt")
                // The label check comes first, so a disabled label printer reports the label error
                // rather than the disabled one.
                require(printer.profile != "ECLINE_EC_3150D") {
                    "Card receipts cannot be printed on a label printer"
                }
                check(!printer.disabled) {
                    "Turn this printer on before printing a sample receipt"
                }
                // The renderer's fixed sample document is encoded for this printer's profile and
                // cut setting; the call resolves true once the socket write completes.
                send(printer.host, printer.port, printer.profile, AndroidPrinterEscPos.document(
                    FoodcourtPrintRenderer.sampleCardReceipt(), printer.cutPaper, printer.profile))
                true
            }.onSuccess(promise::resolve).onFailure { rejectPrinterFailure(promise, it) }
        }
    }

    /**
     * Deletes a physical printer, on the main POS only. The id is trimmed, and a null or blank id
     * rejects before the store is touched; a false result from the store rejects with
     * PRINTER_REMOVE_FAILED.
     */
    @ReactMethod
    fun removePrinter(id: String?, promise: Promise) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("removePrinter", id)
                check(MyApp.getInstance().isBoxApp) { "Manage physical printers on the main POS." }
                val printerId = id?.trim().orEmpty()
                require(printerId.isNotEmpty()) { "Printer id is required" }
                check(store.remove(printerId)) { "Printer settings could not be removed" }
                true
            }.onSuccess(promise::resolve).onFailure { failure ->
                SupportErrors.reject(promise, "PRINTER_REMOVE_FAILED", failure.message, failure)
            }
        }
    }

    /**
     * Turns a printer on or off on the main POS and returns the record read back afterwards. If
     * that record is absent when read back, first throws and the call rejects with
     * PRINTER_SAVE_FAILED.
     */
    @ReactMethod
    fun setPrinterDisabled(id: String?, disabled: Boolean, promise: Promise) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("setPrinterDisabled", id, disabled)
                check(MyApp.getInstance().isBoxApp) { "Manage physical printers on the main POS." }
                val printerId = id?.trim().orEmpty()
                require(printerId.isNotEmpty()) { "Printer id is required" }
                check(store.setDisabled(printerId, disabled)) { "Printer settings could not be saved" }
                store.getAll().first { it.id == printerId }.toWritableMap()
            }.onSuccess(promise::resolve).onFailure { failure ->
                SupportErrors.reject(promise, "PRINTER_SAVE_FAILED", failure.message, failure)
            }
        }
    }

    /**
     * Sends a test ticket to settings that need not be saved; nothing is stored. Profile, host and
     * port are validated here, and their validation messages pass through rejectPrinterFailure
     * unchanged. A blank display name becomes the profile's manufacturer followed by Printer.
     */
    @ReactMethod
    fun testPrinter(
        displayName: String?,
        profile: String?,
        host: String?,
        port: Double,
        cutPaper: Boolean,
        promise: Promise,
    ) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("testPrinter", displayName, profile, host, port, cutPaper)
                // requireSupported both validates the profile and supplies the definition id that
                // the ticket is encoded for.
                val definition = PrinterProfiles.requireSupported(profile)
                val validHost = validateIpv4(host)
                val validPort = validatePort(port)
                val label = displayName?.trim()?.takeIf { it.isNotEmpty() }
                    ?: "${definition.manufacturer} Printer"
                val printedAt = UTC_FORMAT.get()!!.format(Date())
                send(validHost, validPort, definition.id, AndroidPrinterEscPos.testTicket(
                    label, "$validHost:$validPort", printedAt, cutPaper, definition.id))
                Arguments.createMap().apply {
                    putBoolean("sent", true)
                    // Milliseconds since the epoch as a Double, because bridge maps have no long
                    // type; values of this size stay exact within a double's 53-bit mantissa.
                    putDouble("sentAt", System.currentTimeMillis().toDouble())
                }
            }.onSuccess(promise::resolve).onFailure { rejectPrinterFailure(promise, it) }
        }
    }

    /**
     * Sends the profile's drawer-pulse bytes straight to the given address, independent of any
     * saved printer or its cashDrawer flag.
     */
    @ReactMethod
    fun openCashDrawer(profile: String?, host: String?, port: Double, promise: Promise) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("openCashDrawer", profile, host, port)
                val definition = PrinterProfiles.requireSupported(profile)
                send(validateIpv4(host), validatePort(port), definition.id,
                    AndroidPrinterEscPos.drawerPulse(definition.id))
                true
            }.onSuccess(promise::resolve).onFailure { rejectPrinterFailure(promise, it) }
        }
    }

    /**
     * Builds one snapshot of the physical print queue: a jobs array with one row per outstanding
     * intent, plus counts and the most recent error. Rows whose stored snapshot JSON cannot be
     * parsed are still listed, with a null order number, printer and destination and an empty
     * items array.
     */
    @ReactMethod
    fun getPrintQueueStatus(promise: Promise) {
        executor.execute {
            runCatching {
                val physical = BoxAppDatabase.getInstance(reactApplicationContext).orderDao()
                    .getPendingPhysicalPrintIntents()
                // totalOutstanding below is the size of the whole list, so it exceeds pendingCount
                // plus attentionCount whenever the DAO returns rows in other states.
                val pending = physical.filter { it.state == "PENDING" }
                val attention = physical.filter { it.state == "NEEDS_ATTENTION" }
                Arguments.createMap().apply {
                    // Indexed by id so each job's physical printer id can be shown by display
                    // name; an id with no saved printer is shown as the raw id.
                    val printers = store.getAll().associateBy(PrinterConfiguration::id)
                    val rows = Arguments.createArray()
                    physical.forEach { entity ->
                        val snapshot = runCatching {
                            // A malformed snapshot becomes null instead of failing the whole
                            // status read.
                            Gson().fromJson(entity.printSnapshotJson, PrintSnapshot::class.java)
                        }.getOrNull()
                        rows.pushMap(Arguments.createMap().apply {
                            putString("id", entity.workIntentId)
                            putString("orderId", entity.orderId)
                            putString("orderNo", snapshot?.order?.order?.orderNo)
                            putString("workType", entity.workType)
                            putString("state", entity.state)
                            putInt("attemptCount", entity.attemptCount)
                            putString("createdAt", entity.createdAt)
                            putString("nextAttemptAt", entity.scheduledAt)
                            putString("lastError", entity.lastError)
                            putString("logicalPrinterId", snapshot?.deliveryDestination)
                            putString("printerName", snapshot?.deliveryPhysicalPrinterId?.let {
                                printers[it]?.displayName ?: it
                            })
                            putBoolean("comboSummary", snapshot?.deliveryComboSummary == true)
                            putArray("items", Arguments.createArray().apply {
                                snapshot?.order?.items.orEmpty().forEach { item ->
                                    pushMap(Arguments.createMap().apply {
                                        // The name falls back from the first snapshot name to the
                                        // second, then to Item.
                                        putString("name", item.productName1Snapshot
                                            ?: item.productName2Snapshot ?: "Item")
                                        // Quantity is shown without trailing zeros, so 2.000
                                        // becomes 2 and 1.50 becomes 1.5; a missing quantity is
                                        // shown as 1.
                                        putString("quantity", item.quantity?.stripTrailingZeros()
                                            ?.toPlainString() ?: "1")
                                        // Any non-blank parent line id marks the item as a combo
                                        // child.
                                        putBoolean("comboChild", !item.comboParentClientLineId.isNullOrBlank())
                                        putBoolean("toGo", item.itemToGo)
                                        putString("note", item.itemNote)
                                        putArray("modifiers", Arguments.createArray().apply {
                                            // Missing modifier JSON counts as an empty list. JSON
                                            // that fails to parse, or that is not an array, yields
                                            // no modifiers.
                                            runCatching {
                                                JsonParser.parseString(item.modifierSnapshotJson ?: "[]").asJsonArray
                                            }.getOrNull()?.forEach { modifier ->
                                                if (modifier.isJsonObject) {
                                                    val snapshotModifier = modifier.asJsonObject
                                                    // For each object modifier, the first primitive
                                                    // value among label and modifier_item_name_snapshot
                                                    // is used; blank names and non-object entries are
                                                    // skipped. Example: {label: "",
                                                    // modifier_item_name_snapshot: "Extra"} pushes
                                                    // nothing, because label is found first and is then
                                                    // dropped as blank.
                                                    listOf("label", "modifier_item_name_snapshot")
                                                        .firstNotNullOfOrNull { key ->
                                                            snapshotModifier[key]
                                                                ?.takeIf { it.isJsonPrimitive }
                                                                ?.asString
                                                        }
                                                        ?.takeIf { it.isNotBlank() }
                                                        ?.let(::pushString)
                                                }
                                            }
                                        })
                                    })
                                }
                            })
                        })
                    }
                    putArray("jobs", rows)
                    putInt("pendingCount", pending.size)
                    putInt("attentionCount", attention.size)
                    // The needs-attention rows are split into drawer-open work and everything
                    // else, and the two counts always add up to attentionCount.
                    putInt("heldPrintCount", attention.count { it.workType != "CASH_DRAWER_OPEN" })
                    putInt("drawerAttentionCount", attention.count { it.workType == "CASH_DRAWER_OPEN" })
                    putInt("totalOutstanding", physical.size)
                    // Taken from the first row in the order the DAO returns them.
                    putString("oldestCreatedAt", physical.firstOrNull()?.createdAt)
                    // The error fields describe the row with the greatest updatedAt among rows
                    // with a non-blank lastError. When no row has one, explicit nulls and an
                    // attemptCount of 0 are written, so the JS side always sees the keys. The let
                    // block yields Unit, never null, so the run branch is reached only when there
                    // is no such row.
                    physical.filter { !it.lastError.isNullOrBlank() }
                        .maxByOrNull { it.updatedAt }?.let { latest ->
                            putString("lastError", latest.lastError)
                            putString("nextAttemptAt", latest.scheduledAt)
                            putString("workType", latest.workType)
                            putInt("attemptCount", latest.attemptCount)
                        } ?: run {
                        putNull("lastError")
                        putNull("nextAttemptAt")
                        putNull("workType")
                        putInt("attemptCount", 0)
                    }
                }
            }.onSuccess(promise::resolve).onFailure {
                SupportErrors.reject(promise, "PRINT_QUEUE_READ_FAILED", it.message, it)
            }
        }
    }

    /**
     * Makes pending physical intents due now and resolves the number of rows changed.
     */
    @ReactMethod
    fun retryPendingPrintJobs(promise: Promise) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("retryPendingPrintJobs")
                makePendingJobsDue()
            }.onSuccess(promise::resolve)
                .onFailure { SupportErrors.reject(promise, "PRINT_QUEUE_RETRY_FAILED", it.message, it) }
        }
    }

    /**
     * Moves held intents back into processing through the DAO, stamped with the current time. The
     * coordinator is kicked only when at least one row changed, and that count is returned.
     */
    @ReactMethod
    fun releaseHeldPrintJobs(promise: Promise) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("releaseHeldPrintJobs")
                val updated = BoxAppDatabase.getInstance(reactApplicationContext).orderDao()
                    .releaseHeldPhysicalPrintIntents(ISO_FORMAT.get()!!.format(Date()))
                if (updated > 0) OrderWorkIntentCoordinator.kick()
                updated
            }.onSuccess(promise::resolve)
                .onFailure { SupportErrors.reject(promise, "PRINT_QUEUE_RELEASE_FAILED", it.message, it) }
        }
    }

    /**
     * Resolves whatever the DAO's drawer-attention acknowledgement returns.
     */
    @ReactMethod
    fun acknowledgeDrawerAlerts(promise: Promise) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("acknowledgeDrawerAlerts")
                BoxAppDatabase.getInstance(reactApplicationContext).orderDao()
                    .acknowledgeDrawerAttention(ISO_FORMAT.get()!!.format(Date()))
            }.onSuccess(promise::resolve)
                .onFailure { SupportErrors.reject(promise, "DRAWER_ALERT_ACKNOWLEDGE_FAILED", it.message, it) }
        }
    }

    /**
     * Forces one queued intent to print now. Its stored snapshot first gets the current logical
     * printer list so routing uses the current configuration; then the DAO must update exactly one
     * row, and zero means the item already left the queue, so the call rejects.
     */
    @ReactMethod
    fun printQueuedJob(workIntentId: String, promise: Promise) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("printQueuedJob", workIntentId)
                val now = ISO_FORMAT.get()!!.format(Date())
                val database = BoxAppDatabase.getInstance(reactApplicationContext)
                val orderDao = database.orderDao()
                val current = orderDao.getPhysicalPrintIntent(workIntentId)
                    ?: throw IllegalArgumentException("Queue item is no longer available for printing")
                current.printSnapshotJson?.let { snapshotJson ->
                    val gson = Gson()
                    val snapshot = gson.fromJson(snapshotJson, PrintSnapshot::class.java)
                    // Only the logical printers are replaced; the other fields are written back as
                    // Gson parsed them. An intent without snapshot JSON skips this refresh.
                    snapshot.logicalPrinters = database.syncDataDao().getLogicalPrinters()
                    orderDao.refreshQueuedPhysicalIntentSnapshot(
                        workIntentId, gson.toJson(snapshot), now)
                }
                // The refresh and this update are separate DAO calls, so a row that leaves the
                // queue between them fails here.
                require(orderDao.printQueuedPhysicalIntent(workIntentId, now) == 1) {
                    "Queue item is no longer available for printing"
                }
                OrderWorkIntentCoordinator.kick()
                true
            }.onSuccess(promise::resolve).onFailure {
                SupportErrors.reject(promise, "PRINT_QUEUE_ITEM_PRINT_FAILED", it.message, it)
            }
        }
    }

    /**
     * Removes one queued intent. The DAO must report exactly one changed row; otherwise the item
     * had already printed or left the queue.
     */
    @ReactMethod
    fun clearQueuedJob(workIntentId: String, promise: Promise) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("clearQueuedJob", workIntentId)
                val now = ISO_FORMAT.get()!!.format(Date())
                val cleared = BoxAppDatabase.getInstance(reactApplicationContext)
                    .orderDao().clearQueuedPhysicalIntent(workIntentId, now)
                check(cleared == 1) { "This item already printed or left the queue." }
                true
            }.onSuccess(promise::resolve).onFailure {
                SupportErrors.reject(promise, "PRINT_QUEUE_ITEM_CLEAR_FAILED", it.message, it)
            }
        }
    }

    /**
     * Clears the whole physical queue and resolves the DAO's result, without kicking the
     * coordinator.
     */
    @ReactMethod
    fun clearPrintQueue(promise: Promise) {
        executor.execute {
            runCatching {
                NativeActionGrants.require("clearPrintQueue")
                BoxAppDatabase.getInstance(reactApplicationContext).orderDao()
                    .clearPhysicalPrintQueue(ISO_FORMAT.get()!!.format(Date()))
            }.onSuccess(promise::resolve).onFailure {
                SupportErrors.reject(promise, "PRINT_QUEUE_CLEAR_FAILED", it.message, it)
            }
        }
    }

    /**
     * Runs after settings have already been saved, so a queue failure is logged as a warning and
     * swallowed instead of failing the save.
     */
    private fun wakeQueueAfterSave() {
        runCatching { makePendingJobsDue() }
            .onFailure {
                android.util.Log.w(
                    MODULE_NAME,
                    "Printer settings saved; queue will retry on its next scheduled run",
                    it,
                )
            }
    }

    /**
     * Returns the number of intents made due; kick runs only when that number is positive.
     */
    private fun makePendingJobsDue(): Int {
        val updated = BoxAppDatabase.getInstance(reactApplicationContext).orderDao()
            .makePendingPhysicalPrintIntentsDue(ISO_FORMAT.get()!!.format(Date()))
        if (updated > 0) OrderWorkIntentCoordinator.kick()
        return updated
    }

    /**
     * Opens a fresh TCP connection for each payload and writes it through PrinterNetworkWriter.
     * Connecting may take up to CONNECT_TIMEOUT_MS, while reads and the guarded output stream use
     * WRITE_TIMEOUT_MS. Each attempt is logged before and after; any exception logs
     * FAILED_DELIVERY_UNCONFIRMED and is rethrown unchanged, since part of the payload may already
     * have reached the printer.
     */
    @Throws(IOException::class)
    private fun send(host: String, port: Int, profile: String, payload: ByteArray) {
        DiagnosticLog.printerTraffic(host, port, payload.size, "ATTEMPT")
        try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
                socket.soTimeout = WRITE_TIMEOUT_MS
                socket.stallGuardedOutput(WRITE_TIMEOUT_MS).use { stream -> PrinterNetworkWriter.write(stream, payload, profile) }
            }
            // Logged only after use has closed the socket, so a failure while closing also counts
            // as a failed delivery.
            DiagnosticLog.printerTraffic(host, port, payload.size, "SOCKET_WRITE_COMPLETED")
        } catch (error: Exception) {
            DiagnosticLog.printerTraffic(host, port, payload.size, "FAILED_DELIVERY_UNCONFIRMED")
            throw error
        }
    }

    /**
     * Reads a string array, trimming each entry and dropping empty entries and duplicates while
     * keeping first-seen order. Example: [" 3", "3", "", "5 "] gives ["3", "5"]. A null array
     * gives an empty list.
     */
    private fun ReadableMap.stringList(key: String): List<String> {
        val values = getArray(key) ?: return emptyList()
        return List(values.size()) { values.getString(it).trim() }
            .filter(String::isNotEmpty).distinct()
    }

    /**
     * Maps the save form into a PrinterConfiguration. An id that is given must match a stored
     * printer, and a missing id gets a new UUID. Connection fields are validated and normalized,
     * while roles, backup roles, logical routes, device ids and the disabled flag are carried over
     * from the stored record, so this mapping leaves assignments and on/off state as stored.
     */
    private fun ReadableMap.toPrinter(): PrinterConfiguration {
        val existing = store.getAll().firstOrNull { it.id == optionalString("id") }
        require(optionalString("id") == null || existing != null) {
            "Printer no longer exists. Reload printer settings."
        }
        val now = System.currentTimeMillis()
        // A MAC such as aa-bb-cc-dd-ee-ff is normalized to AA:BB:CC:DD:EE:FF, and a blank field
        // counts as absent.
        val normalizedMac = optionalString("macAddress")?.let(::normalizeMacAddress)
        require(optionalString("macAddress") == null || normalizedMac != null) {
            "Enter a valid MAC address or leave it empty."
        }
        // Defaults to 1 when the key is absent. 7.0 passes, 7.5 fails the whole-number check, and
        // 0 or 100 fail the range check.
        val priority = if (hasKey("priority")) getDouble("priority") else 1.0
        require(!priority.isInfinite() && !priority.isNaN() && priority % 1.0 == 0.0) {
            "Routing priority must be a whole number"
        }
        val stablePriority = priority.toInt()
        require(stablePriority in 1..99) {
            "Routing priority must be between 1 and 99"
        }
        val manufacturer = optionalString("manufacturer")
        val model = optionalString("model")
        // An explicit profile must be supported. Without one, the profile is inferred from
        // manufacturer and model, and the stored manufacturer and model then come from that
        // definition rather than from the raw input.
        val requestedProfile = optionalString("profile")?.let(PrinterProfiles::requireSupported)
        val definition = requestedProfile
            ?: PrinterProfiles.infer(null, manufacturer, model)
        // An explicit true for cashDrawer or cutPaper is rejected for the label-printer profile.
        if (definition.id == "ECLINE_EC_3150D") {
            require(!hasKey("cashDrawer") || !getBoolean("cashDrawer")) { "Label printers cannot open cash drawers" }
            require(!hasKey("cutPaper") || !getBoolean("cutPaper")) { "Use tear-off labels, not the receipt autocutter" }
        }
        // The display name is required and cut to its first 64 characters. Port defaults to 9100
        // and cutPaper to true, while cashDrawer and stableAddress default to false.
        return PrinterConfiguration(
            id = optionalString("id") ?: UUID.randomUUID().toString(),
            displayName = requiredString("displayName", "Printer name").take(64),
            manufacturer = definition.manufacturer,
            model = definition.model,
            profile = definition.id,
            host = validateIpv4(optionalString("host")),
            port = validatePort(if (hasKey("port")) getDouble("port") else 9100.0),
            macAddress = normalizedMac,
            roles = existing?.roles.orEmpty(),
            backupRoles = existing?.backupRoles.orEmpty(),
            priority = stablePriority,
            stableAddress = hasKey("stableAddress") && getBoolean("stableAddress"),
            cutPaper = !hasKey("cutPaper") || getBoolean("cutPaper"),
            cashDrawer = hasKey("cashDrawer") && getBoolean("cashDrawer"),
            disabled = store.getAll().firstOrNull { it.id == optionalString("id") }?.disabled == true,
            // The last test result is kept only while the connection settings stay the same.
            lastTestedAt = existing?.lastTestedAt?.takeIf {
                // Example: changing only the port from 9100 to 9101 drops lastTestedAt, while
                // renaming the printer keeps it.
                existing.host == validateIpv4(optionalString("host")) &&
                    existing.port == validatePort(if (hasKey("port")) getDouble("port") else 9100.0) &&
                    existing.profile == definition.id &&
                    existing.macAddress == normalizedMac &&
                    existing.cutPaper == (!hasKey("cutPaper") || getBoolean("cutPaper"))
            },
            updatedAt = now,
            logicalPrinterIds = existing?.logicalPrinterIds.orEmpty(),
            deviceIds = existing?.deviceIds.orEmpty(),
        )
    }

    private fun validateUniqueBinding(printer: PrinterConfiguration) {
        val conflicting = store.getAll().filterNot { it.id == printer.id }
        conflicting.forEach { other ->
            if (printer.macAddress != null && printer.macAddress == other.macAddress) {
                throw IllegalArgumentException(
                    "This MAC address is already assigned to ${other.displayName}"
                )
            }
            if (printer.host == other.host && printer.port == other.port) {
                throw IllegalArgumentException(
                    "${printer.host}:${printer.port} is already assigned to ${other.displayName}"
                )
            }
        }
    }

    /**
     * Blank values count as missing, because optionalString already trims and drops empty strings.
     */
    private fun ReadableMap.requiredString(key: String, label: String): String {
        return optionalString(key)?.takeIf { it.isNotEmpty() }
            ?: throw IllegalArgumentException("$label is required")
    }

    /**
     * Null for an absent key, an explicit null or an all-whitespace value; otherwise the trimmed
     * string.
     */
    private fun ReadableMap.optionalString(key: String): String? =
        if (!hasKey(key) || isNull(key)) null else getString(key)?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Bridge form of a record. Null lists become empty arrays, priority is reported as at least 1,
     * lastTestedAt is an explicit null when never tested so the key is always present, and epoch
     * milliseconds are sent as Doubles.
     */
    private fun PrinterConfiguration.toWritableMap(): WritableMap = Arguments.createMap().apply {
        putString("id", id)
        putString("displayName", displayName)
        putString("manufacturer", manufacturer)
        putString("model", model)
        putString("profile", profile)
        putString("host", host)
        putInt("port", port)
        putString("macAddress", macAddress)
        putArray("logicalPrinterIds", Arguments.fromList(logicalPrinterIds.orEmpty()))
        putArray("roles", Arguments.fromList(roles))
        putArray("backupRoles", Arguments.fromList(backupRoles))
        putInt("priority", priority.coerceAtLeast(1))
        putBoolean("stableAddress", stableAddress)
        putBoolean("cutPaper", cutPaper)
        putBoolean("cashDrawer", cashDrawer)
        putBoolean("disabled", disabled)
        putArray("deviceIds", Arguments.fromList(deviceIds.orEmpty()))
        lastTestedAt?.let { putDouble("lastTestedAt", it.toDouble()) }
            ?: putNull("lastTestedAt")
        putDouble("updatedAt", updatedAt.toDouble())
    }

    /**
     * Error mapping for actions that talk to a printer. Only SocketTimeoutException yields
     * PRINTER_CONNECTION_TIMEOUT. Validation failures (IllegalArgumentException) keep their own
     * message under PRINTER_CONNECTION_FAILED, a timeout gets a fixed hint, and any other failure
     * uses its message or a generic fallback.
     */
    private fun rejectPrinterFailure(promise: Promise, failure: Throwable) {
        val timeout = failure is SocketTimeoutException
        SupportErrors.reject(
            promise,
            if (timeout) "PRINTER_CONNECTION_TIMEOUT" else "PRINTER_CONNECTION_FAILED",
            when {
                failure is IllegalArgumentException -> failure.message
                timeout -> "The printer did not respond. Check its power, cable, and network address."
                else -> failure.message ?: "The printer could not be reached."
            },
            failure,
        )
    }

    private companion object {
        const val MODULE_NAME: String = "PrinterSetup"
        /**
         * Limits used by send: up to 5 s to connect and 3 s for reads and stalled writes.
         */
        const val CONNECT_TIMEOUT_MS: Int = 5000
        const val WRITE_TIMEOUT_MS: Int = 3000

        /**
         * SimpleDateFormat is not thread-safe, so each thread gets its own instance. This one
         * prints UTC wall time with a literal UTC suffix for test tickets.
         */
        val UTC_FORMAT = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue(): SimpleDateFormat {
                return SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
            }
        }
        /**
         * Timestamps for queue rows, in the device's default time zone with its offset appended,
         * for example a value ending in +02:00.
         */
        val ISO_FORMAT = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue(): SimpleDateFormat =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US)
        }

        fun validateIpv4(value: String?): String {
            val parts = value?.trim().orEmpty().split('.')
            if (parts.size == 4 && parts.all { part ->
                    part.isNotEmpty() && part.length <= 3 && part.all(Char::isDigit) && part.toInt() in 0..255
                }
            ) return parts.joinToString(".") { it.toInt().toString() }
            throw IllegalArgumentException("Enter a valid IPv4 address, for example 192.168.1.41")
        }

        /**
         * Whole numbers from 1 to 65535 only: 9100.0 gives 9100, while 9100.5, 0 and 70000 are
         * rejected.
         */
        fun validatePort(value: Double): Int {
            require(!value.isInfinite() && !value.isNaN() && value % 1.0 == 0.0) {
                "Printer port must be a whole number"
            }
            val port = value.toInt()
            require(port in 1..65535) { "Printer port must be between 1 and 65535" }
            return port
        }

        /**
         * Uppercases, drops every character outside 0-9 and A-F, then requires exactly 12 hex
         * digits and joins them in pairs with colons. Example: aa-bb-cc-dd-ee-ff becomes
         * AA:BB:CC:DD:EE:FF, while a value with 10 hex digits is rejected.
         */
        fun normalizeMacAddress(value: String): String {
            val normalized = value.uppercase(Locale.US).replace(Regex("[^0-9A-F]"), "")
            require(normalized.length == 12) { "MAC address must contain 12 hexadecimal characters" }
            return normalized.chunked(2).joinToString(":")
        }
    }
}
