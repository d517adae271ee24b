/*
 * Writes each sync module's data together with a SUCCEEDED module-state row in one database
 * transaction, so the stored rows and their recorded stamp, version and count change together.
 * Each save method checks the response, maps it to entity rows through SyncEntityMapper or
 * PosSettingsEntityMapper, and passes a write callback to persistModule. persistModule runs that
 * callback inside runInTransaction and then upserts the state. saveLocalSnapshot does the same for
 * one module of a local snapshot whose rows are already entities. Device writes also hand PENDING
 * device sync state to the state DAO, and resetRegisteredDeviceSync clears a device's module
 * versions and secondary initial runs.
 */
package com.mirafen.pos.sync.persistence;

import android.content.Context;
import android.util.Log;

import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.activation.dto.DeviceDto;
import com.mirafen.pos.activation.dto.DevicesResponse;
import com.mirafen.pos.network.ApiResponse;
import com.mirafen.pos.sync.dto.CategorySyncResponse;
import com.mirafen.pos.sync.dto.DataVersionResponse;
import com.mirafen.pos.sync.dto.MenuSyncResponse;
import com.mirafen.pos.sync.dto.ModifierSyncResponse;
import com.mirafen.pos.sync.dto.PosSettingsResponse;
import com.mirafen.pos.sync.dto.ProductSyncResponse;
import com.mirafen.pos.sync.dto.StoreProfileResponse;
import com.mirafen.pos.sync.dto.TableSyncResponse;
import com.mirafen.pos.sync.dto.TaxSettingsResponse;
import com.mirafen.pos.sync.dto.UserSyncResponse;
import com.mirafen.pos.sync.local.LocalSyncSnapshotResponse;
import com.mirafen.pos.sync.persistence.dao.SyncDataDao;
import com.mirafen.pos.sync.persistence.dao.SyncStateDao;
import com.mirafen.pos.sync.persistence.entity.CategoryEntities.CategoryModifierGroupEntity;
import com.mirafen.pos.sync.persistence.entity.DataVersionEntity;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities.DeviceSyncStateEntity;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities.RegisteredDeviceEntity;
import com.mirafen.pos.sync.persistence.entity.StoreProfileEntity;
import com.mirafen.pos.sync.persistence.entity.SyncControlEntities.SyncModuleStateEntity;
import com.mirafen.pos.sync.persistence.mapper.PosSettingsEntityMapper;
import com.mirafen.pos.sync.persistence.mapper.SyncEntityMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Persists sync responses together with matching module state. */
public class SyncStorageRepository {
    /**
     * Used for runInTransaction. Both DAOs below are taken from this database, so data writes and
     * state writes happen inside the same transaction.
     */
    private final BoxAppDatabase database;
    private final SyncDataDao dataDao;
    private final SyncStateDao stateDao;

    public SyncStorageRepository(Context context) {
        this(BoxAppDatabase.getInstance(context));
    }

    public SyncStorageRepository(BoxAppDatabase database) {
        this.database = database;
        dataDao = database.syncDataDao();
        stateDao = database.syncStateDao();
    }

    /**
     * Store profile ignores metadata.version and numbers itself: the stored version plus 1, or 1
     * when there is no state row or its version is null. For example, a stored 4 is written as 5.
     * The record count is always 1.
     */
    public void saveStoreProfile(StoreProfileResponse response, SyncWriteMetadata metadata) {
        requireSuccessful(response, SyncModules.STORE_PROFILE);
        StoreProfileEntity profile = StoreProfileEntity.from(response.data);
        // The current state is read before persistModule opens its transaction.
        SyncModuleStateEntity current = stateDao.getModuleState(SyncModules.STORE_PROFILE);
        long version = current != null && current.version != null ? current.version + 1L : 1L;
        SyncWriteMetadata versioned = new SyncWriteMetadata(metadata.runId, version, metadata.completedAt);
        persistModule(SyncModules.STORE_PROFILE, response.stamp, 1, versioned,
                () -> dataDao.saveStoreProfile(profile));
    }

    public void saveProducts(ProductSyncResponse response, SyncWriteMetadata metadata) {
        requireSuccessful(response, SyncModules.PRODUCT);
        // Mapping happens before the transaction, so a mapping exception leaves the stored data
        // and state untouched. recordCount counts products only, not variants or modifier-group
        // links.
        SyncEntityMapper.ProductRows rows = SyncEntityMapper.products(response);
        persistModule(SyncModules.PRODUCT, response.stamp, rows.products.size(), metadata,
                () -> dataDao.replaceProducts(rows.products, rows.variants, rows.modifierGroups));
    }

