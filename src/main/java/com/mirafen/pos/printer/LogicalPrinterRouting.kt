/*
 * Routes order items to logical kitchen printers and chooses the physical printers for each print
 * job. groups buckets items by the logical printer ids stored in each item's JSON snapshot, and
 * candidates turns one such bucket key into an ordered list of printer copies: the primary printer
 * first, then any failover printers. mode parses the print-mode setting, and the object keeps no
 * state between calls.
 */
package com.mirafen.pos.printer

import com.google.gson.JsonParser
import com.mirafen.pos.order.persistence.entity.OrderItemEntity
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities
import java.util.Locale

object LogicalPrinterRouting {
    const val DEFAULT = "DEFAULT"

    /**
     * Separators are collapsed before matching, so " combined_and-item " becomes "COMBINED AND
     * ITEM" and maps to BOTH. A null or blank value falls back to COMBINED, and any other text
     * throws.
     */
    fun mode(value: String?): Mode = when (value?.trim()?.uppercase(Locale.US)?.replace(Regex("[ _-]+"), " ")) {
        "ITEM", "ITEM TICKET" -> Mode.ITEM
        "BOTH", "BOTH TICKETS", "COMBINED AND ITEM", "COMBINED + ITEM" -> Mode.BOTH
        null, "COMBINED", "COMBINED TICKET", "" -> Mode.COMBINED
        else -> throw IllegalArgumentException("Unsupported logical printer print mode: $value")
    }

    fun groups(items: List<OrderItemEntity>, logical: List<PosSettingsEntities.LogicalPrinterEntity>): Map<String, List<OrderItemEntity>> {
        // With no logical printers configured, every item goes to DEFAULT and its snapshot is
        // never read.
        if (logical.isEmpty()) return if (items.isEmpty()) emptyMap() else mapOf(DEFAULT to items)
        val byId = logical.associateBy { it.id.toString() }
        // The linked map keeps destinations in first-seen order. An item that lists two ids is
        // added to both lists.
        val out = linkedMapOf<String, MutableList<OrderItemEntity>>()
        items.forEach { item ->
            val ids = try {
                // A null snapshot counts as an empty array and routes to DEFAULT. A non-array or
                // non-string element throws and is wrapped. distinct stops the same item from
                // being added twice to one group.
                JsonParser.parseString(item.printerIdsSnapshotJson ?: "[]")
                    .asJsonArray
                    .map { it.asString }
                    .distinct()
            } catch (error: Exception) {
                throw KitchenRoutingException("Item ${item.orderItemId} has an invalid kitchen-printer assignment", error)
            }
            val missing = ids.filter { it !in byId }
            if (missing.isNotEmpty()) {
                throw KitchenRoutingException("Item ${item.orderItemId} references missing logical printer ${missing.joinToString()}")
            }
            // Only status 1 counts as active. One bad item fails the whole call, not just that
            // item.
            val inactive = ids.filter { byId[it]?.status != 1 }
            if (inactive.isNotEmpty()) {
                throw KitchenRoutingException("Item ${item.orderItemId} references inactive logical printer ${inactive.joinToString()}")
            }
            val targets = ids.ifEmpty { listOf(DEFAULT) }
            targets.forEach { id ->
                out.getOrPut(id) { mutableListOf() }.add(item)
            }
        }
        return out
    }

    fun candidates(
        destination: String,
        configuredPrinters: List<PrinterConfiguration>,
        physicalId: String? = null,
        copyTargetIds: List<String> = emptyList(),
        role: String = "KITCHEN"
    ): List<PrinterConfiguration> {
        val active = configuredPrinters.filter { !it.disabled && it.hasOutputAssignment }
        // When reprinting a saved copy, the named printer must still be active and becomes the
        // only primary. Failover skips the other copy targets and accepts printers that have no
        // logical ids or include this destination.
        if (physicalId != null) {
            val primary = active.firstOrNull { it.id == physicalId }
                ?: throw IllegalArgumentException("Physical printer $physicalId for this saved copy is no longer configured")
            val primaryJob = primary.copy(roles = listOf(role), backupRoles = emptyList())
            val failover = active.filter {
                it.id != physicalId &&
                    it.id !in copyTargetIds &&
                    (it.logicalPrinterIds.orEmpty().isEmpty() || destination in it.logicalPrinterIds.orEmpty()) &&
                    role in it.backupRoles
            }.map { it.copy(roles = emptyList(), backupRoles = listOf(role)) }
            return listOf(primaryJob) + failover
        }
        if (destination != DEFAULT) {
            val logical = active.filter { !it.isBackupOnly && destination in it.logicalPrinterIds.orEmpty() }
            // Two non-backup printers on one logical id throw, because such a destination must
            // already be split into per-printer copies.
            require(logical.size <= 1) {
                "Logical printer $destination must be expanded into physical copy jobs before delivery"
            }
            if (logical.isNotEmpty()) {
                val target = logical.single().copy(roles = listOf(role), backupRoles = emptyList())
                val failover = active.filter {
                    it.id != target.id &&
                        role in it.backupRoles &&
                        (it.logicalPrinterIds.orEmpty().isEmpty() || destination in it.logicalPrinterIds.orEmpty())
                }.map { it.copy(roles = emptyList(), backupRoles = listOf(role)) }
                return listOf(target) + failover
            }
        }
        // This point is reached for DEFAULT or an unmapped logical id. The check scans all
        // configured printers, including disabled ones.
        if (configuredPrinters.any { it.purposeAssignments }) return emptyList()
        val receipt = active.filter { "RECEIPT" in it.roles || "RECEIPT" in it.backupRoles }
        // With no receipt printers, this picks one non-backup, non-label printer with the lowest
        // priority, ties broken by id.
        val primary = receipt.ifEmpty {
            active.filter { !it.isBackupOnly && it.profile != "ECLINE_EC_3150D" && "LABEL" !in it.roles }
                .sortedWith(compareBy({ it.priority }, { it.id })).take(1)
        }
        return primary.map {
            it.copy(
                roles = if (receipt.isNotEmpty() && "RECEIPT" !in it.roles) emptyList() else listOf("KITCHEN"),
                backupRoles = if ("RECEIPT" in it.backupRoles) listOf("KITCHEN") else emptyList()
            )
        }
    }

    enum class Mode { COMBINED, ITEM, BOTH }
}
