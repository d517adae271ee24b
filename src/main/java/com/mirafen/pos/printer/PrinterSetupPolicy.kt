/*
 * Merges printer configuration updates. savePhysical takes connection fields from the proposal but
 * keeps routing data from the stored record. saveAssignment replaces routing data on a stored,
 * enabled record after checking it against the model. A printer with no stored record gets empty
 * routing, priority 1, and the proposal's purpose assignments and summary devices.
 */
package com.mirafen.pos.printer

internal object PrinterSetupPolicy {
    fun savePhysical(
        proposed: PrinterConfiguration,
        existing: PrinterConfiguration?
    ): PrinterConfiguration {
        // Blocks switching between the label profile and a receipt profile while outputs are
        // assigned; switching between two receipt profiles, or with no assignments, passes.
        val labelModelChanges = existing != null &&
            existing.profile != proposed.profile &&
            existing.hasOutputAssignment &&
            (existing.profile == PrinterProfiles.ECLINE_EC_3150D) !=
            (proposed.profile == PrinterProfiles.ECLINE_EC_3150D)
        require(!labelModelChanges) {
            "Clear printer assignments before changing between label and receipt printer models"
        }
        // Any change in host, port, profile, MAC address or paper cutting clears lastTestedAt, so
        // a changed connection must be tested again.
        val samePhysicalIdentity = existing != null &&
            existing.host == proposed.host &&
            existing.port == proposed.port &&
            existing.profile == proposed.profile &&
            existing.macAddress == proposed.macAddress &&
            existing.cutPaper == proposed.cutPaper
        return proposed.copy(
            roles = existing?.roles ?: emptyList(),
            backupRoles = existing?.backupRoles ?: emptyList(),
            priority = existing?.priority ?: 1,
            lastTestedAt = if (samePhysicalIdentity) existing?.lastTestedAt else null,
            logicalPrinterIds = existing?.logicalPrinterIds ?: emptyList(),
            disabled = existing?.disabled ?: false,
            deviceIds = existing?.deviceIds ?: emptyList(),
            purposeAssignments = if (existing != null) existing.purposeAssignments else proposed.purposeAssignments,
            summaryDeviceIds = if (existing != null) existing.summaryDeviceIds else proposed.summaryDeviceIds
        )
    }

    fun saveAssignment(
        existing: PrinterConfiguration?,
        roles: List<String>,
        backups: List<String>,
        logicalIds: List<String>,
        deviceIds: List<String>,
        priority: Int
    ): PrinterConfiguration {
        require(existing != null && !existing.disabled) {
            "Save and enable the physical printer before assigning it"
        }
        // The label profile accepts only LABEL; every other profile accepts the five receipt-side
        // roles.
        val allowedRoles = if (existing.profile == PrinterProfiles.ECLINE_EC_3150D) {
            setOf("LABEL")
        } else {
            setOf("RECEIPT", "KITCHEN", "BAR", "REPORTS", "ONLINE_ORDER")
        }
        // Checked before removing duplicates, so repeated roles are allowed as long as each one is
        // permitted.
        require((roles + backups).all(allowedRoles::contains)) {
            "These output roles are not supported by this printer model"
        }
        require(priority in 1..99) { "Routing priority must be between 1 and 99" }
        // POS devices can be linked only when receipts are a primary or backup role.
        require(deviceIds.isEmpty() || ("RECEIPT" in roles || "RECEIPT" in backups)) {
            "Select Customer receipts before assigning POS devices"
        }
        return existing.copy(
            roles = roles.distinct(),
            backupRoles = backups.distinct().filterNot(roles::contains),
            priority = priority,
            logicalPrinterIds = logicalIds.distinct(),
            deviceIds = deviceIds.distinct()
        )
    }
}
