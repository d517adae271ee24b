/*
 * Converts sync and device API response DTOs into local entity rows, one static method per data
 * set. Each method walks the response lists, treating a null list as empty, and copies scalar
 * fields one for one. Nested JSON payloads are serialized into string columns, and combos are
 * attached to their products by matching ids. A missing key raises IllegalArgumentException, which
 * aborts the whole call, so no partially filled holder is returned. Parent and child rows come
 * back together in small holder classes, and the only state the methods share is one static Gson
 * instance.
 */
package com.mirafen.pos.sync.persistence.mapper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirafen.pos.activation.dto.DeviceDto;
import com.mirafen.pos.activation.dto.DevicesResponse;
import com.mirafen.pos.sync.dto.CategorySyncResponse;
import com.mirafen.pos.sync.dto.DataVersionResponse;
import com.mirafen.pos.sync.dto.MenuSyncResponse;
import com.mirafen.pos.sync.dto.ModifierSyncResponse;
import com.mirafen.pos.sync.dto.ProductSyncResponse;
import com.mirafen.pos.sync.dto.TableSyncResponse;
import com.mirafen.pos.sync.dto.TaxSettingsResponse;
import com.mirafen.pos.sync.dto.UserSyncResponse;
import com.mirafen.pos.sync.persistence.entity.CategoryEntities.CategoryEntity;
import com.mirafen.pos.sync.persistence.entity.CategoryEntities.CategoryModifierGroupEntity;
import com.mirafen.pos.sync.persistence.entity.DataVersionEntity;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities.RegisteredDeviceEntity;
import com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuCategoryEntity;
import com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuCategoryProductEntity;
import com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuEntity;
import com.mirafen.pos.sync.persistence.entity.ModifierEntities.ModifierGroupEntity;
import com.mirafen.pos.sync.persistence.entity.ModifierEntities.ModifierItemEntity;
import com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductEntity;
import com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductModifierGroupEntity;
import com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductVariantEntity;
import com.mirafen.pos.sync.persistence.entity.TableEntity;
import com.mirafen.pos.sync.persistence.entity.TaxEntities.TaxClassEntity;
import com.mirafen.pos.sync.persistence.entity.TaxEntities.TaxItemEntity;
import com.mirafen.pos.sync.persistence.entity.UserEntities.UserEntity;
import com.mirafen.pos.sync.persistence.entity.UserEntities.UserPermissionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static-only utility: the private constructor blocks instances, and each method builds and
 * returns fresh row lists without touching any other state.
 */
public final class SyncEntityMapper {
    /**
     * Shared by json(); Gson instances are thread-safe, so concurrent mapping calls can reuse this
     * one.
     */
    private static final Gson GSON = new Gson();

    private SyncEntityMapper() {
    }

