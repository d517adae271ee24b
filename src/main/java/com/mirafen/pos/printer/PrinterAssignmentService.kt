/*
 * Serves two actions on the main POS: reading one registered device's printer assignment state,
 * and saving that device's receipt and summary printers, plus the kitchen group targets when the
 * main POS saves. Stored assignments are read through current(), which uses fromLegacy over the
 * printer list when none are stored and then applies migrated for the known devices. A save checks
 * the revision, validates against physical and enabled logical printers, persists, then kicks
 * order work. Both actions run under PRINTER_CONFIGURATION_LOCK and reply with the object built by
 * state().
 */
package com.mirafen.pos.printer

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.mirafen.pos.BoxApp.BoxAppDatabase
import com.mirafen.pos.MyApp
import com.mirafen.pos.bridge.ActivationStateStore
import com.mirafen.pos.order.work.OrderWorkIntentCoordinator
import com.mirafen.pos.sync.persistence.entity.DeviceEntities
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities

import java.util.ConcurrentModificationException

class PrinterAssignmentService(private val context: Context) {
    private val store = PrinterSetupStore(context)
    private val database get() = BoxAppDatabase.getInstance(context)
    private val activation get() = ActivationStateStore(context)
    private val hostId get() = activation.getOrCreateDeviceId()
    private fun registeredDevices() = database.syncDataDao().devices ?: emptyList()
    /**
     * The host id is appended so the main POS counts as known even when it is absent from the
     * synced device table; distinct() drops the duplicate when it is present.
     */
    private fun deviceIds() = (registeredDevices().map { it.deviceId } + hostId).distinct()
    /**
     * When getAssignments() returns null, the assignments are built with fromLegacy from the
     * stored printers. migrated is applied with the current device list on every read, not only
     * the first.
     */
    private fun current() = (store.getAssignments() ?: PrinterAssignments.fromLegacy(store.getAll(), deviceIds())).migrated(deviceIds())

    fun execute(action: String, args: JsonArray): JsonObject = synchronized(PRINTER_CONFIGURATION_LOCK) {
        check(MyApp.getInstance().isBoxApp) { "Printer assignments are maintained by the main POS." }
        if (action == "getPrinterAssignmentState") return state(args[0].asString)
        if (action != "savePrinterAssignments") throw IllegalArgumentException("Unsupported printer assignment action")

        val input = args[0].asJsonObject
        val deviceId = input["deviceId"].asString
        require(deviceId in deviceIds()) { "This POS is not registered with the main POS." }
        val assignments = current()
        // The caller must send back the revision it last read. For example, a client that read 4
        // after another POS saved 5 is rejected and must refresh. A successful save writes
        // revision + 1.
        if (input["revision"].asLong != assignments.revision) {
            throw ConcurrentModificationException("Assignments changed on another POS. Refresh before saving.")
        }
        val isMain = deviceId == hostId
        require(isMain || !input.has("kitchens")) { "Only the main POS can change logical printer assignments." }
        // Receipt and summary entries change only for the requesting device. On the main POS the
        // kitchens object replaces the whole map: empty ids are dropped, then groups left empty
        // are removed, so {"grill": ["", "7"], "bar": [""]} becomes {"grill": ["7"]}.
        val updated = assignments.copy(
            receipts = assignments.receipts + (deviceId to input["receiptPrinterId"].asString),
            summaries = assignments.summaries + (deviceId to input["summaryPrinterId"].asString),
            kitchenTargets = if (isMain) input.getAsJsonObject("kitchens").entrySet().associate { (group, ids) ->
                group to ids.asJsonArray.map { it.asString }.filter { it.isNotEmpty() }
            }.filterValues { it.isNotEmpty() } else assignments.kitchenTargets,
            revision = assignments.revision + 1
        )
        // Only enabled logical printers are valid kitchen targets.
        val physical = store.getAll()
        val logical = database.syncDataDao().logicalPrinters.filter { it.status == 1 }
        // The previous assignments are passed along with the new ones, so validate can compare the
        // two.
        updated.validate(physical, assignments, logical.map { it.id.toString() }.toSet())
        check(store.saveAssignments(updated)) { "Assignments could not be saved." }
        // A failure to kick order work is swallowed, so a save that has already been persisted is
        // still reported.
        runCatching { OrderWorkIntentCoordinator.kick() }
        return state(deviceId)
    }

    private fun state(device: String): JsonObject {
        require(device in deviceIds()) { "This POS is not registered with the main POS." }
        val assignments = current()
        val registered = registeredDevices()
        val logical = database.syncDataDao().logicalPrinters
        return JsonObject().apply {
            addProperty("deviceId", device)
            addProperty("isMain", device == hostId)
            addProperty("revision", assignments.revision)
            addProperty("receiptPrinterId", assignments.receipts[device].orEmpty())
            addProperty("summaryPrinterId", assignments.summaries[device].orEmpty())
            add("receipts", Gson().toJsonTree(assignments.receipts))
            add("summaries", Gson().toJsonTree(assignments.summaries))
            add("kitchens", Gson().toJsonTree(assignments.kitchenTargets))
            // serializeNulls keeps null printer fields in the output, so the client receives every
            // key.
            add("printers", GsonBuilder().serializeNulls().create().toJsonTree(store.getAll()))
            add("logicalPrinters", JsonArray().also { array ->
                logical.forEach { array.add(JsonObject().apply {
                    addProperty("id", it.id.toString()); addProperty("name", it.printerName)
                    addProperty("enabled", it.status == 1)
                }) }
            })
            add("devices", JsonArray().also { array ->
                deviceIds().forEach { deviceId -> array.add(JsonObject().apply {
                    addProperty("id", deviceId); addProperty("name", displayName(registered, deviceId))
                    // This is null for a device missing from the registered table, such as a host
                    // that has not synced yet.
                    addProperty("stationNumber", registered.firstOrNull { it.deviceId == deviceId }?.stationNumber)
                    addProperty("isMain", deviceId == hostId)
                }) }
            })
            // For each physical printer, references resolves device and logical printer ids to
            // readable names through the two lambdas.
            add("references", JsonObject().also { refs ->
                store.getAll().forEach { config ->
                    refs.add(config.id, Gson().toJsonTree(assignments.references(
                        id = config.id,
                        deviceName = { displayName(registered, it) },
                        logicalName = { logicalPrinterName(logical, it) }
                    )))
                }
            })
        }
    }

    /**
     * The name is chosen in order: the registered non-blank name, then for the host only the
     * activation name, then the raw id.
     */
    private fun displayName(
        registered: List<DeviceEntities.RegisteredDeviceEntity>, device: String
    ) = registered.firstOrNull { it.deviceId == device }?.deviceName?.takeIf { it.isNotBlank() }
        ?: takeIf { device == hostId }?.activation?.deviceName?.takeIf { it.isNotBlank() } ?: device

    /**
     * Ids with no matching logical printer get a generated label instead of failing.
     */
    private fun logicalPrinterName(
        logical: List<PosSettingsEntities.LogicalPrinterEntity>, id: String
    ) = logical.firstOrNull { it.id.toString() == id }?.printerName ?: "Logical printer $id"
}
