/*
 * Holds one printer's saved setup: network address, role and backup-role assignments, priority and
 * output options. PrinterFailover picks printers by roles and backupRoles and orders them by
 * priority and displayName.
 */
package com.mirafen.pos.printer

data class PrinterConfiguration(
    val id: String,
    val displayName: String,
    val manufacturer: String,
    val model: String,
    val profile: String,
    val host: String,
    val port: Int,
    val macAddress: String?,
    val roles: List<String>,
    val backupRoles: List<String>,
    val priority: Int,
    val stableAddress: Boolean,
    val cutPaper: Boolean,
    val cashDrawer: Boolean,
    val lastTestedAt: Long?,
    val updatedAt: Long,
    val logicalPrinterIds: List<String> = emptyList(),
    val disabled: Boolean = false,
    val deviceIds: List<String>? = null,
    val purposeAssignments: Boolean = false,
    val summaryDeviceIds: List<String>? = null,
) {
    /** True when the printer has no primary role but serves as backup for at least one. */
    val isBackupOnly: Boolean
        get() = roles.isEmpty() && backupRoles.isNotEmpty()

    /**
     * False only when roles, backupRoles and logicalPrinterIds are all empty, so a logical-printer
     * link alone counts as an assignment.
     */
    val hasOutputAssignment: Boolean
        get() = roles.isNotEmpty() || backupRoles.isNotEmpty() || logicalPrinterIds.isNotEmpty()
}
