/*
 * Routes printers by role: receipt and summary printers are keyed by device id, and kitchen
 * targets are keyed by logical printer id, all pointing at printer ids. `fromLegacy` builds
 * assignments from each printer's old role, device and logical-printer fields, and `project`
 * writes assignments back onto those fields. `validate` checks a proposed set against the current
 * printer list and the previous assignments. The shared `summary` field is still honoured by
 * `references`, `project` and `validate` until `migrated` folds it into per-device summaries.
 */
package com.mirafen.pos.printer

/**
 * Role-based printer routing. Receipts and summaries are assigned per device; kitchen targets are
 * assigned per logical printer. Targets are printer `id`s; an empty entry means no printer is assigned.
 */
data class PrinterAssignments(
    val receipts: Map<String, String> = emptyMap(),
    val summaries: Map<String, String> = emptyMap(),
    val kitchenTargets: Map<String, List<String>> = emptyMap(),
    val revision: Long = 0,
    /** Legacy summary printer shared by all devices; cleared by [migrated]. */
    val summary: String = "",
) {
    /** Describes every assignment that targets the printer [id]. */
    fun references(
        id: String,
        deviceName: (String) -> String = { it },
        logicalName: (String) -> String = { "Logical printer $it" },
    ): List<String> = buildList {
        receipts.filterValues { it == id }.keys.forEach {
            add("Receipt printer · ${deviceName(it)}")
        }
        summaries.filterValues { it == id }.keys.forEach {
            add("Summary printer · ${deviceName(it)}")
        }
        if (summary == id) add("Summary printer")
        kitchenTargets.filterValues { id in it }.keys.forEach {
            add(logicalName(it))
        }
    }

    /** Project the assignments onto the legacy role/scope fields of each printer. */
    fun project(printers: List<PrinterConfiguration>): List<PrinterConfiguration> = printers.map { printer ->
        val isReceipt = printer.id in receipts.values
        // A printer counts as a summary printer whether it is assigned per device or through the
        // shared legacy field.
        val isSummary = printer.id in summaries.values || summary == printer.id
        val isLabel = printer.profile == "ECLINE_EC_3150D"
        val kitchenIds = kitchenTargets.filterValues { printer.id in it }.keys.toList()
        // Roles, device lists and logical ids are rebuilt from the assignments on every call.
        // `cashDrawer` can only be switched on here: an existing true is kept, and a non-label
        // receipt printer gains it.
        printer.copy(
            roles = buildList {
                if (isReceipt) add("RECEIPT")
                if (isSummary) add("SUMMARY")
                if (isLabel) add("LABEL")
            },
            cashDrawer = printer.cashDrawer || (isReceipt && !isLabel),
            logicalPrinterIds = kitchenIds,
            deviceIds = receipts.filterValues { it == printer.id }.keys.toList(),
            purposeAssignments = true,
            summaryDeviceIds = summaries.filterValues { it == printer.id }.keys.toList(),
        )
    }

    /** Rejects assignments that target missing, disabled or unsuitable printers. */
    fun validate(
        printers: List<PrinterConfiguration>,
        previous: PrinterAssignments,
        logicalIds: Set<String>,
    ) {
        // An empty id means "unassigned" and is skipped. A disabled printer passes only when
        // `allowDisabled` is set, so existing assignments survive disabling but new ones cannot
        // target it. The label profile is accepted only for logical-printer jobs.
        fun validateTarget(id: String, allowDisabled: Boolean, printerJob: Boolean) {
            if (id.isEmpty()) return
            val printer = printers.firstOrNull { it.id == id } ?: throw IllegalArgumentException(
                "An assigned printer was removed. Choose another printer.",
            )
            if (printer.disabled && !allowDisabled) {
                throw IllegalArgumentException("Enable the printer before assigning it.")
            }
            if (!printerJob && printer.profile == "ECLINE_EC_3150D") {
                throw IllegalArgumentException("A label printer can only print logical printer jobs.")
            }
        }

        receipts.forEach { (deviceId, id) ->
            val previousId = previous.receipts[deviceId]
            // Disabled is tolerated only if this device already had this exact printer.
            validateTarget(id, previousId == id, printerJob = false)
        }
        // The old shared summary printer also counts as previous, so migrated assignments keep a
        // disabled summary printer.
        summaries.forEach { (deviceId, id) ->
            validateTarget(id, id == previous.summaries[deviceId] || id == previous.summary, printerJob = false)
        }
        kitchenTargets.forEach { (logicalId, targets) ->
            val previousTargets = previous.kitchenTargets[logicalId].orEmpty()
            // For example, targets ["a","a"] has size 2 but only 1 distinct entry, so it is
            // rejected.
            require(targets.size == targets.distinct().size) {
                "A printer is listed twice for the same logical printer."
            }
            // An unknown logical id may keep or shrink its old targets but not add new ones. An
            // empty list always passes.
            if (logicalId !in logicalIds && targets.isNotEmpty()) {
                require(targets.all { it in previousTargets }) {
                    "A logical printer is no longer available. Refresh assignments."
                }
            }
            targets.forEach {
                validateTarget(it, allowDisabled = it in previousTargets, printerJob = true)
            }
        }
    }

    /** Moves the legacy [summary] printer onto every device that has no summary printer of its own. */
    fun migrated(deviceIds: List<String>): PrinterAssignments {
        // With nothing to migrate, the same instance is returned.
        if (summary.isEmpty()) return this
        val newSummaries = mutableMapOf<String, String>()
        // Every listed device gets the shared printer first, and existing entries then overwrite
        // it. For example, devices [d1,d2], summary "p" and summaries {d2:"q"} give {d1:"p",
        // d2:"q"}. Devices that are only in `summaries` are kept.
        deviceIds.forEach { newSummaries[it] = summary }
        summaries.forEach { (id, value) -> newSummaries[id] = value }
        return copy(summaries = newSummaries, summary = "")
    }

    companion object {
        /** Derives assignments from the legacy printer role/scope fields. */
        fun fromLegacy(
            printers: List<PrinterConfiguration>,
            deviceIds: List<String>,
        ): PrinterAssignments {
            // Picks the lowest priority first, breaks ties by case-insensitive display name, and
            // yields "" when there are no candidates.
            fun best(candidates: List<PrinterConfiguration>): String =
                candidates.sortedWith(compareBy<PrinterConfiguration> { it.priority }.thenBy { it.displayName.lowercase() })
                    .firstOrNull()?.id.orEmpty()
            // Falls back to receipt printers when no printer has the summary role.
            val summaryId = best(printers.filter { "SUMMARY" in it.roles }.ifEmpty {
                printers.filter { "RECEIPT" in it.roles }
            })
            val receipts = deviceIds.associateWith { deviceId ->
                val exact = printers.filter { "RECEIPT" in it.roles && deviceId in it.deviceIds.orEmpty() }
                // A printer scoped to this device wins. Otherwise the choice falls to a receipt
                // printer with no device scope, meaning null or empty device ids.
                best(exact.ifEmpty { printers.filter { "RECEIPT" in it.roles && it.deviceIds.isNullOrEmpty() } })
            }
            val summaries = deviceIds.associateWith { summaryId }
            // Backup-only printers are dropped, so a logical id served only by backups maps to an
            // empty list.
            val kitchen = printers.flatMap { it.logicalPrinterIds }.distinct().associateWith { logicalId ->
                printers.filter { logicalId in it.logicalPrinterIds && !it.isBackupOnly }.map { it.id }
            }
            // `revision` stays 0 and the legacy `summary` stays empty.
            return PrinterAssignments(receipts = receipts, summaries = summaries, kitchenTargets = kitchen)
        }
    }
}
