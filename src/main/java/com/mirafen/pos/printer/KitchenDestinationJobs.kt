/*
 * Expands one kitchen work intent into child print jobs. split picks the order rows that match the
 * work type and makes one job per logical destination. destinations then fans each job out to its
 * physical printers through physicalCopies, and fails when a named destination has no active,
 * non-backup printer. After that, one of two combo stages reshapes the jobs: either the
 * print-together branch, which groups combo rows per printer and root, or comboTickets, which
 * splits them into flat, summary, parent and child tickets. Child jobs are copies made by a Gson
 * round trip, and derived ids are name-based UUIDs built from the parent workIntentId, so the same
 * input always yields the same ids.
 */
package com.mirafen.pos.printer

import com.google.gson.Gson
import com.mirafen.pos.order.persistence.entity.OrderItemEntity
import com.mirafen.pos.order.persistence.entity.OrderWorkIntentEntity
import java.util.UUID

object KitchenDestinationJobs {
    /**
     * Expands one routed kitchen work intent into per-destination and
     * per-physical-printer jobs, then applies the combo print rules.
     * `workIntentId` and `sourceRequestId` are derived together for every job.
     */
    fun destinations(
        parent: OrderWorkIntentEntity,
        snapshot: PrintSnapshot,
        printers: List<PrinterConfiguration>,
    ): List<OrderWorkIntentEntity> {
        // One Gson instance serves every deep copy and every snapshot parse in this call.
        val gson = Gson()
        val logical = split(parent, snapshot)
        // Each logical job either becomes its physical copies or, through the ifEmpty fallback,
        // stays whole or is dropped.
        val expanded = logical.flatMap { job ->
            val jobSnapshot = gson.fromJson(job.printSnapshotJson, PrintSnapshot::class.java)
            if (
                jobSnapshot.deliveryDestination != null &&
                jobSnapshot.deliveryDestination != "DEFAULT" &&
                printers.none {
                    // Only enabled printers that are not backup-only count for this check, so a
                    // destination served only by disabled or backup printers fails the whole
                    // expansion.
                    !it.disabled &&
                        !it.isBackupOnly &&
                        it.logicalPrinterIds.orEmpty().contains(jobSnapshot.deliveryDestination)
                }
            ) {
                throw KitchenRoutingException(
                    "Logical printer ${jobSnapshot.deliveryDestination} has no active physical printer assignment",
                )
            }
            // This is empty when the job is already bound to a printer, has no destination or
            // DEFAULT, or when every matching printer is a label printer and the work type is not
            // KITCHEN_PRINT.
            physicalCopies(
                job,
                jobSnapshot,
                printers,
            ).ifEmpty {
                // Unlike the check above, this pool does not skip disabled printers, so a disabled
                // non-label printer still keeps the job.
                val logicalPool = printers.filter {
                    !it.isBackupOnly &&
                        it.logicalPrinterIds.orEmpty().contains(jobSnapshot.deliveryDestination)
                }
                if (logicalPool.isEmpty()) {
                    // No printer is mapped at all (for example a DEFAULT or null destination), so
                    // the job keeps its original target.
                    listOf(job)
                } else if (logicalPool.any { !it.roles.contains("LABEL") }) {
                    listOf(job)
                } else if (parent.workType == "KITCHEN_PRINT") {
                    listOf(job)
                } else {
                    // Example: a resend routed to a destination whose only printers are label
                    // printers yields no job for that destination.
                    emptyList()
                }
            }
        }
        // The grouping below runs only when the setting is on, with false as the default; when it
        // runs, comboTickets is skipped.
        if (FoodcourtPrintRenderer.on(snapshot.settings?.comboSubcomboPrintTogether, false)) {
            // Per physical printer id, the combo root keys already seen, in first-seen order.
            val rootFamily = mutableMapOf<String, MutableList<String>>()
            // Keyed by "printerId:rootKey" and insertion-ordered; each value holds the first job
            // that reached the key and the ids of the rows collected for it.
            val split = linkedMapOf<String, Pair<OrderWorkIntentEntity, LinkedHashSet<String>>>()
            val out = mutableListOf<OrderWorkIntentEntity>()
            expanded.forEach { job ->
                val jobSnapshot = gson.fromJson(job.printSnapshotJson, PrintSnapshot::class.java)
                // Non-physical, label and COMBINED-mode jobs pass through unchanged.
                val logical = snapshot.logicalPrinters.orEmpty().firstOrNull {
                    it.id.toString() == jobSnapshot.deliveryDestination
                }
                val mode = LogicalPrinterRouting.mode(logical?.printMode)
                if (
                    jobSnapshot.deliveryPhysicalPrinterId == null ||
                    jobSnapshot.deliveryLabel ||
                    mode == LogicalPrinterRouting.Mode.COMBINED
                ) {
                    out += job
                    return@forEach
                }
                // Combo member rows eligible for this work type; resend and
                // delete select by sent/voided state instead of the original
                // sendToKitchenAt timestamp.
                val candidates = jobSnapshot.order.items.filter {
                    // The row filter matches split and comboTickets, but it adds the combo-member
                    // test and skips split's resendClientLineIds check.
                    ComboPrintGroups.member(it) && when (parent.workType) {
                        "KITCHEN_RESEND_PRINT" ->
                            it.itemStatus == "ACTIVE" && it.sendToKitchenAt != null
                        "KITCHEN_DELETE_PRINT" ->
                            it.voidedAt == parent.createdAt && it.sendToKitchenAt != null
                        else ->
                            it.itemStatus == "ACTIVE" &&
                                it.sendToKitchenAt == parent.createdAt
                    }
                }
                candidates.forEach { item ->
                    val root = ComboPrintGroups.root(item, snapshot.order.items)
                    val printerId = jobSnapshot.deliveryPhysicalPrinterId
                    val sortedFamily = rootFamily.getOrPut(printerId) { mutableListOf() }
                    val duplicateRoot = sortedFamily.firstOrNull { sameFamily ->
                        // With consolidation on, identical combo families on the
                        // same physical printer share one grouped job.
                        FoodcourtPrintRenderer.on(snapshot.settings?.kitchenConsolidateIdenticalItems) && ComboPrintGroups.identicalFamilies(
                            destinationsFamily(snapshot, sameFamily),
                            destinationsFamily(
                                snapshot,
                                root,
                            ),
                        )
                    }
                    // A root is recorded only when it is new and matches no existing family, so
                    // later identical families map onto the first one.
                    if (root !in sortedFamily && duplicateRoot == null) sortedFamily += root
                    // Example: on printer "p1", root "L7" gives "p1:L7"; a later root "L9" with an
                    // identical family also gives "p1:L7", so its rows join the same set.
                    val key = "${jobSnapshot.deliveryPhysicalPrinterId}:${duplicateRoot ?: root}"
                    val accumulator = split.getOrPut(key) {
                        // The first job that reaches a key becomes the template for the grouped
                        // combo job.
                        job to linkedSetOf()
                    }
                    accumulator.second += item.orderItemId
                }
                if (mode == LogicalPrinterRouting.Mode.ITEM) {
                    // ITEM mode drops the combo members from this job.
                    jobSnapshot.order.items = jobSnapshot.order.items.filterNot(ComboPrintGroups::member)
                } else {
                    // Other modes keep the job but skip its combo items.
                    jobSnapshot.deliverySkipComboItems = true
                }
                // The changed snapshot is written back into the same job object, which may already
                // be the template in split, so the copy below parses the changed JSON.
                job.printSnapshotJson = gson.toJson(jobSnapshot)
                // A job is dropped only when no rows are left, as in ITEM mode when every row was
                // a combo member.
                if (jobSnapshot.order.items.isNotEmpty()) out += job
            }
            split.forEach { (key, value) ->
                val item = gson.fromJson(
                    gson.toJson(value.first),
                    OrderWorkIntentEntity::class.java,
                )
                // Each grouped combo job is an independent copy of its source job.
                val itemSnapshot = gson.fromJson(item.printSnapshotJson, PrintSnapshot::class.java)
                // Rows are taken from the top-level snapshot by id, so the grouped job gets rows
                // from every routed destination, not only the template's.
                itemSnapshot.order.items = snapshot.order.items.filter { it.orderItemId in value.second }
                    .let(ComboPrintGroups::ordered)
                itemSnapshot.deliveryItemOnly = true
                itemSnapshot.deliverySkipComboItems = false
                // The id and sourceRequestId share one seed string, so a rerun on the same parent
                // and key gives the same id.
                item.workIntentId = UUID
                    .nameUUIDFromBytes("${parent.workIntentId}:combo:$key".toByteArray())
                    .toString()
                item.sourceRequestId = "${parent.workIntentId}:combo:$key"
                item.printSnapshotJson = gson.toJson(itemSnapshot)
                out += item
            }
            return out
        }
        // A null result means there are no combo rows, and the physical jobs are returned as they
        // are.
        comboTickets(parent, snapshot, expanded)?.let { return it }
        return expanded
    }

