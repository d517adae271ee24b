/*
 * Decides which data modules need a refresh by comparing the enterprise data-version snapshot
 * against the versions held in local module state. plan first indexes the local versions by
 * module. It then walks the remote entries in order, records each version under its mapped module
 * name, and marks a module for refresh when it is refreshable and the versions differ or either
 * one is missing. The result is a read-only Plan, and supportsRefresh exposes the same module list
 * to callers that filter module names.
 */
package com.mirafen.pos.sync.incremental;

import com.mirafen.pos.sync.dto.DataVersionResponse;
import com.mirafen.pos.sync.persistence.SyncModules;
import com.mirafen.pos.sync.persistence.entity.SyncControlEntities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Compares the enterprise data-version snapshot with local module versions.
 * Only refreshable modules are planned for refresh; other version entries are
 * kept as reference data.
 */
public final class DataVersionReconciler {

    /**
     * Module names as mapped by SyncModules; any remote module outside this list still lands in
     * remoteVersions but is never planned for refresh.
     */
    private static final List<String> REFRESHABLE = Collections.unmodifiableList(Arrays.asList(
            "product", "category", "menu",
            "modifier", "pos_settings",
            "user", "tax_settings"));

    public Plan plan(DataVersionResponse remote,
                     List<SyncControlEntities.SyncModuleStateEntity> localStates) {
        // Null states or states without a module name are skipped; when two states share a module
        // name, the later one wins.
        Map<String, Long> localVersions = new HashMap<>();
        if (localStates != null) {
            for (SyncControlEntities.SyncModuleStateEntity state : localStates) {
                if (state != null && state.dataModule != null) {
                    localVersions.put(state.dataModule, state.version);
                }
            }
        }

        // A LinkedHashMap keeps the order of the remote snapshot, so remoteVersions and
        // modulesToRefresh both follow that order.
        Map<String, Long> remoteVersions = new LinkedHashMap<>();
        List<String> modulesToRefresh = new ArrayList<>();
        if (remote != null && remote.data != null) {
            for (DataVersionResponse.DataVersionDto dto : remote.data) {
                if (dto == null || dto.dataModule == null) {
                    continue;
                }
                String module = SyncModules.fromDataModule(dto.dataModule);
                remoteVersions.put(module, dto.version);
                if (!REFRESHABLE.contains(module)) {
                    continue;
                }
                Long local = localVersions.get(module);
                // Example: remote product 5 against local product 5 is skipped, while remote menu
                // 3 with no local menu entry is refreshed, as is any entry whose remote version is
                // null.
                if (dto.version == null || local == null || !dto.version.equals(local)) {
                    modulesToRefresh.add(module);
                }
            }
        }
        return new Plan(remoteVersions, modulesToRefresh);
    }

    public static boolean supportsRefresh(String module) {
        return REFRESHABLE.contains(module);
    }

    public static final class Plan {
        public final Map<String, Long> remoteVersions;
        public final List<String> modulesToRefresh;

        private Plan(Map<String, Long> remoteVersions, List<String> modulesToRefresh) {
            // Both collections are copied and then wrapped read-only, so the working collections
            // built in plan cannot change a returned Plan.
            this.remoteVersions = Collections.unmodifiableMap(new LinkedHashMap<>(remoteVersions));
            this.modulesToRefresh = Collections.unmodifiableList(new ArrayList<>(modulesToRefresh));
        }

        public boolean isUpToDate() {
            return modulesToRefresh.isEmpty();
        }
    }
}
