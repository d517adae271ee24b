package com.mirafen.pos.printer

import com.mirafen.pos.order.persistence.entity.OrderItemEntity
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities

/** Splits selected kitchen items into ticket batches; `true` marks item tickets, `false` a summary ticket. */
object KitchenTicketBatches {
    fun build(
        selected: List<OrderItemEntity>,
        mode: LogicalPrinterRouting.Mode,
        settings: PosSettingsEntities.PosSettingsEntity?,
        snapshot: PrintSnapshot?,
    ): List<Pair<Boolean, List<OrderItemEntity>>> {
        // The summary batch, when present, is always added before item batches.
        val batches = mutableListOf<Pair<Boolean, List<OrderItemEntity>>>()
        // A delivery snapshot fixes a single batch: the combo summary or the item-only ticket.
        if (snapshot?.deliveryComboSummary == true) {
            batches.add(false to selected)
        } else if (snapshot?.deliveryItemOnly == true) {
            batches.add(true to selected)
        } else if (mode != LogicalPrinterRouting.Mode.ITEM) {
            batches.add(false to selected)
        }
        // Item batches are skipped whenever a delivery flag already fixed the single batch.
        if (snapshot?.deliveryComboSummary != true && snapshot?.deliveryItemOnly != true && (mode == LogicalPrinterRouting.Mode.ITEM || mode == LogicalPrinterRouting.Mode.BOTH)) {
            // Item tickets, optionally without combo members, grouped by the consolidation settings.
            val deliveryItems = selected.filterNot { snapshot?.deliverySkipComboItems == true && ComboPrintGroups.member(it) }
            FoodcourtPrintRenderer.printGroups(
                deliveryItems,
                FoodcourtPrintRenderer.on(settings?.kitchenConsolidateIdenticalItems),
                FoodcourtPrintRenderer.on(settings?.kitchenMergeIdenticalWeightItems, false),
            ).forEach { batches.add(true to it) }
        }
        // An empty selection still yields one empty summary batch outside ITEM mode.
        return batches
    }
}
