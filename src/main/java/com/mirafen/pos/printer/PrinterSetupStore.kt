/*
 * Persists printer configurations and role assignments as JSON in private shared preferences,
 * normalizing printers on every read. Writers take the shared lock, re-read the list through
 * getAll, apply one change and commit the whole list synchronously. A printer still referenced by
 * assignments can't be removed or moved across the ECLINE_EC_3150D profile boundary. getActive
 * keeps enabled printers that have an output assignment.
 */
package com.mirafen.pos.printer

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * Top-level, so every store instance shares it; reads through getAll don't take it.
 */
val PRINTER_CONFIGURATION_LOCK = Any()

class PrinterSetupStore(context: Context) {
    private val preferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getAll(): List<PrinterConfiguration> {
        val json = preferences.getString(KEY_PRINTERS, null) ?: return emptyList()
        // Malformed stored JSON yields an empty list instead of throwing, and an entry that can't
        // be mapped is dropped alone.
        return runCatching {
            // LIST_TYPE keeps the element type so Gson builds PrinterConfiguration objects; a
            // stored JSON null becomes an empty list.
            val parsed = gson.fromJson<List<PrinterConfiguration>>(json, LIST_TYPE).orEmpty()
            parsed.mapNotNull { printer -> runCatching {
                val profile = PrinterProfiles.infer(
                    printer.profile,
                    printer.manufacturer,
                    printer.model
                )
                // Normalizes each entry: manufacturer, model and profile come from the inferred
                // profile, missing lists become empty, duplicate ids are dropped and a priority of
                // 0 becomes 1.
                printer.copy(
                    manufacturer = profile.manufacturer,
                    model = profile.model,
                    profile = profile.id,
                    backupRoles = printer.backupRoles.orEmpty(),
                    logicalPrinterIds = printer.logicalPrinterIds.orEmpty().distinct(),
                    deviceIds = printer.deviceIds.orEmpty().distinct(),
                    priority = printer.priority.coerceAtLeast(1)
                )
            }.getOrNull() }
        }.getOrDefault(emptyList())
    }

    fun getActive(): List<PrinterConfiguration> {
        val projected = getAssignments()?.project(getAll()) ?: getAll()
        return projected.filter { printer -> !printer.disabled && printer.hasOutputAssignment }
    }

    fun getAssignments(): PrinterAssignments? {
        // Same key that saveAssignments writes, so the JSON field names of PrinterAssignments must
        // line up with SavedAssignments.
        val json = preferences.getString("assignments_v1", null) ?: return null
        val saved = gson.fromJson(json, SavedAssignments::class.java) ?: return null
        // Absent maps become empty and a missing revision becomes 0; e.g. kitchens {grill: p1,
        // bar: ""} with no kitchenTargets yields {grill: [p1], bar: []}.
        val receipts = saved.receipts.orEmpty()
        val summaries = saved.summaries.orEmpty()
        // Without saved kitchen targets, fall back to the single-printer kitchen map.
        val kitchens = saved.kitchenTargets?.mapValues { (_, printers) ->
            printers.orEmpty().filter(String::isNotEmpty).distinct()
        } ?: saved.kitchens.orEmpty().mapValues { (_, printerId) ->
            listOf(printerId).filter(String::isNotEmpty)
        }
        return PrinterAssignments(
            receipts = receipts,
            summaries = summaries,
            kitchenTargets = kitchens,
            revision = saved.revision ?: 0L,
            summary = saved.summary.orEmpty()
        )
    }

    // commit writes synchronously and returns whether it succeeded; this write doesn't take the
    // configuration lock.
    fun saveAssignments(value: PrinterAssignments): Boolean {
        return preferences.edit()
            .putString("assignments_v1", gson.toJson(value))
            .commit()
    }

    // Saved assignments answer alone; otherwise roles [Receipt] and backupRoles [Kitchen] give
    // [Receipt, Backup Kitchen], and an unknown id gives an empty list.
    fun assignmentReferences(id: String): List<String> =
        getAssignments()?.references(id) ?: getAll().firstOrNull { it.id == id }
            ?.let { printer ->
                printer.roles +
                    printer.backupRoles.map { role -> "Backup $role" } +
                    printer.logicalPrinterIds.map { logicalId ->
                        "Kitchen destination $logicalId"
                    }
            } ?: emptyList()

    fun setDisabled(id: String, disabled: Boolean): Boolean {
        // The lock is reentrant, so the nested upsert takes it again; the profile is unchanged, so
        // upsert's require passes.
        synchronized(PRINTER_CONFIGURATION_LOCK) {
            val printer = getAll().firstOrNull { configured ->
                configured.id == id
            } ?: return false
            return upsert(
                printer.copy(
                    updatedAt = System.currentTimeMillis(),
                    disabled = disabled
                )
            )
        }
    }

    fun upsert(configuration: PrinterConfiguration): Boolean {
        synchronized(PRINTER_CONFIGURATION_LOCK) {
            val existing = getAll().firstOrNull { configured -> configured.id == configuration.id }
            // Only an existing, referenced printer whose profile moves onto or off ECLINE_EC_3150D
            // fails, e.g. ECLINE_EC_3150D to any other profile; a new id always passes.
            val changingTransportFamily = existing != null &&
                assignmentReferences(existing.id).isNotEmpty() &&
                (existing.profile == "ECLINE_EC_3150D") !=
                (configuration.profile == "ECLINE_EC_3150D")
            // require throws IllegalArgumentException, so callers get an exception rather than
            // false.
            require(!changingTransportFamily) {
                "Clear printer assignments before changing between label and " +
                    "receipt printer types."
            }
            // Replaces by id and sorts case-insensitively by displayName; only entries getAll
            // could map are written back, in normalized form.
            val next = (getAll().filterNot { configured ->
                configured.id == configuration.id
            } + configuration).sortedBy { configured -> configured.displayName.lowercase() }
            return preferences.edit()
                .putString(KEY_PRINTERS, gson.toJson(next))
                .commit()
        }
    }

    fun remove(id: String): Boolean {
        synchronized(PRINTER_CONFIGURATION_LOCK) {
            // Throws while any reference remains, before the list is read.
            require(assignmentReferences(id).isEmpty()) {
                "Clear this printer's assignments before removing it."
            }
            val existing = getAll()
            val next = existing.filterNot { printer -> printer.id == id }
            // An unknown id counts as removed and skips the write.
            return if (next.size == existing.size) {
                true
            } else {
                preferences.edit()
                    .putString(KEY_PRINTERS, gson.toJson(next))
                    .commit()
            }
        }
    }

    // Nullable fields take whatever Gson reads; kitchens is used only when kitchenTargets is
    // absent.
    private data class SavedAssignments(
        val receipts: Map<String, String>?,
        val summaries: Map<String, String>?,
        val kitchenTargets: Map<String, List<String>>?,
        val kitchens: Map<String, String>?,
        val revision: Long?,
        val summary: String?
    )

    private companion object {
        const val PREFS_NAME = "POS_PHYSICAL_PRINTERS"
        const val KEY_PRINTERS = "printers_v1"
        val LIST_TYPE: Type =
            object : TypeToken<List<PrinterConfiguration>>() {}.type
    }
}