    /**
     * Makes three independent passes over products, variant rows and product-to-modifier-group
     * links, with no check that a variant or link points at a product in this response. For each
     * product it scans every combo, and for each matching combo it scans every combo item, so the
     * work grows as products × combos × items. Example: product 7, combos [{id:3, productId:7}],
     * items [{comboId:3},{comboId:4}] gives combosJson
     * [{"id":3,"productId":7,"items":[{"comboId":3}]}].
     */
    public static ProductRows products(ProductSyncResponse response) {
        ProductRows rows = new ProductRows();
        for (ProductSyncResponse.ProductDto source : safe(response.products)) {
            ProductEntity entity = new ProductEntity();
            // A null id throws here and discards every row built so far in this call.
            entity.id = require(source.id, "product.id");
            entity.sort = source.sort;
            entity.categoryId = source.categoryId;
            entity.name1 = source.name1;
            entity.name2 = source.name2;
            entity.shortName = source.shortName;
            entity.btnColor = source.btnColor;
            entity.description1 = source.description1;
            entity.description2 = source.description2;
            entity.remarks = source.remarks;
            entity.printer = source.printer;
            entity.printerId = source.printerId;
            entity.createBy = source.createBy;
            entity.createTime = source.createTime;
            entity.updateBy = source.updateBy;
            entity.updateTime = source.updateTime;
            entity.image = source.image;
            entity.status = source.status;
            entity.isCombo = source.isCombo;
            entity.comboType = source.comboType;
            entity.isDiscountable = source.isDiscountable;
            entity.plu = source.plu;
            entity.isOpenPrice = source.isOpenPrice;
            entity.autoPopupModifierPage = source.autoPopupModifierPage;
            entity.hideReceipt = source.hideReceipt;
            entity.nonRevenue = source.nonRevenue;
            entity.isPayout = source.isPayout;
            entity.priceConfirm = source.priceConfirm;
            entity.isScaleItem = source.isScaleItem;
            entity.weightUnit = source.weightUnit;
            entity.storeId = source.storeId;
            entity.taxRateId = source.taxRateId;
            entity.taxClassCode = source.taxClassCode;
            // Absent or JSON-null elements become a null column rather than the text "null";
            // anything else is stored as its JSON text.
            entity.variantsJson = json(source.variants);
            entity.categoryFullPathJson = json(source.categoryFullPath);
            entity.priceA = source.priceA;
            entity.priceB = source.priceB;
            entity.priceC = source.priceC;
            entity.priceD = source.priceD;
            entity.priceE = source.priceE;
            entity.modifierIdsJson = json(source.modifierIds);
            entity.categoryModifierIdsJson = json(source.categoryModifierIds);
            JsonArray relatedCombos = new JsonArray();
            for (JsonObject combo : safe(response.combos)) {
                // Combos with no productId or a JSON-null productId are skipped before getAsLong
                // is called.
                if (combo.has("productId") && !combo.get("productId").isJsonNull()
                        && combo.get("productId").getAsLong() == entity.id) {
                    // The response's combo objects are reused for every product, so adding "items"
                    // to a deep copy keeps the next product's scan from seeing items added for an
                    // earlier one.
                    JsonObject copy = combo.deepCopy();
                    JsonArray items = new JsonArray();
                    for (JsonObject item : safe(response.comboItems)) {
                        // JsonElement equality is used on both ids, so numbers match by value, but
                        // a string "3" does not match the number 3. A combo without an "id" gets
                        // an empty items array.
                        if (item.has("comboId") && !item.get("comboId").isJsonNull()
                                && item.get("comboId").equals(combo.get("id"))) {
                            items.add(item.deepCopy());
                        }
                    }
                    copy.add("items", items);
                    relatedCombos.add(copy);
                }
            }
            // If the response carries no combos list, the product's own combos element is kept.
            // Otherwise the matched array is stored, which is "[]" rather than null when nothing
            // matched.
            entity.combosJson = response.combos == null ? json(source.combos) : relatedCombos.toString();
            entity.localCreateTime = source.localCreateTime;
            entity.localUpdateTime = source.localUpdateTime;
            rows.products.add(entity);
        }
        // Variants are a flat list; only their own id and productId must be present.
        for (ProductSyncResponse.VariantDto source : safe(response.variants)) {
            ProductVariantEntity entity = new ProductVariantEntity();
            entity.id = require(source.id, "variant.id");
            entity.productId = require(source.productId, "variant.productId");
            entity.name1 = source.name1;
            entity.name2 = source.name2;
            entity.priceA = source.priceA;
            entity.priceB = source.priceB;
            entity.priceC = source.priceC;
            entity.priceD = source.priceD;
            entity.priceE = source.priceE;
            entity.priceF = source.priceF;
            entity.priceG = source.priceG;
            entity.priceH = source.priceH;
            entity.priceI = source.priceI;
            entity.cost = source.cost;
            entity.isDefault = source.isDefault;
            entity.status = source.status;
            entity.sort = source.sort;
            entity.isCombo = source.isCombo;
            entity.point = source.point;
            entity.currentPrice = source.currentPrice;
            entity.replacedJson = json(source.replaced);
            rows.variants.add(entity);
        }
        // Link rows need all three ids; any null aborts the mapping.
        for (ProductSyncResponse.ProductModifierGroupDto source : safe(response.modifierGroups)) {
            ProductModifierGroupEntity entity = new ProductModifierGroupEntity();
            entity.id = require(source.id, "productModifierGroup.id");
            entity.productId = require(source.productId, "productModifierGroup.productId");
            entity.modifierGroupId = require(source.modifierGroupId, "productModifierGroup.modifierGroupId");
            rows.modifierGroups.add(entity);
        }
        return rows;
    }

