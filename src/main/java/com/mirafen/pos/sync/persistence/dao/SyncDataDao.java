/*
 * Declares the local store operations that sync code uses for products, categories, menus,
 * modifiers, tables, users, POS settings, devices, store profile, tax and data versions. Per-table
 * delete, insert and read methods are abstract, and default replace methods chain them. Each
 * replace method clears a data set and then inserts the new rows, so callers pass a complete
 * snapshot rather than changes. Devices are handled differently: they are pruned against a list of
 * ids and then upserted instead of wiped.
 */
package com.mirafen.pos.sync.persistence.dao;

import com.mirafen.pos.sync.persistence.entity.CategoryEntities;
import com.mirafen.pos.sync.persistence.entity.DataVersionEntity;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities;
import com.mirafen.pos.sync.persistence.entity.MenuEntities;
import com.mirafen.pos.sync.persistence.entity.ModifierEntities;
import com.mirafen.pos.sync.persistence.entity.PosSettingsEntities;
import com.mirafen.pos.sync.persistence.entity.ProductEntities;
import com.mirafen.pos.sync.persistence.entity.StoreProfileEntity;
import com.mirafen.pos.sync.persistence.entity.TableEntity;
import com.mirafen.pos.sync.persistence.entity.TaxEntities;
import com.mirafen.pos.sync.persistence.entity.UserEntities;

import java.util.List;

public interface SyncDataDao {
    void deleteProducts();

    void insertProducts(List<ProductEntities.ProductEntity> rows);

    void insertProductVariants(List<ProductEntities.ProductVariantEntity> rows);

    void insertProductModifierGroups(List<ProductEntities.ProductModifierGroupEntity> rows);

    List<ProductEntities.ProductEntity> getProducts();

    List<ProductEntities.ProductVariantEntity> getProductVariants();

    List<ProductEntities.ProductModifierGroupEntity> getProductModifierGroups();

    int productCount();

    ProductEntities.ProductEntity getProduct(long id);

    void deleteCategories();

    void insertCategories(List<CategoryEntities.CategoryEntity> rows);

    void insertCategoryModifierGroups(List<CategoryEntities.CategoryModifierGroupEntity> rows);

    List<CategoryEntities.CategoryEntity> getCategories();

    List<CategoryEntities.CategoryModifierGroupEntity> getCategoryModifierGroups();

    int categoryCount();

    void deleteMenus();

    void insertMenus(List<MenuEntities.MenuEntity> rows);

    void insertMenuCategories(List<MenuEntities.MenuCategoryEntity> rows);

    void insertMenuCategoryProducts(List<MenuEntities.MenuCategoryProductEntity> rows);

    List<MenuEntities.MenuEntity> getMenus();

    List<MenuEntities.MenuCategoryEntity> getMenuCategories();

    List<MenuEntities.MenuCategoryProductEntity> getMenuCategoryProducts();

    int menuCount();

    void deleteModifierGroups();

    void insertModifierGroups(List<ModifierEntities.ModifierGroupEntity> rows);

    void insertModifierItems(List<ModifierEntities.ModifierItemEntity> rows);

    List<ModifierEntities.ModifierGroupEntity> getModifierGroups();

    List<ModifierEntities.ModifierItemEntity> getModifierItems();

    int modifierGroupCount();

    void deleteTables();

    void insertTables(List<TableEntity> rows);

    List<TableEntity> getTables();

    int tableCount();

    void deleteUsers();

    void insertUsers(List<UserEntities.UserEntity> rows);

    void insertUserPermissions(List<UserEntities.UserPermissionEntity> rows);

    List<UserEntities.UserEntity> getUsers();

    List<UserEntities.UserPermissionEntity> getUserPermissions();

    List<UserEntities.UserPermissionEntity> getUserPermissions(long userId);

    UserEntities.UserEntity getUser(long id);

    int userCount();

    void deletePosSettings();

    void insertPosSettings(PosSettingsEntities.PosSettingsEntity row);

    int updatePosSettings(PosSettingsEntities.PosSettingsEntity row);

    void insertPaymentMethods(List<PosSettingsEntities.PaymentMethodEntity> rows);

    void insertDiscountTemplates(List<PosSettingsEntities.DiscountTemplateEntity> rows);

    void insertLogicalPrinters(List<PosSettingsEntities.LogicalPrinterEntity> rows);

    PosSettingsEntities.PosSettingsEntity getPosSettings();

    PosSettingsEntities.PaymentMethodEntity getPaymentMethod(long id);

    List<PosSettingsEntities.PaymentMethodEntity> getPaymentMethods();

    List<PosSettingsEntities.PaymentMethodEntity> getActivePaymentMethods();

    List<PosSettingsEntities.DiscountTemplateEntity> getDiscountTemplates();

    List<PosSettingsEntities.LogicalPrinterEntity> getLogicalPrinters();

    void deleteDevices();

    void deleteDevicesNotIn(List<String> deviceIds);

    void upsertDevices(List<DeviceEntities.RegisteredDeviceEntity> rows);

    List<DeviceEntities.RegisteredDeviceEntity> getDevices();