    /**
     * Collects every row in the whole snapshot whose combo root equals the given key, in combo
     * print order.
     */
    private fun destinationsFamily(
        snapshot: PrintSnapshot,
        root: String,
    ): List<OrderItemEntity> = ComboPrintGroups.ordered(
        snapshot.order.items.filter {
            ComboPrintGroups.root(it, snapshot.order.items) == root
        },
    )

    /**
     * Per-root combo ticket mode. Returns null when no eligible combo rows
     * exist; otherwise produces flat, summary, parent and child tickets for
     * each non-label job, and keeps label jobs whole.
     */
    private fun comboTickets(
        parent: OrderWorkIntentEntity,
        snapshot: PrintSnapshot,
        jobs: List<OrderWorkIntentEntity>,
    ): List<OrderWorkIntentEntity>? {
        // Same row selection as split, except that resends ignore resendClientLineIds here.
        val active = (snapshot.order.items ?: emptyList()).filter {
            when (parent.workType) {
                "KITCHEN_RESEND_PRINT" ->
                    it.itemStatus == "ACTIVE" && it.sendToKitchenAt != null
                "KITCHEN_DELETE_PRINT" ->
                    it.voidedAt == parent.createdAt && it.sendToKitchenAt != null
                else -> it.itemStatus == "ACTIVE" &&
                    it.sendToKitchenAt == parent.createdAt
            }
        }
        // Roots are matched case-insensitively on productTypeSnapshot, while children are any rows
        // with a non-blank comboParentClientLineId.
        val comboRoots = active.filter { it.productTypeSnapshot.equals("COMBO", ignoreCase = true) }
        val decomposed = active.filter { !it.comboParentClientLineId.isNullOrBlank() }
        if (comboRoots.isEmpty() && decomposed.isEmpty()) return null
        val consolidate = FoodcourtPrintRenderer.on(
            snapshot.settings?.kitchenConsolidateIdenticalItems,
        )
        // With consolidation on, identical combo roots share one group.
        val identityRoots = mutableListOf<String>()
        // Maps each root key to the key of its group representative; example: with consolidation
        // on and identical families A and B, identityRoots becomes [A] and groupFor becomes {A: A,
        // B: A}.
        val groupFor = mutableMapOf<String, String>()
        comboRoots.forEach { root ->
            val identity = root.rootKey()
            // Families are compared over the active rows only, so rows outside this work type
            // never block a match.
            val match = if (!consolidate) null else identityRoots.firstOrNull { other ->
                activeFamily(active, other).let { a ->
                    ComboPrintGroups.identicalFamilies(
                        a,
                        activeFamily(active, identity),
                    )
                }
            }
            if (match == null) identityRoots += identity
            groupFor[identity] = match ?: identity
        }
        val gson = Gson()
        val out = mutableListOf<OrderWorkIntentEntity>()
        jobs.forEach { job ->
            val jobSnapshot = gson.fromJson(job.printSnapshotJson, PrintSnapshot::class.java)
            val logical = snapshot.logicalPrinters.orEmpty().firstOrNull {
                it.id.toString() == jobSnapshot.deliveryDestination
            }
            // Combined jobs pass through unchanged.
            if (LogicalPrinterRouting.mode(logical?.printMode) == LogicalPrinterRouting.Mode.COMBINED) {
                out += job
                return@forEach
            }
            // Label jobs get no combo tickets; they pass through unchanged, as with print-together.
            if (jobSnapshot.deliveryLabel) {
                out += job
                return@forEach
            }
            val jobRoots = jobSnapshot.order.items.orEmpty()
                .filter { it.productTypeSnapshot.equals("COMBO", ignoreCase = true) }
            val jobChildren = jobSnapshot.order.items.orEmpty()
                .filter { !it.comboParentClientLineId.isNullOrBlank() }
            // Rows that are not combo members go on one flat ticket that keeps the source job's
            // workIntentId and sourceRequestId.
            val passiveFamilies = jobSnapshot.order.items.orEmpty()
                .filterNot(ComboPrintGroups::member)
            if (passiveFamilies.isNotEmpty()) {
                val flatFamily = gson.fromJson(gson.toJson(job), OrderWorkIntentEntity::class.java)
                val flatSnapshot = gson.fromJson(
                    flatFamily.printSnapshotJson,
                    PrintSnapshot::class.java,
                )
                flatSnapshot.order.items = passiveFamilies
                flatFamily.printSnapshotJson = gson.toJson(flatSnapshot)
                out += flatFamily
            }
            // One summary ticket and one parent ticket per combo group.
            val byGroup = linkedMapOf<String, MutableList<OrderItemEntity>>()
            // A root that is not in groupFor falls back to its own key as the group.
            jobRoots.forEach { root ->
                byGroup.getOrPut(
                    groupFor[root.rootKey()] ?: root.rootKey(),
                ) { mutableListOf() } += root
            }
            byGroup.forEach { (groupRoot, roots) ->
                val identityIds = roots
                    .flatMap { activeFamily(active, it.rootKey()) }
                    .map { it.orderItemId }
                    .toSet()
                val summary = gson.fromJson(gson.toJson(job), OrderWorkIntentEntity::class.java)
                val summarySnapshot = gson.fromJson(
                    summary.printSnapshotJson,
                    PrintSnapshot::class.java,
                )
                summarySnapshot.order.items = ComboPrintGroups.ordered(
                    snapshot.order.items.filter { it.orderItemId in identityIds },
                )
                summarySnapshot.deliveryComboSummary = true
                summarySnapshot.deliveryItemOnly = false
                // The seed includes the source job's workIntentId, so the same group printed on
                // two printers gets distinct ids.
                summary.workIntentId = UUID.nameUUIDFromBytes(
                    "${parent.workIntentId}:combo-summary:${job.workIntentId}:$groupRoot"
                        .toByteArray(),
                ).toString()
                summary.sourceRequestId = "${parent.workIntentId}:combo-summary:${job.workIntentId}:$groupRoot"
                summary.printSnapshotJson = gson.toJson(summarySnapshot)
                out += summary
                // Parent ticket carrying only this group's combo roots.
                val grant = gson.fromJson(gson.toJson(job), OrderWorkIntentEntity::class.java)
                val grantSnapshot = gson.fromJson(
                    grant.printSnapshotJson,
                    PrintSnapshot::class.java,
                )
                // The parent ticket lists only the group's root rows from this job, not their
                // children.
                grantSnapshot.order.items = roots
                grantSnapshot.deliveryComboSummary = false
                grantSnapshot.deliveryItemOnly = true
                grant.workIntentId = UUID.nameUUIDFromBytes(
                    "${parent.workIntentId}:combo-parent:${job.workIntentId}:$groupRoot"
                        .toByteArray(),
                ).toString()
                grant.sourceRequestId = "${parent.workIntentId}:combo-parent:${job.workIntentId}:$groupRoot"
                grant.printSnapshotJson = gson.toJson(grantSnapshot)
                out += grant
            }
            // Child rows are grouped by their root's group and their position
            // within the root's family.
            jobChildren.groupBy { row ->
                val root = ComboPrintGroups.root(row, active)
                val family = activeFamily(active, root)
                val position = family.indexOfFirst { it.orderItemId == row.orderItemId }
                "${groupFor[root] ?: root}#$position"
            }.forEach { (_, children) ->
                val child = gson.fromJson(gson.toJson(job), OrderWorkIntentEntity::class.java)
                val childSnapshot = gson.fromJson(
                    child.printSnapshotJson,
                    PrintSnapshot::class.java,
                )
                childSnapshot.order.items = children
                childSnapshot.deliveryItemOnly = true
                childSnapshot.deliveryComboSummary = false
                // Child ids are seeded from the first row in the bucket, so reordering rows would
                // change the id.
                child.workIntentId = UUID.nameUUIDFromBytes(
                    "${parent.workIntentId}:combo-child:${job.workIntentId}:${children.first().orderItemId}"
                        .toByteArray(),
                ).toString()
                child.sourceRequestId = "${parent.workIntentId}:combo-child:${job.workIntentId}:" +
                    children.first().orderItemId
                child.printSnapshotJson = gson.toJson(childSnapshot)
                out += child
            }
        }
        return out
    }

