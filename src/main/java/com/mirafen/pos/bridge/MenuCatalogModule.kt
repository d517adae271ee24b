/*
 * Exposes menu lists, catalog reads and menu selection to React Native as promises that resolve
 * with a structured payload map instead of rejecting. Each bridge method passes its work to
 * executeStructured, which runs it on one background thread and turns any thrown exception into a
 * failure payload. The result then goes to resolveStructured, which converts it to a native map
 * and resolves the promise on the UI queue thread. The state store, repository, selection
 * coordinator and executor are created lazily on first use, and invalidate shuts the executor
 * down.
 */
package com.mirafen.pos.bridge

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.mirafen.pos.auth.NativeActionGrants
import com.mirafen.pos.catalog.CatalogRepository
import com.mirafen.pos.catalog.selection.MenuSelectionCoordinator
import com.mirafen.pos.diagnostics.DiagnosticLog
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MenuCatalogModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    private val stateStore: ActivationStateStore by lazy {
        ActivationStateStore(reactContext.applicationContext)
    }
    private val catalogRepository: CatalogRepository by lazy {
        CatalogRepository(reactContext.applicationContext)
    }
    private val selectionCoordinator: MenuSelectionCoordinator by lazy {
        MenuSelectionCoordinator(reactContext.applicationContext)
    }
    /**
     * A single thread means catalog reads and selections run one at a time, in the order the
     * bridge submitted them.
     */
    private val catalogExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    override fun getName(): String = MODULE_NAME

    override fun invalidate() {
        // shutdownNow drops queued tasks and interrupts the running one. Any later execute call
        // throws, and executeStructured reports that as an executor-failure payload.
        catalogExecutor.shutdownNow()
        super.invalidate()
    }

    @ReactMethod
    fun getMenus(promise: Promise) {
        executeStructured(promise) {
            MenuCatalogPayloads.menusSuccess(catalogRepository.getMenuSummaries())
        }
    }

    @ReactMethod
    fun getCatalog(menuId: String?, promise: Promise) {
        // The id is checked on the calling thread before anything is queued, so an invalid id
        // resolves at once without touching the repository.
        val safeMenuId = MenuCatalogAccessPolicy.parseMenuId(menuId)
        if (safeMenuId == null) {
            resolveStructured(promise, MenuCatalogPayloads.invalidMenuId(menuId))
            return
        }
        executeStructured(promise) {
            MenuCatalogPayloads.catalogResult(catalogRepository.getCatalog(safeMenuId))
        }
    }

    @ReactMethod
    fun getSelectedMenu(promise: Promise) {
        executeStructured(promise) {
            MenuCatalogPayloads.selectionResult(selectionCoordinator.getSelected("bridge-get-selected"))
        }
    }

    @ReactMethod
    fun refreshSelection(promise: Promise) {
        executeStructured(promise) {
            // The current snapshot is read before refreshing so that, if the refresh throws, the
            // failure payload can still report the selection that was in place. An exception from
            // this read is not caught here and becomes a repository failure in executeStructured.
            val currentSnapshot =
                selectionCoordinator.getSelected("bridge-refresh-retained").snapshot
            try {
                MenuCatalogPayloads.selectionResult(
                    selectionCoordinator.refreshForCurrentRole("bridge-refresh")
                )
            } catch (refreshExc: Exception) {
                DiagnosticLog.event("CATALOG_FAILED", "CATALOG", "read_or_select", refreshExc)
                MenuCatalogPayloads.selectionReconcileFailure(
                    refreshExc,
                    currentSnapshot,
                    "bridge-refresh"
                )
            }
        }
    }

    @ReactMethod
    fun selectMenu(menuId: String?, promise: Promise) {
        executeStructured(promise) {
            // The grant check runs inside the executor, so anything it throws is logged and
            // resolved as a repository-failure payload.
            NativeActionGrants.require("selectMenu", menuId)
            val role = stateStore.role
            // The role is checked before the id is parsed, so a forbidden role gets the
            // role-forbidden payload even when the id is also invalid.
            if (!MenuCatalogAccessPolicy.canSelect(role)) {
                return@executeStructured MenuCatalogPayloads.selectionRoleForbidden(role)
            }

            val safeMenuId = MenuCatalogAccessPolicy.parseMenuId(menuId)
                ?: return@executeStructured MenuCatalogPayloads.invalidMenuId(menuId)
            MenuCatalogPayloads.selectionResult(
                selectionCoordinator.selectMenu(role, safeMenuId, "bridge-select")
            )
        }
    }

    private fun executeStructured(
        promise: Promise,
        operation: () -> Map<String, Any>
    ) {
        // The outer try covers the case where execute itself throws, for example after invalidate.
        // The inner try covers failures of the operation on the worker thread.
        try {
            catalogExecutor.execute {
                val payload = try {
                    operation()
                } catch (opExc: Exception) {
                    DiagnosticLog.event("CATALOG_FAILED", "CATALOG", "read_or_select", opExc)
                    MenuCatalogPayloads.repositoryFailure(opExc)
                }
                resolveStructured(promise, payload)
            }
        } catch (executorExc: Exception) {
            DiagnosticLog.event("CATALOG_FAILED", "CATALOG", "read_or_select", executorExc)
            resolveStructured(
                promise,
                MenuCatalogPayloads.executorFailure(executorExc)
            )
        }
    }

    /**
     * The payload is cast without checking. If makeNativeMap throws, a repository-failure map
     * built from that exception is resolved instead.
     */
    private fun resolveStructured(promise: Promise, payload: Map<String, *>) {
        val map = try {
            @Suppress("UNCHECKED_CAST")
            Arguments.makeNativeMap(payload as Map<String, Any>)
        } catch (mapExc: Exception) {
            DiagnosticLog.event("CATALOG_FAILED", "CATALOG", "read_or_select", mapExc)
            Arguments.makeNativeMap(MenuCatalogPayloads.repositoryFailure(mapExc))
        }
        // Resolution is posted to the UI queue thread rather than made from the worker thread.
        reactContext.runOnUiQueueThread { promise.resolve(map) }
    }

    companion object {
        private const val MODULE_NAME = "MenuCatalog"
    }
}
