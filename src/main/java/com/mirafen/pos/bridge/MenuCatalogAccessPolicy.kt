package com.mirafen.pos.bridge

import com.mirafen.pos.catalog.selection.MenuSelectionCoordinator

/**
 * Bridge-side checks for MenuCatalog: menu ids are Java Long decimal strings, and only the main
 * POS may select a menu.
 */
object MenuCatalogAccessPolicy {
    /** Null for a null, blank or non-Long-decimal id. */
    fun parseMenuId(menuId: String?): Long? = menuId?.toLongOrNull()

    fun canSelect(role: String?): Boolean = role == MenuSelectionCoordinator.ROLE_MAIN_BOXAPP_POS
}
