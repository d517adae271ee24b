/*
 * Groups combo order lines for printing: a line belongs to a combo when it has a parent client
 * line id or its product type is COMBO, ignoring case. root walks parent links up to the family's
 * top id, and ordered lays lines out so each parent comes right before its children. sameItem and
 * identicalFamilies decide whether two lines, or two whole families, match. All functions keep no
 * state and read only the lists passed in.
 */
package com.mirafen.pos.printer

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.mirafen.pos.order.persistence.entity.OrderItemEntity
import java.math.BigDecimal

object ComboPrintGroups {
    fun member(item: OrderItemEntity): Boolean =
        !item.comboParentClientLineId.isNullOrBlank() || item.productTypeSnapshot.equals("COMBO", true)

    /**
     * Returns the client line id, or else the order item id, of the topmost ancestor; a parent id
     * that names no line in the list is returned as is. For C with parent B and B with parent A,
     * where A has no parent, the result is A's id; a cycle stops at the first repeated line.
     */
    fun root(item: OrderItemEntity, items: List<OrderItemEntity>): String {
        var current = item
        // Guards against cyclic parent links.
        val visited = mutableSetOf<String>()
        while (!current.comboParentClientLineId.isNullOrBlank()) {
            val currentId = current.clientLineId ?: current.orderItemId
            if (!visited.add(currentId)) break
            val parentId = current.comboParentClientLineId!!
            current = items.firstOrNull { it.clientLineId == parentId } ?: return parentId
        }
        return current.clientLineId ?: current.orderItemId
    }

    /**
     * Depth-first pre-order: each line appears once, keyed by order item id, and its children
     * follow it in list order.
     */
    fun ordered(items: List<OrderItemEntity>): List<OrderItemEntity> {
        val result = mutableListOf<OrderItemEntity>()
        val visited = mutableSetOf<String>()

        fun visit(line: OrderItemEntity) {
            if (!visited.add(line.orderItemId)) return
            result += line
            // A line without a client line id cannot be anyone's parent, so it has no children
            // here.
            val lineId = line.clientLineId ?: return
            items.filter { !it.comboParentClientLineId.isNullOrBlank() && it.comboParentClientLineId == lineId }.forEach(::visit)
        }

        // Roots first (no parent, or parent missing from the list), then anything left over.
        items.filter { it.comboParentClientLineId.isNullOrBlank() || items.none { parent -> parent.clientLineId == it.comboParentClientLineId } }
            .forEach(::visit)
        // This second pass appends lines that no root reaches, such as lines in a parent cycle.
        items.forEach(::visit)
        return result
    }

    /**
     * Quantity is not compared, so lines that differ only in count still match; amounts compare by
     * value, so 1.0 equals 1.00, and a null note equals an empty one.
     */
    fun sameItem(item: OrderItemEntity, other: OrderItemEntity): Boolean {
        return item.productId == other.productId &&
            item.productName1Snapshot == other.productName1Snapshot &&
            item.productName2Snapshot == other.productName2Snapshot &&
            item.variantId == other.variantId &&
            item.productTypeSnapshot == other.productTypeSnapshot &&
            sameAmount(item.unitPriceSnapshot, other.unitPriceSnapshot) &&
            (item.itemNote ?: "") == (other.itemNote ?: "") &&
            sameModifiers(item.modifierSnapshotJson, other.modifierSnapshotJson) &&
            item.itemToGo == other.itemToGo &&
            item.weightUnit == other.weightUnit &&
            item.seatNo == other.seatNo &&
            item.printerIdsSnapshotJson == other.printerIdsSnapshotJson &&
            item.itemDiscountType == other.itemDiscountType &&
            sameAmount(item.itemDiscountValue, other.itemDiscountValue)
    }

    private fun sameAmount(a: BigDecimal?, b: BigDecimal?): Boolean =
        if (a == null || b == null) a == b else a.compareTo(b) == 0

    private fun sameModifiers(a: String?, b: String?): Boolean {
        // Fast path for identical text; otherwise both sides are parsed, and a side that fails to
        // parse makes the result false.
        if ((a ?: "") == (b ?: "")) return true
        val left = sameModifiersCanonical(a) ?: return false
        val right = sameModifiersCanonical(b) ?: return false
        return left == right
    }

    // Order-independent form of a modifier JSON array; null if it can't be parsed.
    private fun sameModifiersCanonical(s: String?): List<String>? =
        runCatching {
            // Null or blank text is read as an empty array, so it matches "[]".
            val text = if (s.isNullOrBlank()) "[]" else s
            JsonParser.parseString(text).asJsonArray
                .map(::canonicalJson)
                .sorted()
        }.getOrNull()

    /**
     * Object keys are sorted, so {"b":1,"a":2} and {"a":2,"b":1} give the same string; nested
     * array order is kept, and only the top-level list is sorted by the caller.
     */
    private fun canonicalJson(element: JsonElement): String =
        when {
            element.isJsonObject -> element.asJsonObject.entrySet()
                .sortedBy { it.key }
                .joinToString(prefix = "{", postfix = "}", separator = ",") { (key, value) ->
                    "\"$key\":${canonicalJson(value)}"
                }
            element.isJsonArray -> element.asJsonArray
                .joinToString(prefix = "[", postfix = "]", separator = ",", transform = ::canonicalJson)
            else -> element.toString()
        }

    /**
     * Lists are compared position by position, with the first element as each family's root; empty
     * lists, a root quantity of zero or less, or any weighted line never match.
     */
    fun identicalFamilies(a: List<OrderItemEntity>, b: List<OrderItemEntity>): Boolean {
        if (a.isEmpty() || a.size != b.size) return false
        val baseA = a.first().quantity ?: BigDecimal.ZERO
        val baseB = b.first().quantity ?: BigDecimal.ZERO
        if (baseA.signum() <= 0 || baseB.signum() <= 0) return false
        fun parentIndex(list: List<OrderItemEntity>, index: Int): Int =
            list.indexOfFirst { it.clientLineId != null && it.clientLineId == list[index].comboParentClientLineId }
        for (index in a.indices) {
            val left = a[index]
            val right = b[index]
            if (left.weighted || right.weighted ||
                !sameItem(left, right) ||
                parentIndex(a, index) != parentIndex(b, index)
            ) return false
            // Quantities must be proportional to each family's root quantity.
            val leftScaled = (left.quantity ?: BigDecimal.ZERO).multiply(baseB)
            val rightScaled = (right.quantity ?: BigDecimal.ZERO).multiply(baseA)
            if (leftScaled.compareTo(rightScaled) != 0) return false
        }
        return true
    }
}