    /**
     * Category ids are collected in the first loop so the second loop can tell which
     * modifier-group links point at a category in this response. The two loops must stay in this
     * order, or every link would look orphaned.
     */
    public static CategoryRows categories(CategorySyncResponse response) {
        CategoryRows rows = new CategoryRows();
        // Holds only ids from this response; categories already stored locally do not count.
        Set<Long> categoryIds = new HashSet<>();
        for (CategorySyncResponse.CategoryDto source : safe(response.categories)) {
            CategoryEntity entity = new CategoryEntity();
            entity.id = require(source.id, "category.id");
            entity.name1 = source.name1;
            entity.code = source.code;
            entity.name2 = source.name2;
            entity.btnColor = source.btnColor;
            entity.remarks = source.remarks;
            entity.shortName = source.shortName;
            entity.typeId = source.typeId;
            entity.status = source.status;
            entity.discountable = source.discountable;
            entity.printerId = source.printerId;
            entity.createBy = source.createBy;
            entity.createTime = source.createTime;
            entity.updateBy = source.updateBy;
            entity.updateTime = source.updateTime;
            entity.image = source.image;
            entity.sort = source.sort;
            entity.parentId = source.parentId;
            entity.storeId = source.storeId;
            entity.level = source.level;
            entity.taxRateId = source.taxRateId;
            entity.taxClassCode = source.taxClassCode;
            entity.modifierIdsJson = json(source.modifierIds);
            entity.modifiersJson = json(source.modifiers);
            entity.productsJson = json(source.products);
            entity.disabled = source.disabled;
            entity.fullName = source.fullName;
            entity.localCreateTime = source.localCreateTime;
            entity.localUpdateTime = source.localUpdateTime;
            rows.categories.add(entity);
            categoryIds.add(entity.id);
        }
        for (CategorySyncResponse.CategoryModifierGroupDto source : safe(response.modifierGroups)) {
            CategoryModifierGroupEntity entity = new CategoryModifierGroupEntity();
            entity.id = require(source.id, "categoryModifierGroup.id");
            entity.categoryId = require(source.categoryId, "categoryModifierGroup.categoryId");
            // Orphan links keep modifierGroupId without require, so an orphan row may carry null
            // there, while its id and categoryId were still required above.
            if (!categoryIds.contains(entity.categoryId)) {
                // Relationships whose category is not in this response are collected separately.
                entity.modifierGroupId = source.modifierGroupId;
                rows.skippedOrphanModifierGroups.add(entity);
                continue;
            }
            // Only links whose category is present need a modifierGroupId; a null one throws here.
            entity.modifierGroupId = require(source.modifierGroupId, "categoryModifierGroup.modifierGroupId");
            rows.modifierGroups.add(entity);
        }
        return rows;
    }

    /**
     * Copies menus, menu categories and menu-category products as three flat lists, with no check
     * that a category's menuId or a product's categoryId matches another row in the response.
     */
    public static MenuRows menus(MenuSyncResponse response) {
        MenuRows rows = new MenuRows();
        for (MenuSyncResponse.MenuDto source : safe(response.menus)) {
            MenuEntity entity = new MenuEntity();
            entity.id = require(source.id, "menu.id");
            entity.name1 = source.name1;
            entity.name2 = source.name2;
            entity.btnColor = source.btnColor;
            entity.remarks = source.remarks;
            entity.createBy = source.createBy;
            entity.createTime = source.createTime;
            entity.updateBy = source.updateBy;
            entity.updateTime = source.updateTime;
            entity.image = source.image;
            entity.sort = source.sort;
            entity.priceGroupId = source.priceGroupId;
            entity.ownerStoreId = source.ownerStoreId;
            entity.status = source.status;
            entity.startDate = source.startDate;
            entity.endDate = source.endDate;
            entity.productRows = source.productRows;
            entity.productColumns = source.productColumns;
            entity.productButtonHeight = source.productButtonHeight;
            entity.categoryRows = source.categoryRows;
            entity.categoryColumns = source.categoryColumns;
            entity.categoryButtonHeight = source.categoryButtonHeight;
            entity.menuCategoryColor = source.menuCategoryColor;
            entity.menuProductColor = source.menuProductColor;
            entity.menuFontColor = source.menuFontColor;
            entity.menuFontSize = source.menuFontSize;
            entity.storesJson = json(source.stores);
            entity.menuCategoriesJson = json(source.menuCategories);
            entity.deletedCategoryIdsJson = json(source.deletedCategoryIds);
            entity.fullName = source.fullName;
            entity.localCreateTime = source.localCreateTime;
            entity.localUpdateTime = source.localUpdateTime;
            rows.menus.add(entity);
        }
        for (MenuSyncResponse.MenuCategoryDto source : safe(response.menuCategories)) {
            MenuCategoryEntity entity = new MenuCategoryEntity();
            entity.id = require(source.id, "menuCategory.id");
            // Unlike the other optional ids, a missing originId is stored as 0 instead of null.
            entity.originId = source.originId == null ? 0L : source.originId;
            entity.menuId = require(source.menuId, "menuCategory.menuId");
            entity.name1 = source.name1;
            entity.name2 = source.name2;
            entity.btnColor = source.btnColor;
            entity.remarks = source.remarks;
            entity.image = source.image;
            entity.sort = source.sort;
            entity.parentId = source.parentId;
            entity.level = source.level;
            entity.categoryButtonColor = source.categoryButtonColor;
            entity.categoryFontSize = source.categoryFontSize;
            entity.categoryFontColor = source.categoryFontColor;
            entity.productIdsJson = json(source.productIds);
            entity.childrenJson = json(source.children);
            entity.productsJson = json(source.products);
            rows.categories.add(entity);
        }
        for (MenuSyncResponse.MenuCategoryProductDto source : safe(response.menuCategoryProducts)) {
            MenuCategoryProductEntity entity = new MenuCategoryProductEntity();
            entity.id = require(source.id, "menuCategoryProduct.id");
            entity.categoryId = require(source.categoryId, "menuCategoryProduct.categoryId");
            // productId is optional here, while categoryId is required.
            entity.productId = source.productId;
            entity.displayName1 = source.displayName1;
            entity.displayName2 = source.displayName2;
            entity.productButtonColor = source.productButtonColor;
            entity.productFontSize = source.productFontSize;
            entity.productFontColor = source.productFontColor;
            entity.sort = source.sort;
            rows.products.add(entity);
        }
        return rows;
    }