    DeviceEntities.RegisteredDeviceEntity getDevice(String deviceId);

    int deviceCount();

    void saveStoreProfile(StoreProfileEntity row);

    StoreProfileEntity getStoreProfile();

    void deleteTaxClasses();

    void insertTaxClasses(List<TaxEntities.TaxClassEntity> rows);

    void insertTaxItems(List<TaxEntities.TaxItemEntity> rows);

    List<TaxEntities.TaxClassEntity> getTaxClasses();

    List<TaxEntities.TaxItemEntity> getTaxItems();

    List<TaxEntities.TaxItemEntity> getTaxItems(String taxClassCode);

    TaxEntities.TaxClassEntity getTaxClass(String code);

    int taxClassCount();

    void deleteDataVersions();

    void insertDataVersions(List<DataVersionEntity> rows);

    List<DataVersionEntity> getDataVersions();

    /**
     * Only deleteProducts runs before the three inserts, so whether old variant and link rows go
     * away depends on what that method removes. Empty lists are passed straight to the inserts.
     */
    default void replaceProducts(List<ProductEntities.ProductEntity> products, List<ProductEntities.ProductVariantEntity> variants, List<ProductEntities.ProductModifierGroupEntity> links) {
        deleteProducts();
        insertProducts(products);
        insertProductVariants(variants);
        insertProductModifierGroups(links);
    }

    /**
     * Categories are inserted before their modifier-group link rows, which refer back to them
     * through categoryId.
     */
    default void replaceCategories(List<CategoryEntities.CategoryEntity> categories, List<CategoryEntities.CategoryModifierGroupEntity> links) {
        deleteCategories();
        insertCategories(categories);
        insertCategoryModifierGroups(links);
    }

    /**
     * Writes run top down: menus, then menu categories (each carrying menuId), then category
     * products (each carrying categoryId). Each level is written after the rows it points at.
     */
    default void replaceMenus(List<MenuEntities.MenuEntity> menus, List<MenuEntities.MenuCategoryEntity> categories, List<MenuEntities.MenuCategoryProductEntity> products) {
        deleteMenus();
        insertMenus(menus);
        insertMenuCategories(categories);
        insertMenuCategoryProducts(products);
    }

    /**
     * Groups go in before items because each ModifierItemEntity carries the groupId of its group.
     */
    default void replaceModifiers(List<ModifierEntities.ModifierGroupEntity> groups, List<ModifierEntities.ModifierItemEntity> items) {
        deleteModifierGroups();
        insertModifierGroups(groups);
        insertModifierItems(items);
    }

    default void replaceTables(List<TableEntity> rows) {
        deleteTables();
        insertTables(rows);
    }

    /**
     * Users are written before their permission rows, which getUserPermissions(userId) later reads
     * back per user.
     */
    default void replaceUsers(List<UserEntities.UserEntity> users, List<UserEntities.UserPermissionEntity> permissions) {
        deleteUsers();
        insertUsers(users);
        insertUserPermissions(permissions);
    }

    /**
     * One settings row replaces the old one, followed by payment methods, discount templates and
     * logical printers. Only deletePosSettings runs first, so what happens to the old rows of
     * those three lists depends on that method.
     */
    default void replacePosSettings(PosSettingsEntities.PosSettingsEntity settings, List<PosSettingsEntities.PaymentMethodEntity> paymentMethods, List<PosSettingsEntities.DiscountTemplateEntity> discountTemplates, List<PosSettingsEntities.LogicalPrinterEntity> logicalPrinters) {
        deletePosSettings();
        insertPosSettings(settings);
        insertPaymentMethods(paymentMethods);
        insertDiscountTemplates(discountTemplates);
        insertLogicalPrinters(logicalPrinters);
    }

    /**
     * Classes are inserted before items, and getTaxItems(String) reads items back by class code.
     */
    default void replaceTaxSettings(List<TaxEntities.TaxClassEntity> classes, List<TaxEntities.TaxItemEntity> items) {
        deleteTaxClasses();
        insertTaxClasses(classes);
        insertTaxItems(items);
    }

    /**
     * Versions are wiped and rewritten as a whole, so a module left out of rows has no version row
     * afterwards.
     */
    default void replaceDataVersions(List<DataVersionEntity> rows) {
        deleteDataVersions();
        insertDataVersions(rows);
    }

    /**
     * Example: stored devices A, B and D; activeDeviceIds [A, B]; rows for B and C. D is removed,
     * A is kept unchanged, B is updated and C is inserted.
     */
    default void replaceDevices(List<DeviceEntities.RegisteredDeviceEntity> rows, List<String> activeDeviceIds) {
        // A null list throws NullPointerException here. An empty list wipes every device instead
        // of calling deleteDevicesNotIn with nothing to keep.
        if (activeDeviceIds.isEmpty()) {
            deleteDevices();
        } else {
            deleteDevicesNotIn(activeDeviceIds);
        }
        // Every entry in rows is upserted, even one whose deviceId is not in activeDeviceIds, so
        // such a device is stored again after the prune.
        upsertDevices(rows);
    }
}