    public void saveCategories(CategorySyncResponse response, SyncWriteMetadata metadata) {
        requireSuccessful(response, SyncModules.CATEGORY);
        SyncEntityMapper.CategoryRows rows = SyncEntityMapper.categories(response);
        // The mapper reports links whose category or group is missing as skipped. They are logged
        // and left out of the write, and they do not fail the save.
        for (CategoryModifierGroupEntity orphan : rows.skippedOrphanModifierGroups) {
            Log.w("SyncStorageRepository", "Ignored orphan category-modifier link: id=" + orphan.id
                    + ", categoryId=" + orphan.categoryId
                    + ", modifierGroupId=" + orphan.modifierGroupId);
        }
        persistModule(SyncModules.CATEGORY, response.stamp, rows.categories.size(), metadata,
                () -> dataDao.replaceCategories(rows.categories, rows.modifierGroups));
    }

    public void saveMenus(MenuSyncResponse response, SyncWriteMetadata metadata) {
        requireSuccessful(response, SyncModules.MENU);
        SyncEntityMapper.MenuRows rows = SyncEntityMapper.menus(response);
        persistModule(SyncModules.MENU, response.stamp, rows.menus.size(), metadata,
                () -> dataDao.replaceMenus(rows.menus, rows.categories, rows.products));
    }

    public void saveModifiers(ModifierSyncResponse response, SyncWriteMetadata metadata) {
        requireSuccessful(response, SyncModules.MODIFIER);
        SyncEntityMapper.ModifierRows rows = SyncEntityMapper.modifiers(response);
        // recordCount counts modifier groups, not their items.
        persistModule(SyncModules.MODIFIER, response.stamp, rows.groups.size(), metadata,
                () -> dataDao.replaceModifiers(rows.groups, rows.items));
    }

    public void saveTables(TableSyncResponse response, SyncWriteMetadata metadata) {
        requireSuccessful(response, SyncModules.TABLE);
        List tables = SyncEntityMapper.tables(response);
        persistModule(SyncModules.TABLE, response.stamp, tables.size(), metadata,
                () -> dataDao.replaceTables(tables));
    }

    public void saveUsers(UserSyncResponse response, SyncWriteMetadata metadata) {
        requireSuccessful(response, SyncModules.USER);
        SyncEntityMapper.UserRows rows = SyncEntityMapper.users(response);
        persistModule(SyncModules.USER, response.stamp, rows.users.size(), metadata,
                () -> dataDao.replaceUsers(rows.users, rows.permissions));
    }

    /**
     * Settings form a single record with its child lists, so the count is fixed at 1.
     */
    public void savePosSettings(PosSettingsResponse response, SyncWriteMetadata metadata) {
        requireSuccessful(response, SyncModules.POS_SETTINGS);
        PosSettingsEntityMapper.PosSettingsRows rows = PosSettingsEntityMapper.map(response);
        persistModule(SyncModules.POS_SETTINGS, response.stamp, 1, metadata, () -> dataDao.replacePosSettings(
                rows.settings, rows.paymentMethods, rows.discountTemplates, rows.logicalPrinters));
    }

    public void saveTaxSettings(TaxSettingsResponse response, SyncWriteMetadata metadata) {
        requireSuccessful(response, SyncModules.TAX_SETTINGS);
        SyncEntityMapper.TaxRows rows = SyncEntityMapper.taxes(response);
        persistModule(SyncModules.TAX_SETTINGS, response.stamp, rows.classes.size(), metadata,
                () -> dataDao.replaceTaxSettings(rows.classes, rows.items));
    }

    public void saveDataVersions(DataVersionResponse response, SyncWriteMetadata metadata) {
        requireSuccessful(response, SyncModules.DATA_VERSIONS);
        List<DataVersionEntity> versions = SyncEntityMapper.dataVersions(response);
        persistModule(SyncModules.DATA_VERSIONS, response.stamp, versions.size(), metadata,
                () -> dataDao.replaceDataVersions(versions));
    }

    /**
     * A PENDING state with initialSyncComplete false is built for every id in rows.deviceIds,
     * while recordCount is taken from rows.devices.
     */
    public void saveDevices(DevicesResponse response, SyncWriteMetadata metadata) {
        requireSuccessful(response, SyncModules.DEVICES);
        SyncEntityMapper.DeviceRows rows = SyncEntityMapper.devices(response);
        List<DeviceSyncStateEntity> deviceStates = new ArrayList<>();
        for (String deviceId : rows.deviceIds) {
            DeviceSyncStateEntity state = new DeviceSyncStateEntity();
            state.deviceId = deviceId;
            state.syncStatus = "PENDING";
            state.initialSyncComplete = false;
            deviceStates.add(state);
        }
        // Device rows and the states passed to insertDeviceSyncStatesIfMissing are written in one
        // transaction together with the module state. resetRegisteredDeviceSync instead uses
        // upsertDeviceSyncState.
        persistModule(SyncModules.DEVICES, response.stamp, rows.devices.size(), metadata, () -> {
            dataDao.replaceDevices(rows.devices, rows.deviceIds);
            stateDao.insertDeviceSyncStatesIfMissing(deviceStates);
        });
    }