    /**
     * Maps modifier groups and their items separately; an item needs a groupId but is not checked
     * against the groups in this response.
     */
    public static ModifierRows modifiers(ModifierSyncResponse response) {
        ModifierRows rows = new ModifierRows();
        for (ModifierSyncResponse.ModifierGroupDto source : safe(response.modifierGroups)) {
            ModifierGroupEntity entity = new ModifierGroupEntity();
            entity.id = require(source.id, "modifierGroup.id");
            entity.type = source.type;
            entity.name1 = source.name1;
            entity.name2 = source.name2;
            entity.maxQuantity = source.maxQuantity;
            entity.minQuantity = source.minQuantity;
            entity.status = source.status;
            entity.isEmenu = source.isEmenu;
            entity.isOnline = source.isOnline;
            entity.isAll = source.isAll;
            entity.createBy = source.createBy;
            entity.createTime = source.createTime;
            entity.updateBy = source.updateBy;
            entity.updateTime = source.updateTime;
            entity.sort = source.sort;
            entity.storeId = source.storeId;
            // Group items are kept as JSON text as well as being mapped to item rows in the loop
            // below.
            entity.itemsJson = json(source.items);
            rows.groups.add(entity);
        }
        for (ModifierSyncResponse.ModifierItemDto source : safe(response.modifierItems)) {
            ModifierItemEntity entity = new ModifierItemEntity();
            entity.id = require(source.id, "modifierItem.id");
            entity.groupId = require(source.groupId, "modifierItem.groupId");
            entity.name1 = source.name1;
            entity.name2 = source.name2;
            entity.price = source.price;
            entity.productId = source.productId;
            entity.status = source.status;
            entity.sort = source.sort;
            entity.isFixedPrice = source.isFixedPrice;
            entity.isDefault = source.isDefault;
            entity.priceGroupId = source.priceGroupId;
            rows.items.add(entity);
        }
        return rows;
    }

    /**
     * One row per table with a plain field copy; only the id is required.
     */
    public static List<TableEntity> tables(TableSyncResponse response) {
        List<TableEntity> rows = new ArrayList<>();
        for (TableSyncResponse.TableDto source : safe(response.data)) {
            TableEntity entity = new TableEntity();
            entity.id = require(source.id, "table.id");
            entity.floorId = source.floorId;
            entity.name = source.name;
            entity.shape = source.shape;
            entity.type = source.type;
            entity.x = source.x;
            entity.y = source.y;
            entity.w = source.w;
            entity.h = source.h;
            entity.color = source.color;
            entity.border = source.border;
            entity.fontSize = source.fontSize;
            entity.fontColor = source.fontColor;
            entity.isBold = source.isBold;
            entity.storeId = source.storeId;
            entity.capacity = source.capacity;
            entity.section = source.section;
            entity.isDiscount = source.isDiscount;
            entity.discountRate = source.discountRate;
            entity.isServiceCharge = source.isServiceCharge;
            entity.rotation = source.rotation;
            entity.status = source.status;
            entity.menuId = source.menuId;
            rows.add(entity);
        }
        return rows;
    }

