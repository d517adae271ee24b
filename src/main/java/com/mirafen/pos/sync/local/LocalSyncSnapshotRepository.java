/*
 * Serves the host side of local sync. It checks whether a requesting device is registered and
 * active, and it assembles a full snapshot of one sync module from the local database. getSnapshot
 * accepts only names in SyncModules.INITIAL_SYNC_TASKS and requires that module's stored state to
 * be SUCCEEDED. It then reads the state row and the module's tables within one database
 * transaction. Each module fills only its own fields of LocalSyncSnapshotResponse; the others keep
 * their defaults. User records are copied and their PIN codes cleared before they are returned.
 */
package com.mirafen.pos.sync.local;

import com.google.gson.Gson;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.activation.ActivationDeviceStateMapper;
import com.mirafen.pos.sync.persistence.SyncModules;
import com.mirafen.pos.sync.persistence.dao.SyncDataDao;
import com.mirafen.pos.sync.persistence.dao.SyncStateDao;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities;
import com.mirafen.pos.sync.persistence.entity.SyncControlEntities;
import com.mirafen.pos.sync.persistence.entity.UserEntities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LocalSyncSnapshotRepository {

    private final BoxAppDatabase database;
    /**
     * Both DAOs come from the same database that getSnapshot uses for its transaction, so their
     * reads share that transaction.
     */
    private final SyncDataDao dataDao;
    private final SyncStateDao stateDao;

    public LocalSyncSnapshotRepository(final BoxAppDatabase database) {
        this.database = database;
        this.dataDao = database.syncDataDao();
        this.stateDao = database.syncStateDao();
    }

    /**
     * A blank id or an unregistered device is not active. The statuses ActivationDeviceStateMapper
     * lists as inactive are inactive; any other counts as active, compared trimmed.
     */
    public boolean isRegisteredActiveDevice(final String deviceId) {
        if (isBlank(deviceId)) {
            return false;
        }
        final DeviceEntities.RegisteredDeviceEntity device = this.dataDao.getDevice(deviceId);
        // A registered device with a null or blank status is active: this returns true whenever
        // the device exists, and the mapper is not consulted.
        if (device == null || isBlank(device.status)) {
            return device != null;
        }
        return !ActivationDeviceStateMapper.isInactive(device.status.trim());
    }

    public LocalSyncSnapshotResponse getSnapshot(final String module) throws Exception {
        // This check rejects unknown names before a transaction opens. The switch default below
        // still rejects any initial-sync task that has no case there.
        if (!SyncModules.INITIAL_SYNC_TASKS.contains(module)) {
            throw new IllegalArgumentException("Unknown sync module: " + module);
        }
        return this.database.runInTransaction(() -> {
            final SyncControlEntities.SyncModuleStateEntity state = this.stateDao.getModuleState(module);
            // A missing state row or any other status, such as RUNNING or FAILED, is refused
            // rather than served with whatever rows exist.
            if (state == null || !"SUCCEEDED".equals(state.status)) {
                throw new IllegalStateException(module + " is not ready on the BoxApp");
            }
            final LocalSyncSnapshotResponse response = new LocalSyncSnapshotResponse();
            response.code = 200;
            response.msg = "success";
            response.dataModule = module;
            // version and stamp come from the module's stored state, not from the rows read below.
            response.version = state.version;
            response.stamp = state.stamp;
            // generatedAt records when this response was built, which is independent of when the
            // module's data last changed.
            response.generatedAt = now();
            // recordCount counts only the module's primary list. For example, tax_settings with 3
            // tax classes and 10 tax items reports 3.
            switch (module) {
                case "data_versions":
                    response.dataVersions = this.dataDao.getDataVersions();
                    response.recordCount = response.dataVersions.size();
                    break;
                case "tax_settings":
                    response.taxClasses = this.dataDao.getTaxClasses();
                    response.taxItems = this.dataDao.getTaxItems();
                    response.recordCount = response.taxClasses.size();
                    break;
                case "modifier":
                    response.modifierGroups = this.dataDao.getModifierGroups();
                    response.modifierItems = this.dataDao.getModifierItems();
                    response.recordCount = response.modifierGroups.size();
                    break;
                case "product":
                    response.products = this.dataDao.getProducts();
                    response.productVariants = this.dataDao.getProductVariants();
                    response.productModifierGroups = this.dataDao.getProductModifierGroups();
                    response.recordCount = response.products.size();
                    break;
                case "store_profile":
                    response.storeProfile = this.dataDao.getStoreProfile();
                    // store_profile and pos_settings hold a single row, so their count is 1 when
                    // the row exists and 0 when it is null.
                    response.recordCount = response.storeProfile == null ? 0 : 1;
                    break;
                case "menu":
                    response.menus = this.dataDao.getMenus();
                    response.menuCategories = this.dataDao.getMenuCategories();
                    response.menuCategoryProducts = this.dataDao.getMenuCategoryProducts();
                    response.recordCount = response.menus.size();
                    break;
                case "user":
                    response.users = new ArrayList<>();
                    // Round-tripping each user through JSON builds a separate object, so clearing
                    // pinCode does not alter the entity the DAO returned.
                    final Gson gson = new Gson();
                    // Copy each user so the PIN code is never sent to secondary devices
                    for (final UserEntities.UserEntity user : this.dataDao.getUsers()) {
                        final UserEntities.UserEntity safe = gson.fromJson(gson.toJson(user), UserEntities.UserEntity.class);
                        safe.pinCode = null;
                        response.users.add(safe);
                    }
                    // Permissions are passed through as read; only the user rows are copied.
                    response.userPermissions = this.dataDao.getUserPermissions();
                    response.recordCount = response.users.size();
                    break;
                case "category":
                    response.categories = this.dataDao.getCategories();
                    response.categoryModifierGroups = this.dataDao.getCategoryModifierGroups();
                    response.recordCount = response.categories.size();
                    break;
                case "pos_settings":
                    response.posSettings = this.dataDao.getPosSettings();
                    response.paymentMethods = this.dataDao.getPaymentMethods();
                    response.discountTemplates = this.dataDao.getDiscountTemplates();
                    response.logicalPrinters = this.dataDao.getLogicalPrinters();
                    response.recordCount = response.posSettings == null ? 0 : 1;
                    break;
                case "table":
                    response.tables = this.dataDao.getTables();
                    response.recordCount = response.tables.size();
                    break;
                case "devices":
                    response.devices = this.dataDao.getDevices();
                    response.recordCount = response.devices.size();
                    break;
                // Reached only for a name in INITIAL_SYNC_TASKS that has no case above. The
                // exception inside the transaction ends the call without a response.
                default:
                    throw new IllegalArgumentException("Unknown sync module: " + module);
            }
            return response;
        });
    }

    private static boolean isBlank(final String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * A new SimpleDateFormat is made on each call because instances of that class are not
     * thread-safe. The time is formatted in UTC with milliseconds and a literal Z suffix.
     */
    private static String now() {
        final SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.US
        );
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date());
    }
}