    /**
     * Writes no module state and needs no metadata. The device row and its PENDING state go into
     * one transaction, and activeSyncRunId is left unset, unlike in resetRegisteredDeviceSync.
     */
    public void saveRegisteredDevice(DeviceDto device) {
        RegisteredDeviceEntity row = SyncEntityMapper.registeredDevice(device);
        DeviceSyncStateEntity state = new DeviceSyncStateEntity();
        state.deviceId = row.deviceId;
        state.syncStatus = "PENDING";
        state.initialSyncComplete = false;
        database.runInTransaction(() -> {
            dataDao.upsertDevices(Collections.singletonList(row));
            stateDao.insertDeviceSyncStatesIfMissing(Collections.singletonList(state));
        });
    }

    /** Clears a registered device's module versions and secondary initial runs and marks it pending for the given run. */
    public void resetRegisteredDeviceSync(DeviceDto device, String runId) {
        // A null, empty or whitespace-only id such as "  " is rejected before any mapping or
        // write.
        if (runId == null || runId.trim().isEmpty()) {
            throw new IllegalArgumentException("sync run ID is required");
        }
        RegisteredDeviceEntity row = SyncEntityMapper.registeredDevice(device);
        DeviceSyncStateEntity state = new DeviceSyncStateEntity();
        state.deviceId = row.deviceId;
        state.activeSyncRunId = runId;
        state.syncStatus = "PENDING";
        state.initialSyncComplete = false;
        // Inside one transaction it upserts the device row, deletes its module versions, deletes
        // its SECONDARY_INITIAL runs and then upserts the state. The device therefore ends
        // PENDING, tied to runId and with initialSyncComplete false.
        database.runInTransaction(() -> {
            dataDao.upsertDevices(Collections.singletonList(row));
            stateDao.deleteDeviceModuleVersions(row.deviceId);
            stateDao.deleteSyncRuns(SyncStateRepository.TYPE_SECONDARY_INITIAL, row.deviceId);
            stateDao.upsertDeviceSyncState(state);
        });
    }

    public List<DataVersionEntity> getStoredDataVersions() {
        return dataDao.getDataVersions();
    }