    /**
     * Uses clientLineId as the combo identity and falls back to orderItemId when it is null.
     */
    private fun OrderItemEntity.rootKey(): String = clientLineId ?: orderItemId

    /**
     * Same as destinationsFamily, but it resolves roots over the active rows only.
     */
    private fun activeFamily(
        active: List<OrderItemEntity>,
        root: String,
    ): List<OrderItemEntity> = ComboPrintGroups.ordered(
        active.filter { ComboPrintGroups.root(it, active) == root },
    )

    /**
     * Returns one copy of the job per matching physical printer. An empty list tells destinations
     * to fall back to its pool rules.
     */
    fun physicalCopies(
        parent: OrderWorkIntentEntity,
        snapshot: PrintSnapshot,
        printers: List<PrinterConfiguration>,
    ): List<OrderWorkIntentEntity> {
        // A job already bound to a physical printer is not fanned out again.
        if (snapshot.deliveryPhysicalPrinterId != null) return emptyList()
        val destination = snapshot.deliveryDestination ?: return emptyList()
        // DEFAULT destinations keep their original target.
        if (destination == "DEFAULT") return emptyList()
        // Printer ids are de-duplicated and sorted, so copy order and deliveryPhysicalPrinterIds
        // stay stable across runs.
        val physical = printers
            .filter {
                !it.disabled &&
                    !it.isBackupOnly &&
                    it.logicalPrinterIds.orEmpty().contains(destination) &&
                    // Label printers only receive plain kitchen prints.
                    (
                        parent.workType == "KITCHEN_PRINT" ||
                            !it.roles.contains("LABEL")
                        )
            }
            .map { it.id }
            .distinct()
            .sorted()
        val gson = Gson()
        return physical.map { physicalId ->
            val jobSnapshot = gson.fromJson(gson.toJson(snapshot), PrintSnapshot::class.java)
            jobSnapshot.deliveryPhysicalPrinterId = physicalId
            // physicalId came from printers, so first always finds it; a copy is flagged as a
            // label job when that printer has the LABEL role.
            jobSnapshot.deliveryLabel = printers.first { it.id == physicalId }.roles.contains("LABEL")
            // Every copy carries the full sorted list of sibling printer ids.
            jobSnapshot.deliveryPhysicalPrinterIds = physical
            val job = gson.fromJson(gson.toJson(parent), OrderWorkIntentEntity::class.java)
            job.workIntentId = UUID.nameUUIDFromBytes(
                "${parent.workIntentId}:physical:$physicalId".toByteArray(),
            ).toString()
            job.sourceRequestId = "${parent.workIntentId}:physical:$physicalId"
            // State and attemptCount are reset because the copy starts from the parent's
            // serialized fields, whatever its current state.
            job.state = "PENDING"
            job.attemptCount = 0
            job.printSnapshotJson = gson.toJson(jobSnapshot)
            job
        }
    }

