/*
 * Turns an MQTT event name and its payload into the set of data modules to refresh, plus a
 * classified entity reference. parse maps the trimmed event name to modules and reads an optional
 * prefix on the trimmed payload to pick the change type. The coordinator checks requiresRefresh
 * before starting any run. Instances cannot be changed after parse.
 */
package com.mirafen.pos.sync.incremental;

import com.mirafen.pos.sync.persistence.SyncModules;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Normalised interpretation of an enterprise MQTT invalidation event.
 */
public final class SyncInvalidation {

    public final String event;
    /**
     * Holds the payload exactly as received, untrimmed and possibly null.
     */
    public final String rawPayload;
    public final ChangeType changeType;
    public final String entityReference;
    public final Set<String> modules;

    private SyncInvalidation(String event,
                             String rawPayload,
                             ChangeType changeType,
                             String entityReference,
                             Set<String> modules) {
        this.event = event;
        this.rawPayload = rawPayload;
        this.changeType = changeType;
        this.entityReference = entityReference;
        this.modules = Collections.unmodifiableSet(
                new LinkedHashSet<>(modules));
    }

    public static SyncInvalidation parse(String event, String payload) {
        String normalisedEvent = trimToEmpty(event);
        String reference = trimToEmpty(payload);
        Set<String> modules = new LinkedHashSet<>();

        // Event names match case-sensitively after trimming; any one of the four catalog events
        // refreshes every catalog module, not only the one it names.
        switch (normalisedEvent) {
            case "productChanged":
            case "categoryChanged":
            case "menuChanged":
            case "modifierChanged":
                addCatalogModules(modules);
                break;
            case "posSettingsChanged":
                modules.add("pos_settings");
                break;
            case "taxChanged":
                modules.add("tax_settings");
                break;
            case "userChanged":
                modules.add("user");
                break;
            case "deviceChanged":
                modules.add("devices");
                break;
            case "storeLayoutChanged":
                modules.add("table");
                break;
            case "storeProfileChanged":
                modules.add("store_profile");
                break;
            default:
                // Unknown events refresh no module.
                break;
        }

        ChangeType type = ChangeType.CHANGED;
        // The prefix check ignores case, but the remainder keeps its casing. Example: "Deleted:
        // 42" gives DELETED with "42", "category:7" gives CATEGORY_SCOPE with "7", and an empty or
        // null payload gives UNKNOWN with a null reference. A bare "deleted:" gives DELETED with
        // an empty, non-null reference.
        String lowered = reference.toLowerCase(Locale.US);
        if (lowered.startsWith("deleted:")) {
            type = ChangeType.DELETED;
            reference = reference.substring("deleted:".length()).trim();
        } else if (lowered.startsWith("category:")) {
            type = ChangeType.CATEGORY_SCOPE;
            reference = reference.substring("category:".length()).trim();
        } else if (reference.isEmpty()) {
            type = ChangeType.UNKNOWN;
            reference = null;
        }

        return new SyncInvalidation(
                normalisedEvent, payload, type, reference, modules);
    }

    public boolean requiresRefresh() {
        return !modules.isEmpty();
    }

    public boolean requiresConsistencyRetry() {
        // Callers use this to tell whether the requested modules include POS settings or any
        // catalog module.
        if (modules.contains("pos_settings")) {
            return true;
        }
        for (String catalogModule : SyncModules.CATALOG_MODULES) {
            if (modules.contains(catalogModule)) {
                return true;
            }
        }
        return false;
    }

    private static void addCatalogModules(Set<String> modules) {
        modules.addAll(SyncModules.CATALOG_MODULES);
    }

    private static String trimToEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    public enum ChangeType {
        CHANGED,
        DELETED,
        CATEGORY_SCOPE,
        UNKNOWN
    }
}
