/*
 * Defines the string keys for sync modules and groups them into three ordered lists: the full
 * initial sync task order, the catalog modules, and the modules a secondary sync can refresh.
 * fromDataModule turns the remote tax module name into the local tax settings key and returns
 * every other name unchanged.
 */
package com.mirafen.pos.sync.persistence;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Sync module keys. */
public final class SyncModules {
    public static final String DEVICES = "devices";
    public static final String DATA_VERSIONS = "data_versions";
    public static final String PRODUCT = "product";
    public static final String CATEGORY = "category";
    public static final String MODIFIER = "modifier";
    public static final String MENU = "menu";
    public static final String TABLE = "table";
    public static final String USER = "user";
    public static final String POS_SETTINGS = "pos_settings";
    public static final String TAX_SETTINGS = "tax_settings";
    public static final String STORE_PROFILE = "store_profile";

    /**
     * The order here becomes each task's displayOrder when it is passed to
     * SyncStateRepository.createRun. SyncStorageRepository.saveLocalSnapshot rejects any module
     * that is not in this list.
     */
    public static final List<String> INITIAL_SYNC_TASKS = Collections.unmodifiableList(Arrays.asList(
            DEVICES,
            DATA_VERSIONS,
            PRODUCT,
            CATEGORY,
            MENU,
            MODIFIER,
            TABLE,
            USER,
            POS_SETTINGS,
            TAX_SETTINGS,
            STORE_PROFILE));

    /** Remote data module that is stored as tax settings. */
    public static final String ENTERPRISE_TAX_VERSION = "tax_rate";

    public static final List<String> CATALOG_MODULES = Collections.unmodifiableList(Arrays.asList(
            MODIFIER,
            PRODUCT,
            CATEGORY,
            MENU));

    /**
     * Holds every module in INITIAL_SYNC_TASKS except DEVICES and DATA_VERSIONS.
     */
    public static final List<String> SECONDARY_REFRESHABLE_MODULES = Collections.unmodifiableList(Arrays.asList(
            MODIFIER,
            PRODUCT,
            CATEGORY,
            MENU,
            TABLE,
            USER,
            POS_SETTINGS,
            TAX_SETTINGS,
            STORE_PROFILE));

    /**
     * For example, "tax_rate" becomes "tax_settings" and "product" stays "product". A null input
     * returns null, because equals is called on the constant.
     */
    public static String fromDataModule(String remoteDataModule) {
        if (ENTERPRISE_TAX_VERSION.equals(remoteDataModule)) return TAX_SETTINGS;
        return remoteDataModule;
    }

    private SyncModules() {
    }
}