    /**
     * Builds one PENDING job per logical destination returned by LogicalPrinterRouting.groups,
     * each job holding only its routed rows.
     */
    fun split(
        parent: OrderWorkIntentEntity,
        snapshot: PrintSnapshot,
    ): List<OrderWorkIntentEntity> {
        // Resends take active rows that were already sent, limited to resendClientLineIds when
        // that list is present; deletes take rows voided at the parent's createdAt; all other
        // types take active rows sent at exactly that instant.
        val items = (snapshot.order.items ?: emptyList()).filter {
            when (parent.workType) {
                "KITCHEN_RESEND_PRINT" ->
                    it.itemStatus == "ACTIVE" &&
                        it.sendToKitchenAt != null &&
                        (snapshot.resendClientLineIds?.contains(it.clientLineId) != false)
                "KITCHEN_DELETE_PRINT" ->
                    it.voidedAt == parent.createdAt && it.sendToKitchenAt != null
                else ->
                    it.itemStatus == "ACTIVE" &&
                        it.sendToKitchenAt == parent.createdAt
            }
        }
        val gson = Gson()
        return LogicalPrinterRouting.groups(
            items,
            snapshot.logicalPrinters ?: emptyList(),
        ).map { (destination, routedItems) ->
            val jobSnapshot = gson.fromJson(gson.toJson(snapshot), PrintSnapshot::class.java)
            jobSnapshot.deliveryDestination = destination
            val itemIds = routedItems.map { it.orderItemId }.toSet()
            jobSnapshot.order.items = jobSnapshot.order.items.filter { it.orderItemId in itemIds }
            // A new entity is built instead of a copy, so only the fields set here come from the
            // parent; fields not set here, such as attemptCount, keep the entity's defaults.
            OrderWorkIntentEntity().apply {
                workIntentId = UUID.nameUUIDFromBytes(
                    "${parent.workIntentId}:$destination".toByteArray(),
                ).toString()
                // The sourceRequestId and the name-based workIntentId share one seed, so
                // resplitting the same parent gives the same ids.
                sourceRequestId = "${parent.workIntentId}:$destination"
                orderId = parent.orderId
                workType = parent.workType
                state = "PENDING"
                scheduledAt = parent.scheduledAt
                createdAt = parent.createdAt
                updatedAt = parent.updatedAt
                lastError = parent.lastError
                printSnapshotJson = gson.toJson(jobSnapshot)
            }
        }
    }
}