    /**
     * Each user yields one user row plus one permission row for each usable permission string,
     * linked through user.id.
     */
    public static UserRows users(UserSyncResponse response) {
        UserRows rows = new UserRows();
        for (UserSyncResponse.UserDto source : safe(response.data)) {
            UserEntity user = new UserEntity();
            user.id = require(source.id, "user.id");
            user.loginName = source.loginName;
            user.pinCode = source.pinCode;
            user.firstName = source.firstName;
            user.lastName = source.lastName;
            user.storeId = source.storeId;
            // This uses a new Gson and toJson(Object) rather than json(), so null permission
            // details are stored as the text "null" instead of a null column.
            user.permissionDetailsJson = new Gson().toJson(source.permissionDetails);
            rows.users.add(user);
            for (String permission : safe(source.permissions)) {
                // Null and blank entries are dropped, the kept string is stored untrimmed, and
                // duplicates become separate rows.
                if (permission != null && !permission.trim().isEmpty()) {
                    UserPermissionEntity row = new UserPermissionEntity();
                    row.userId = user.id;
                    row.permission = permission;
                    rows.permissions.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * Every tax class gets a class row, even with no items, and each of its items copies the class
     * code. A null or blank class code aborts the call.
     */
    public static TaxRows taxes(TaxSettingsResponse response) {
        TaxRows rows = new TaxRows();
        for (TaxSettingsResponse.TaxClassDto source : safe(response.data)) {
            String taxClassCode = require(source.taxClassCode, "taxClass.taxClassCode");
            TaxClassEntity taxClass = new TaxClassEntity();
            taxClass.taxClassCode = taxClassCode;
            rows.classes.add(taxClass);
            for (TaxSettingsResponse.TaxItemDto item : safe(source.taxItems)) {
                TaxItemEntity entity = new TaxItemEntity();
                entity.taxClassCode = taxClassCode;
                entity.code = item.code;
                entity.type = item.type;
                entity.name = item.name;
                entity.startDate = item.startDate;
                entity.endDate = item.endDate;
                entity.rate = item.rate;
                entity.rateType = item.rateType;
                // Example: class "A", code "T1", startDate null, endDate "E" gives "A|T1||E".
                // Because null and "" both become empty, two items differing only that way get the
                // same key.
                entity.taxItemKey = taxItemKey(taxClassCode, item);
                rows.items.add(entity);
            }
        }
        return rows;
    }

    /**
     * dataModule is the required key and must not be blank; the server's id is kept as serverId
     * and may be null.
     */
    public static List<DataVersionEntity> dataVersions(DataVersionResponse response) {
        List<DataVersionEntity> rows = new ArrayList<>();
        for (DataVersionResponse.DataVersionDto source : safe(response.data)) {
            DataVersionEntity row = new DataVersionEntity();
            row.dataModule = require(source.dataModule, "dataVersion.dataModule");
            row.serverId = source.id;
            row.storeId = source.storeId;
            row.url = source.url;
            row.version = source.version;
            row.updateTime = source.updateTime;
            row.localUpdateTime = source.localUpdateTime;
            rows.add(row);
        }
        return rows;
    }

    /**
     * deviceIds is filled in step with devices, so index i in both lists refers to the same
     * device. A null element in the list throws through registeredDevice.
     */
    public static DeviceRows devices(DevicesResponse response) {
        DeviceRows rows = new DeviceRows();
        for (DeviceDto source : safe(response.data)) {
            RegisteredDeviceEntity row = registeredDevice(source);
            rows.devices.add(row);
            rows.deviceIds.add(row.deviceId);
        }
        return rows;
    }

    /**
     * Converts one device DTO and is also used on its own outside list mapping. A null DTO or a
     * null or blank deviceId throws.
     */
    public static RegisteredDeviceEntity registeredDevice(DeviceDto source) {
        if (source == null) {
            throw new IllegalArgumentException("device is required");
        }
        RegisteredDeviceEntity row = new RegisteredDeviceEntity();
        row.deviceId = require(source.deviceId, "device.deviceId");
        row.serverId = source.id;
        row.storeId = source.storeId;
        row.storeLicenseId = source.storeLicenseId;
        row.databaseCode = source.databaseCode;
        row.code = source.code;
        row.deviceName = source.deviceName;
        row.deviceType = source.deviceType;
        row.stationNumber = source.stationNumber;
        row.deviceDisplayCode = source.deviceDisplayCode;
        row.boxAppEnabled = source.boxAppEnabled;
        row.status = source.status;
        row.isActive = source.isActive;
        row.registeredAt = source.registeredAt;
        row.lastHeartbeatTime = source.lastHeartbeatTime;
        row.startDate = source.startDate;
        row.endDate = source.endDate;
        row.graceDays = source.graceDays;
        row.localStartDate = source.localStartDate;
        row.localEndDate = source.localEndDate;
        row.localBoundTime = source.localBoundTime;
        row.localBeatTime = source.localBeatTime;
        return row;
    }

    /**
     * Joins class code, item code, start date and end date with "|", with null parts written as
     * empty text.
     */
    private static String taxItemKey(String taxClassCode, TaxSettingsResponse.TaxItemDto item) {
        return taxClassCode + "|" + nullToEmpty(item.code) + "|"
                + nullToEmpty(item.startDate) + "|" + nullToEmpty(item.endDate);
    }

    /**
     * JSON null and Java null are treated alike, so callers can pass optional DTO fields straight
     * through.
     */
    private static String json(JsonElement element) {
        return element == null || element.isJsonNull() ? null : GSON.toJson(element);
    }

    /**
     * Returns the checked value so a check and an assignment fit in one statement. The message
     * names the field path given by the caller.
     */
    private static Long require(Long value, String field) {
        if (value == null) {
            throw new IllegalArgumentException(field + " is required");
        }
        return value;
    }

    /**
     * Whitespace-only text is rejected, but the value returned is the original, untrimmed string.
     */
    private static String require(String value, String field) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(field + " is required");
        }
        return value;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * A non-null list is returned as the same instance, not a copy. The empty fallback is
     * immutable, which suits these loops because they only read.
     */
    private static <T> List<T> safe(List<T> values) {
        return values == null ? Collections.emptyList() : values;
    }

    /**
     * Holder for products(): the public lists are mutable and filled in response order.
     */
    public static final class ProductRows {
        public final List<ProductEntity> products = new ArrayList<>();
        public final List<ProductVariantEntity> variants = new ArrayList<>();
        public final List<ProductModifierGroupEntity> modifierGroups = new ArrayList<>();
    }

    /**
     * Holder for categories(): links whose category is absent go only to
     * skippedOrphanModifierGroups and never into modifierGroups.
     */
    public static final class CategoryRows {
        public final List<CategoryEntity> categories = new ArrayList<>();
        public final List<CategoryModifierGroupEntity> modifierGroups = new ArrayList<>();
        public final List<CategoryModifierGroupEntity> skippedOrphanModifierGroups = new ArrayList<>();
    }

    /**
     * Holder for menus(): menus, menu categories and menu-category products, each in response
     * order.
     */
    public static final class MenuRows {
        public final List<MenuEntity> menus = new ArrayList<>();
        public final List<MenuCategoryEntity> categories = new ArrayList<>();
        public final List<MenuCategoryProductEntity> products = new ArrayList<>();
    }

    /**
     * Holder for modifiers(): groups and items, filled by separate loops.
     */
    public static final class ModifierRows {
        public final List<ModifierGroupEntity> groups = new ArrayList<>();
        public final List<ModifierItemEntity> items = new ArrayList<>();
    }

    /**
     * Holder for users(): permission rows refer to users by userId.
     */
    public static final class UserRows {
        public final List<UserEntity> users = new ArrayList<>();
        public final List<UserPermissionEntity> permissions = new ArrayList<>();
    }

    /**
     * Holder for taxes(): item rows refer to their class by taxClassCode.
     */
    public static final class TaxRows {
        public final List<TaxClassEntity> classes = new ArrayList<>();
        public final List<TaxItemEntity> items = new ArrayList<>();
    }

    /**
     * Holder for devices(): deviceIds mirrors the device rows' deviceId values in the same order.
     */
    public static final class DeviceRows {
        public final List<RegisteredDeviceEntity> devices = new ArrayList<>();
        public final List<String> deviceIds = new ArrayList<>();
    }
}
