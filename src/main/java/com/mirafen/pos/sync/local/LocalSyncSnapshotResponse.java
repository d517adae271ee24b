/*
 * Carries one module's snapshot from the host. It holds the ApiResponse status fields, the module
 * name, version, build time and record count, and one field for each table a snapshot can contain.
 * LocalSyncSnapshotRepository.getSnapshot fills only the fields of the requested module and also
 * sets the stamp, which is inherited from ApiResponse. Every list starts empty, so an unused list
 * is empty rather than null.
 */
package com.mirafen.pos.sync.local;

import com.mirafen.pos.network.ApiResponse;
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

import java.util.ArrayList;
import java.util.List;

public class LocalSyncSnapshotResponse extends ApiResponse {

    public String dataModule;
    /**
     * Copied from the module's stored sync state; it is not derived from the rows.
     */
    public Long version;
    /**
     * UTC timestamp text of when the host built this response.
     */
    public String generatedAt;
    /**
     * Size of the module's primary list, or 0 or 1 for the single-row modules. Secondary lists,
     * such as taxItems, are not added in.
     */
    public Integer recordCount;
    /**
     * Null unless the module is store_profile and the row exists.
     */
    public StoreProfileEntity storeProfile;
    /**
     * Null unless the module is pos_settings and the row exists.
     */
    public PosSettingsEntities.PosSettingsEntity posSettings;

    /**
     * Filled only for the devices module, with every registered device the host stores.
     */
    public List<DeviceEntities.RegisteredDeviceEntity> devices = new ArrayList<>();
    public List<DataVersionEntity> dataVersions = new ArrayList<>();
    public List<ProductEntities.ProductEntity> products = new ArrayList<>();
    public List<ProductEntities.ProductVariantEntity> productVariants = new ArrayList<>();
    public List<ProductEntities.ProductModifierGroupEntity> productModifierGroups = new ArrayList<>();
    public List<CategoryEntities.CategoryEntity> categories = new ArrayList<>();
    public List<CategoryEntities.CategoryModifierGroupEntity> categoryModifierGroups = new ArrayList<>();
    public List<MenuEntities.MenuEntity> menus = new ArrayList<>();
    public List<MenuEntities.MenuCategoryEntity> menuCategories = new ArrayList<>();
    public List<MenuEntities.MenuCategoryProductEntity> menuCategoryProducts = new ArrayList<>();
    public List<ModifierEntities.ModifierGroupEntity> modifierGroups = new ArrayList<>();
    public List<ModifierEntities.ModifierItemEntity> modifierItems = new ArrayList<>();
    public List<TableEntity> tables = new ArrayList<>();
    /**
     * When built by getSnapshot, these are copies with pinCode cleared.
     */
    public List<UserEntities.UserEntity> users = new ArrayList<>();
    public List<UserEntities.UserPermissionEntity> userPermissions = new ArrayList<>();
    public List<PosSettingsEntities.PaymentMethodEntity> paymentMethods = new ArrayList<>();
    public List<PosSettingsEntities.DiscountTemplateEntity> discountTemplates = new ArrayList<>();
    public List<PosSettingsEntities.LogicalPrinterEntity> logicalPrinters = new ArrayList<>();
    public List<TaxEntities.TaxClassEntity> taxClasses = new ArrayList<>();
    public List<TaxEntities.TaxItemEntity> taxItems = new ArrayList<>();
}