    /** Persists one module of a local sync snapshot. */
    public void saveLocalSnapshot(LocalSyncSnapshotResponse response, SyncWriteMetadata metadata) {
        // A null response fails with "local snapshot response is required". Otherwise the error
        // message names response.dataModule, and the lines after this can read the response's
        // fields.
        requireSuccessful(response, response == null ? "local snapshot" : response.dataModule);
        String module = response.dataModule;
        // Because this check runs before the switch, a null module fails here with "Unknown local
        // sync module: null" instead of reaching the switch on a null string.
        if (!SyncModules.INITIAL_SYNC_TASKS.contains(module)) {
            throw new IllegalArgumentException("Unknown local sync module: " + module);
        }
        // Snapshot rows are already entities, so nothing is mapped here. safe() writes a missing
        // list as an empty list instead of failing, and metadata.version is stored as given for
        // every module, including store profile.
        switch (module) {
            case SyncModules.STORE_PROFILE:
                // Store profile and POS settings must be present, unlike the list-based modules,
                // which accept missing lists.
                if (response.storeProfile == null || response.storeProfile.profile() == null) {
                    throw new IllegalArgumentException("Store profile snapshot is empty");
                }
                persistModule(module, response.stamp, 1, metadata,
                        () -> dataDao.saveStoreProfile(StoreProfileEntity.from(response.storeProfile.profile())));
                break;
            case SyncModules.TABLE:
                persistModule(module, response.stamp, safe(response.tables).size(), metadata,
                        () -> dataDao.replaceTables(safe(response.tables)));
                break;
            case SyncModules.USER:
                persistModule(module, response.stamp, safe(response.users).size(), metadata,
                        () -> dataDao.replaceUsers(safe(response.users), safe(response.userPermissions)));
                break;
            case SyncModules.PRODUCT:
                persistModule(module, response.stamp, safe(response.products).size(), metadata,
                        () -> dataDao.replaceProducts(
                                safe(response.products), safe(response.productVariants), safe(response.productModifierGroups)));
                break;
            case SyncModules.CATEGORY:
                persistModule(module, response.stamp, safe(response.categories).size(), metadata,
                        () -> dataDao.replaceCategories(safe(response.categories), safe(response.categoryModifierGroups)));
                break;
            case SyncModules.MODIFIER:
                persistModule(module, response.stamp, safe(response.modifierGroups).size(), metadata,
                        () -> dataDao.replaceModifiers(safe(response.modifierGroups), safe(response.modifierItems)));
                break;
            case SyncModules.MENU:
                persistModule(module, response.stamp, safe(response.menus).size(), metadata,
                        () -> dataDao.replaceMenus(
                                safe(response.menus), safe(response.menuCategories), safe(response.menuCategoryProducts)));
                break;
            case SyncModules.TAX_SETTINGS:
                persistModule(module, response.stamp, safe(response.taxClasses).size(), metadata,
                        () -> dataDao.replaceTaxSettings(safe(response.taxClasses), safe(response.taxItems)));
                break;
            case SyncModules.POS_SETTINGS:
                if (response.posSettings == null) {
                    throw new IllegalArgumentException("POS settings snapshot is empty");
                }
                persistModule(module, response.stamp, 1, metadata,
                        () -> dataDao.replacePosSettings(response.posSettings,
                                safe(response.paymentMethods), safe(response.discountTemplates),
                                safe(response.logicalPrinters)));
                break;
            case SyncModules.DATA_VERSIONS:
                persistModule(module, response.stamp, safe(response.dataVersions).size(), metadata,
                        () -> dataDao.replaceDataVersions(safe(response.dataVersions)));
                break;
            case SyncModules.DEVICES:
                // Every device is checked before any write, so one null or blank-id entry aborts
                // the whole module and nothing is written.
                List<RegisteredDeviceEntity> devices = safe(response.devices);
                List<String> deviceIds = new ArrayList<>();
                List<DeviceSyncStateEntity> deviceStates = new ArrayList<>();
                for (RegisteredDeviceEntity device : devices) {
                    if (device == null || device.deviceId == null || device.deviceId.trim().isEmpty()) {
                        throw new IllegalArgumentException("Device snapshot contains an invalid device");
                    }
                    deviceIds.add(device.deviceId);
                    DeviceSyncStateEntity state = new DeviceSyncStateEntity();
                    state.deviceId = device.deviceId;
                    state.syncStatus = "PENDING";
                    state.initialSyncComplete = false;
                    deviceStates.add(state);
                }
                persistModule(module, response.stamp, devices.size(), metadata,
                        () -> {
                            dataDao.replaceDevices(devices, deviceIds);
                            stateDao.insertDeviceSyncStatesIfMissing(deviceStates);
                        });
                break;
            // Every key in INITIAL_SYNC_TASKS has a case above, so this is reached only if that
            // list and this switch no longer match.
            default:
                throw new IllegalArgumentException("Unknown local sync module: " + module);
        }
    }

    public RegisteredDeviceEntity getRegisteredDevice(String deviceId) {
        return dataDao.getDevice(deviceId);
    }

    /**
     * The state row is built before the transaction. Inside it, writeData runs first, so an
     * exception from it leaves runInTransaction before the state upsert runs. Status is always
     * SUCCEEDED, lastError is cleared, and lastAttemptAt and lastCompletedAt both take
     * completedAt.
     */
    private void persistModule(String module, String stamp, int recordCount,
                               SyncWriteMetadata metadata, Runnable writeData) {
        // Only the metadata object itself is required. A null version, run id or completedAt is
        // stored as it is.
        if (metadata == null) {
            throw new IllegalArgumentException("sync write metadata is required");
        }
        SyncModuleStateEntity state = new SyncModuleStateEntity();
        state.dataModule = module;
        state.version = metadata.version;
        state.stamp = stamp;
        state.status = "SUCCEEDED";
        state.lastRunId = metadata.runId;
        state.lastAttemptAt = metadata.completedAt;
        state.lastCompletedAt = metadata.completedAt;
        state.recordCount = recordCount;
        state.lastError = null;
        database.runInTransaction(() -> {
            writeData.run();
            stateDao.upsertModuleState(state);
        });
    }

    /**
     * A null response and an unsuccessful one both throw IllegalArgumentException naming the
     * module, before any mapping or write.
     */
    private static void requireSuccessful(ApiResponse response, String module) {
        if (response == null) {
            throw new IllegalArgumentException(module + " response is required");
        }
        if (!response.isSuccessful()) {
            throw new IllegalArgumentException(module + " response code is not 200");
        }
    }

    /**
     * Returns the given list itself when it is not null, and an immutable empty list otherwise.
     */
    private static <T> List<T> safe(List<T> rows) {
        return rows == null ? Collections.<T>emptyList() : rows;
    }
}
