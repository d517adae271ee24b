/*
 * Maps one pre-loaded set of menu, category, product, variant and modifier rows into a catalog
 * snapshot for one menu. While it maps, it adds a text reason to a diagnostics list for each row
 * it drops. map first builds id-keyed indexes over the rows. It then walks the menu's categories
 * in sort order, prices each linked product through the shared resolver, and attaches size
 * variants and modifier groups. Last, it gathers the products named inside grouped combos into a
 * separate list. The diagnostics list is created in map and filled by both map and
 * mapModifierGroups. mapMenuSummaries and the static price-group helpers work on their own.
 */
package com.mirafen.pos.catalog;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mirafen.pos.pricing.PriceGroupNormalizer;
import com.mirafen.pos.pricing.PriceResolution;
import com.mirafen.pos.pricing.PriceResolutionPolicy;
import com.mirafen.pos.pricing.ProductPriceResolver;
import com.mirafen.pos.pricing.VariantSelectionPolicy;
import com.mirafen.pos.pricing.VariantSelector;
import com.mirafen.pos.sync.persistence.entity.CategoryEntities;
import com.mirafen.pos.sync.persistence.entity.MenuEntities;
import com.mirafen.pos.sync.persistence.entity.ModifierEntities;
import com.mirafen.pos.sync.persistence.entity.ProductEntities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Pure startup-catalog mapper from an immutable row snapshot to POS models.
 * <p>
 * It never opens or queries a database; it only maps the rows handed to it,
 * so it can be reused on any background or test thread.
 */
public final class CatalogMapper {
    /**
     * Marks a menu category whose originId is -1 as a blank placeholder. Such a category has no
     * names, no image and no products. Its style still falls back through the menu category's
     * colors and then the menu's colors.
     */
    private static final long BLANK_CATEGORY_ORIGIN_ID = -1L;

    /**
     * Each of these comparators orders rows by sort ascending, with null sorts last, and breaks
     * ties by id ascending. Two rows with equal sort, ids 4 and 9, come out as 4 then 9.
     */
    private static final Comparator<MenuEntities.MenuEntity> MENU_ORDER =
            (left, right) -> compareSortAndId(left.sort, left.id, right.sort, right.id);
    private static final Comparator<MenuEntities.MenuCategoryEntity> MENU_CATEGORY_ORDER =
            (left, right) -> compareSortAndId(left.sort, left.id, right.sort, right.id);
    private static final Comparator<MenuEntities.MenuCategoryProductEntity> MENU_PRODUCT_ORDER =
            (left, right) -> compareSortAndId(left.sort, left.id, right.sort, right.id);
    private static final Comparator<ModifierEntities.ModifierGroupEntity> MODIFIER_GROUP_ORDER =
            (left, right) -> compareSortAndId(left.sort, left.id, right.sort, right.id);
    private static final Comparator<ModifierEntities.ModifierItemEntity> MODIFIER_ITEM_ORDER =
            (left, right) -> compareSortAndId(left.sort, left.id, right.sort, right.id);
    /**
     * These single instances are shared by every call of map and by selectEligibleVariants.
     */
    private static final ProductPriceResolver PRICE_RESOLVER = new ProductPriceResolver();
    private static final VariantSelector VARIANT_SELECTOR = new VariantSelector();

    /**
     * Returns a snapshot for requestedMenuId. Each category of that menu is mapped in order, and
     * products that combos reference are listed after the categories. Every row that is excluded
     * for a reported cause leaves a line in the snapshot's diagnostics.
     */
    public CatalogModels.CatalogSnapshot map(
            long requestedMenuId,
            CatalogSource source,
            long nowMillis,
            TimeZone deviceTimeZone
    ) {
        // A selected menu id that is missing from the source produces an explicit
        // unavailable snapshot with no menu and no categories.
        if (source == null || source.menu == null
                || source.menu.id == null
                || source.menu.id != requestedMenuId) {
            // The unavailable snapshot uses the four-argument constructor, so it carries no combo
            // product list.
            ArrayList<String> unavailableDiagnostics = new ArrayList<>();
            unavailableDiagnostics.add("selected menu " + requestedMenuId + " is unavailable");
            return new CatalogModels.CatalogSnapshot(
                    requestedMenuId,
                    null,
                    new ArrayList<>(),
                    unavailableDiagnostics
            );
        }

        MenuEntities.MenuEntity menu = source.menu;
        // The active-window result is evaluated once here. Its reasons go into diagnostics
        // prefixed with the menu id, and the same result is later stored unprefixed on the
        // CatalogMenu.
        MenuActiveWindow.Evaluation activeWindow =
                MenuActiveWindow.evaluate(menu, nowMillis, deviceTimeZone);
        ArrayList<String> diagnostics = new ArrayList<>();
        for (String menuReason : activeWindow.reasons) {
            diagnostics.add("menu " + menu.id + ": " + menuReason);
        }

        // An unrecognized price group only adds a diagnostic; mapping goes on. Each product's
        // price still comes from PRICE_RESOLVER, and its status and reason are carried into the
        // product model.
        if (!isRecognizedPriceGroup(menu.priceGroupId)) {
            diagnostics.add("menu " + menu.id
                    + " has unrecognized priceGroupId '" + menu.priceGroupId
                            + "'; all prices are N/A");
        }

        // Every index is built once up front, so each category and link below needs only map
        // lookups. Only the id checks and the active filters inside the index methods decide which
        // rows can be found.
        Map<Long, CategoryEntities.CategoryEntity> categoriesById =
                indexCategories(source.masterCategories);
        Map<Long, ProductEntities.ProductEntity> productsById =
                indexProducts(source.products);
        // Both maps come from the same variant rows. The first holds at most one selector-chosen
        // variant per product, used for pricing and flags. The second keeps every active variant,
        // in sort order, for the size picker.
        Map<Long, ProductEntities.ProductVariantEntity> variantsByProductId =
                selectEligibleVariants(source.variants);
        Map<Long, List<ProductEntities.ProductVariantEntity>> sizeVariantsByProductId =
                activeVariantsByProduct(source.variants);
        Map<Long, ModifierEntities.ModifierGroupEntity> modifierGroupsById =
                indexActiveGroups(source.modifierGroups);
        Map<Long, List<ModifierEntities.ModifierItemEntity>> modifierItemsByGroup =
                indexActiveItems(source.modifierItems);
        Map<Long, List<Long>> productModifierGroupIds =
                indexProductGroupIds(source.productModifierGroups);
        Map<Long, List<Long>> categoryModifierGroupIds =
                indexCategoryGroupIds(source.categoryModifierGroups);
        Map<Long, List<MenuEntities.MenuCategoryProductEntity>> productLinksByMenuCategory =
                indexMenuProductLinks(source.menuCategoryProducts);

        // Only categories whose menuId equals this menu's id are kept. Null entries and null
        // menuIds are skipped.
        ArrayList<MenuEntities.MenuCategoryEntity> sourceCategories = new ArrayList<>();
        for (MenuEntities.MenuCategoryEntity menuCategory : source.menuCategories) {
            if (menuCategory != null && menuCategory.menuId != null
                    && menuCategory.menuId.equals(menu.id)) {
                sourceCategories.add(menuCategory);
            }
        }
        // Sorting here fixes the order of the output categories, because they are appended in this
        // order.
        sourceCategories.sort(MENU_CATEGORY_ORDER);

        ArrayList<CatalogModels.CatalogCategory> categories = new ArrayList<>();
        for (MenuEntities.MenuCategoryEntity menuCategory : sourceCategories) {
            // The check is equals on the boxed value, so a null originId is not treated as blank.
            // A null or zero originId goes down the no-origin path below instead.
            if (Long.valueOf(BLANK_CATEGORY_ORIGIN_ID).equals(menuCategory.originId)) {
                categories.add(new CatalogModels.CatalogCategory(
                        menuCategory.id,
                        BLANK_CATEGORY_ORIGIN_ID,
                        true,
                        null,
                        null,
                        null,
                        menuCategory.sort,
                        new CatalogModels.ButtonStyle(
                                firstNonBlank(
                                        menuCategory.categoryButtonColor,
                                        menuCategory.btnColor,
                                        menu.menuCategoryColor
                                ),
                                firstNonNull(menuCategory.categoryFontSize, menu.menuFontSize),
                                firstNonBlank(
                                        menuCategory.categoryFontColor,
                                        menu.menuFontColor
                                )
                        ),
                        Collections.emptyList()
                ));
                // Skipping the rest of the loop means a blank category never looks up a master
                // category or product links.
                continue;
            }
            // A menu category without an origin (null or 0) has no master category.
            boolean noOrigin = menuCategory.originId == null
                    || menuCategory.originId == 0L;

            // A category with an origin that is present in the index resolves to its master row.
            // With no origin, masterCategory stays null, and the later fallbacks use only
            // menu-category and menu values.
            CategoryEntities.CategoryEntity masterCategory =
                    noOrigin ? null : categoriesById.get(menuCategory.originId);
            // A category whose origin points at a missing or filtered master is dropped entirely,
            // together with all of its product links.
            if (!noOrigin && masterCategory == null) {
                diagnostics.add("menu category " + menuCategory.id
                        + " has unresolved originId " + menuCategory.originId);
                continue;
            }

            // Inactive means the master's status is anything but exactly 1, so a null status
            // counts as inactive. Disabled is set only when the disabled flag is TRUE. A master
            // with status 0 and disabled TRUE is reported as "inactive and disabled".
            boolean categoryInactive = masterCategory != null && !isActive(masterCategory);
            boolean categoryDisabled = masterCategory != null
                    && Boolean.TRUE.equals(masterCategory.disabled);
            if (categoryInactive || categoryDisabled) {
                String statusText = categoryInactive
                        ? (categoryDisabled ? "inactive and disabled" : "inactive")
                        : "disabled";
                diagnostics.add("menu category " + menuCategory.id
                        + " excluded because master category "
                                + masterCategory.id + " is " + statusText);
                continue;
            }

            ArrayList<CatalogModels.CatalogProduct> products = new ArrayList<>();
            // The links are already in sort-then-id order from indexMenuProductLinks, so products
            // keep that order inside the category.
            List<MenuEntities.MenuCategoryProductEntity> links =
                    productLinksByMenuCategory.get(menuCategory.id);
            if (links != null) {
                for (MenuEntities.MenuCategoryProductEntity link : links) {
                    ProductEntities.ProductEntity product =
                            productsById.get(link.productId);
                    // A link to a product id that is absent from the product index is reported and
                    // skipped.
                    if (product == null) {
                        diagnostics.add("menu product link " + link.id
                                + " has unresolved productId " + link.productId);
                        continue;
                    }
                    // Unlike unresolved links, inactive products are skipped with no diagnostic.
                    if (!isActive(product)) {
                        continue;
                    }
                    // This is null when the product has no active variant or when the selector
                    // chose none. The price resolver still runs with that null, and the hasVariant
                    // flag below becomes false.
                    ProductEntities.ProductVariantEntity fallbackVariant =
                            variantsByProductId.get(product.id);

                    PriceResolution resolvedPrice = PRICE_RESOLVER.resolve(
                            menu,
                            product,
                            fallbackVariant,
                            PriceResolutionPolicy.legacyCompatible()
                    );
                    // An unresolved price is stored as null, but the status name and the reason
                    // from the resolution are still carried into the product.
                    BigDecimal price = resolvedPrice.isResolved()
                            ? resolvedPrice.price : null;

                    // A product counts as a combo if its own isCombo is 1 or its fallback
                    // variant's isCombo is 1. Either one also suppresses the size picker below.
                    boolean combo =
                            Integer.valueOf(1).equals(product.isCombo)
                                    || (fallbackVariant != null
                                            && Integer.valueOf(1).equals(fallbackVariant.isCombo));
                    // Link display names override product names when they are not blank. Modifier
                    // groups are looked up under the product's own categoryId when it has one, and
                    // otherwise under the master category id. With no master, that id is null, and
                    // only product-level groups apply.
                    products.add(new CatalogModels.CatalogProduct(
                            product.id,
                            link.id,
                            fallbackVariant == null ? null : fallbackVariant.id,
                            firstNonBlank(link.displayName1, product.name1),
                            firstNonBlank(link.displayName2, product.name2),
                            product.plu,
                            product.image,
                            link.sort,
                            price,
                            resolvedPrice.status.name(),
                            resolvedPrice.reason,
                            resolvedPrice.priceGroup.rawValue,
                            resolvedPrice.priceGroup.canonicalValue(),
                            fallbackVariant != null,
                            Integer.valueOf(1).equals(product.isOpenPrice),
                            combo,
                            Integer.valueOf(1).equals(product.isScaleItem),
                            firstNonBlank(product.weightUnit),
                            new CatalogModels.ButtonStyle(
                                    firstNonBlank(
                                            link.productButtonColor,
                                            product.btnColor,
                                            menu.menuProductColor
                                    ),
                                    firstNonNull(link.productFontSize, menu.menuFontSize),
                                    firstNonBlank(link.productFontColor, menu.menuFontColor)
                            ),
                            mapModifierGroups(
                                    product.id,
                                    product.categoryId != null
                                            ? product.categoryId
                                            : (masterCategory != null ? masterCategory.id : null),
                                    productModifierGroupIds,
                                    categoryModifierGroupIds,
                                    modifierGroupsById,
                                    modifierItemsByGroup,
                                    diagnostics
                            )
                    ));
                    // Fields not carried by the constructor, copied from the product row
                    products.get(products.size()-1).comboGroupsJson = product.combosJson;
                    // These extra fields are set on the element just appended, so they must stay
                    // directly after products.add. groupedComboProductIds later reads combo,
                    // comboType and comboGroupsJson from these models.
                    products.get(products.size()-1).discountable = Integer.valueOf(1).equals(product.isDiscountable);
                    products.get(products.size()-1).comboType = product.comboType;
                    products.get(products.size()-1).productCategoryId = product.categoryId;
                    products.get(products.size()-1).autoPopupModifierPage = product.autoPopupModifierPage;

                    // These are all active variants of the product in sort order, regardless of
                    // which variant the selector chose.
                    List<ProductEntities.ProductVariantEntity> sizes =
                            sizeVariantsByProductId.get(product.id);
                    // The picker is attached only for non-combo products with two or more active
                    // variants. With exactly one variant, sizes is left at whatever the model sets
                    // by default.
                    if (!combo && sizes != null && sizes.size() > 1) {
                        ArrayList<CatalogModels.CatalogVariant> pickerVariants =
                                new ArrayList<>();
                        for (ProductEntities.ProductVariantEntity size : sizes) {
                            // Each size is priced on its own with the same menu and policy. One
                            // size can therefore be null while another has a price.
                            PriceResolution variantPrice = PRICE_RESOLVER.resolve(
                                    menu,
                                    product,
                                    size,
                                    PriceResolutionPolicy.legacyCompatible()
                            );
                            pickerVariants.add(new CatalogModels.CatalogVariant(
                                    size.id,
                                    size.name1,
                                    size.name2,
                                    variantPrice.isResolved() ? variantPrice.price : null
                            ));
                        }
                        // Assigned to the product that was just added, the same one the fields
                        // above were set on.
                        products.get(products.size() - 1).sizes = pickerVariants;
                    }
                }
            }
            // A category with no master gets originId 0. Its names and image then come only from
            // the menu category, because the master fallback in each firstNonBlank is null.
            categories.add(new CatalogModels.CatalogCategory(
                    menuCategory.id,
                    masterCategory != null ? masterCategory.id : 0L,
                    false,
                    firstNonBlank(
                            menuCategory.name1,
                            masterCategory == null ? null : masterCategory.name1
                    ),
                    firstNonBlank(
                            menuCategory.name2,
                            masterCategory == null ? null : masterCategory.name2
                    ),
                    firstNonBlank(
                            menuCategory.image,
                            masterCategory == null ? null : masterCategory.image
                    ),
                    menuCategory.sort,
                    new CatalogModels.ButtonStyle(
                            firstNonBlank(
                                    menuCategory.categoryButtonColor,
                                    menuCategory.btnColor,
                                    masterCategory == null ? null : masterCategory.btnColor,
                                    menu.menuCategoryColor
                            ),
                            firstNonNull(menuCategory.categoryFontSize, menu.menuFontSize),
                            firstNonBlank(
                                    menuCategory.categoryFontColor,
                                    menu.menuFontColor
                            )
                    ),
                    products
            ));
        }

        // The layout and both default button styles are copied straight from the menu row, with no
        // fallback applied.
        CatalogModels.CatalogMenu catalogMenu = new CatalogModels.CatalogMenu(
                menu.id, menu.name1, menu.name2, menu.sort,
                menu.priceGroupId, activeWindow.active,
                activeWindow.reasons,
                new CatalogModels.MenuLayout(
                        menu.productRows, menu.productColumns,
                        menu.productButtonHeight, menu.categoryRows,
                        menu.categoryColumns, menu.categoryButtonHeight
                ),
                new CatalogModels.ButtonStyle(
                        menu.menuCategoryColor,
                        menu.menuFontSize,
                        menu.menuFontColor
                ),
                new CatalogModels.ButtonStyle(
                        menu.menuProductColor,
                        menu.menuFontSize,
                        menu.menuFontColor
                )
        );
        // Products referenced inside grouped combos are priced again here as standalone entries.
        // This lets a combo's choices be found even when they are linked in no category of this
        // menu.
        ArrayList<CatalogModels.CatalogProduct> comboProducts = new ArrayList<>();
        for (long productId : groupedComboProductIds(categories)) {
            ProductEntities.ProductEntity product = productsById.get(productId);
            // Missing, inactive and combo products are all skipped without a diagnostic. That
            // keeps a combo from appearing as a choice inside another combo.
            if (product == null || !isActive(product) || Integer.valueOf(1).equals(product.isCombo)) continue;
            ProductEntities.ProductVariantEntity variant = variantsByProductId.get(product.id);
            PriceResolution resolvedPrice = PRICE_RESOLVER.resolve(menu, product, variant, PriceResolutionPolicy.legacyCompatible());
            // These entries come from no menu category, so the master-category fallback is not
            // available. Modifier groups use only the product's own categoryId.
            List<CatalogModels.CatalogModifierGroup> comboGroups = mapModifierGroups(product.id, product.categoryId, productModifierGroupIds, categoryModifierGroupIds, modifierGroupsById, modifierItemsByGroup, diagnostics);
            // The link id comes from ComboProductLink.encode, because no real menu link row
            // exists. The sort is the product's own. combo is always false, and the style falls
            // back from the product color to the menu's product color.
            comboProducts.add(new CatalogModels.CatalogProduct(product.id, ComboProductLink.encode(menu.id, product.id), variant == null ? null : variant.id, product.name1, product.name2, product.plu, product.image, product.sort, resolvedPrice.isResolved() ? resolvedPrice.price : null, resolvedPrice.status.name(), resolvedPrice.reason, resolvedPrice.priceGroup.rawValue, resolvedPrice.priceGroup.canonicalValue(), variant != null, Integer.valueOf(1).equals(product.isOpenPrice), false, Integer.valueOf(1).equals(product.isScaleItem), firstNonBlank(product.weightUnit), new CatalogModels.ButtonStyle(firstNonBlank(product.btnColor, menu.menuProductColor), menu.menuFontSize, menu.menuFontColor), comboGroups));
            comboProducts.get(comboProducts.size() - 1).productCategoryId = product.categoryId;
            comboProducts.get(comboProducts.size() - 1).discountable = Integer.valueOf(1).equals(product.isDiscountable);
            comboProducts.get(comboProducts.size() - 1).autoPopupModifierPage = product.autoPopupModifierPage;
        }
        return new CatalogModels.CatalogSnapshot(requestedMenuId, catalogMenu,
                categories, comboProducts, diagnostics);
    }

    /**
     * Collects the product ids that the combos' JSON references. Only products with combo true,
     * comboType 1 and non-null JSON are read. The JSON is expected to be an array of objects with
     * an "items" array whose entries hold "productId". The LinkedHashSet drops duplicates and
     * keeps first-seen order: if two combos both name product 7, it appears once, where it was
     * first found.
     */
    private static Set<Long> groupedComboProductIds(List<CatalogModels.CatalogCategory> categories) {
        Set<Long> ids = new LinkedHashSet<>();
        for (CatalogModels.CatalogCategory category : categories) for (CatalogModels.CatalogProduct product : category.products) {
            if (!product.combo || !Integer.valueOf(1).equals(product.comboType) || product.comboGroupsJson == null) continue;
            // The catch wraps this product's whole parse. If an item fails partway, ids already
            // added from that product stay in the set, and the product's remaining items are
            // skipped.
            try { for (JsonElement group : JsonParser.parseString(product.comboGroupsJson).getAsJsonArray()) {
                if (!group.getAsJsonObject().has("items")) continue;
                for (JsonElement item : group.getAsJsonObject().getAsJsonArray("items")) {
                    JsonElement productId = item.getAsJsonObject().get("productId");
                    if (productId != null && !productId.isJsonNull()) ids.add(productId.getAsLong());
                }
            }} catch (Exception ignored) {
                // Malformed combo JSON contributes no product ids.
            }
        }
        return ids;
    }

    /**
     * Builds one summary for each menu row with a non-null id, sorted like MENU_ORDER. Each
     * summary carries its active-window result for the given time and time zone.
     */
    public List<CatalogModels.MenuSummary> mapMenuSummaries(
            List<MenuEntities.MenuEntity> menuRows,
            long nowMillis,
            TimeZone deviceTimeZone
    ) {
        // Null rows and rows without an id are dropped before sorting, since compareSortAndId
        // needs a long id. A null list yields an empty result.
        ArrayList<MenuEntities.MenuEntity> sortedMenus = new ArrayList<>();
        if (menuRows != null) {
            for (MenuEntities.MenuEntity menu : menuRows) {
                if (menu != null && menu.id != null) {
                    sortedMenus.add(menu);
                }
            }
        }
        sortedMenus.sort(MENU_ORDER);

        ArrayList<CatalogModels.MenuSummary> menus = new ArrayList<>();
        for (MenuEntities.MenuEntity menu : sortedMenus) {
            MenuActiveWindow.Evaluation activeWindow =
                    MenuActiveWindow.evaluate(menu, nowMillis, deviceTimeZone);
            menus.add(new CatalogModels.MenuSummary(
                    menu.id, menu.name1, menu.name2, menu.sort,
                    activeWindow.active, activeWindow.reasons
            ));
        }
        return menus;
    }

    /** Returns the variant's price for the given price group, or null if the group is unrecognized. */
    public static BigDecimal resolvePrice(
            String priceGroupId,
            ProductEntities.ProductVariantEntity variant
    ) {
        // The price group is normalized once. Only a recognized tier is used to read the variant's
        // price.
        PriceGroupNormalizer.Result group =
                PriceGroupNormalizer.normalize(priceGroupId);
        return group.isRecognized()
                ? PriceGroupNormalizer.price(variant, group.tier)
                : null;
    }

    /**
     * Uses the same normalization as resolvePrice, so both agree on which ids are recognized.
     */
    public static boolean isRecognizedPriceGroup(String priceGroupId) {
        return PriceGroupNormalizer.normalize(priceGroupId)
                .isRecognized();
    }

    /**
     * Merges the category's and the product's modifier group links into an ordered list of
     * offered, non-empty groups. Each drop for a reason it reports is added to the shared
     * diagnostics list.
     */
    private List<CatalogModels.CatalogModifierGroup> mapModifierGroups(
            Long productId,
            Long categoryId,
            Map<Long, List<Long>> productGroupIds,
            Map<Long, List<Long>> categoryGroupIds,
            Map<Long, ModifierEntities.ModifierGroupEntity> groupsById,
            Map<Long, List<ModifierEntities.ModifierItemEntity>> itemsByGroup,
            List<String> diagnostics
    ) {
        // Category groups are added first, then product groups. The set removes duplicates, so a
        // group linked at both levels appears once. The later sort decides the final order.
        LinkedHashSet<Long> groupIds = new LinkedHashSet<>();
        // categoryId may be null. In that case the HashMap lookup returns null, and only
        // product-level groups apply.
        List<Long> categoryGroups = categoryGroupIds.get(categoryId);
        if (categoryGroups != null) groupIds.addAll(categoryGroups);
        List<Long> productGroups = productGroupIds.get(productId);
        if (productGroups != null) groupIds.addAll(productGroups);
        ArrayList<ModifierEntities.ModifierGroupEntity> orderedGroups =
                new ArrayList<>();
        for (Long groupId : groupIds) {
            // Group ids that are missing from the active-group index are dropped silently, with no
            // diagnostic.
            ModifierEntities.ModifierGroupEntity group = groupsById.get(groupId);
            if (group != null) orderedGroups.add(group);
        }
        orderedGroups.sort(MODIFIER_GROUP_ORDER);

        ArrayList<CatalogModels.CatalogModifierGroup> result = new ArrayList<>();
        for (ModifierEntities.ModifierGroupEntity group : orderedGroups) {
            // Groups of a type that is not offered are withheld and reported.
            if (!ModifierGroupType.isOffered(group.type)) {
                // A group of a type that is not offered is withheld for this product only. The
                // same group may be reported once for each product it is linked to.
                diagnostics.add("product " + productId
                        + " withheld modifier group " + group.id
                        + " of unsupported type " + group.type);
                continue;
            }
            ArrayList<CatalogModels.CatalogModifierItem> items =
                    new ArrayList<>();
            List<ModifierEntities.ModifierItemEntity> groupItems =
                    itemsByGroup.get(group.id);
            if (groupItems != null) {
                for (ModifierEntities.ModifierItemEntity item : groupItems) {
                    // A Combo group selects products, so an item without a linked
                    // product is not a valid choice; drop it and explain the omission.
                    if (Integer.valueOf(ModifierGroupType.COMBO).equals(group.type) && item.productId == null) {
                        // Only Combo-type groups drop items without a linked product. In other
                        // group types, such items are kept with a null linkedProductId.
                        diagnostics.add("modifier item " + item.id
                                + " in Combo-type group " + group.id
                                + " has no linked product");
                        continue;
                    }
                    items.add(new CatalogModels.CatalogModifierItem(
                            item.id, item.name1, item.name2, item.price,
                            item.sort, Integer.valueOf(1).equals(item.isFixedPrice),
                            Integer.valueOf(1).equals(item.isDefault)
                    ));
                    // Set on the item just appended, outside the constructor.
                    items.get(items.size()-1).linkedProductId = item.productId;
                }
            }
            // A group with no items is never emitted. Only a required one, with minQuantity of 1
            // or more, is reported; an optional empty group disappears silently.
            if (items.isEmpty()) {
                if (group.minQuantity != null && group.minQuantity >= 1) {
                    diagnostics.add("product " + productId
                            + " dropped required modifier group " + group.id
                            + " because it has no active items");
                }
                continue;
            }
            result.add(new CatalogModels.CatalogModifierGroup(
                    group.id, group.type, group.name1, group.name2,
                    group.minQuantity, group.maxQuantity,
                    group.sort, items
            ));
        }
        return result;
    }

    /**
     * Rows with a null id are skipped. When two rows share an id, the later one in the list
     * replaces the earlier one.
     */
    private static Map<Long, CategoryEntities.CategoryEntity> indexCategories(
            List<CategoryEntities.CategoryEntity> rows
    ) {
        Map<Long, CategoryEntities.CategoryEntity> index = new HashMap<>();
        for (CategoryEntities.CategoryEntity row : rows) {
            if (row != null && row.id != null) index.put(row.id, row);
        }
        return index;
    }

    /**
     * Same rule as indexCategories: null ids are skipped, and the last row with a given id wins.
     */
    private static Map<Long, ProductEntities.ProductEntity> indexProducts(
            List<ProductEntities.ProductEntity> rows
    ) {
        Map<Long, ProductEntities.ProductEntity> index = new HashMap<>();
        for (ProductEntities.ProductEntity row : rows) {
            if (row != null && row.id != null) index.put(row.id, row);
        }
        return index;
    }

    /**
     * Groups active variants by product for the size picker. Each list is sorted by sort
     * ascending, with null sorts last, then by id. For example, sorts (2, null, 1) with ids (5, 3,
     * 8) give ids 8, 5, 3.
     */
    private static Map<Long, List<ProductEntities.ProductVariantEntity>> activeVariantsByProduct(
            List<ProductEntities.ProductVariantEntity> rows
    ) {
        HashMap<Long, List<ProductEntities.ProductVariantEntity>> index = new HashMap<>();
        // A null row list gives an empty index, so no product gets a size picker.
        if (rows == null) return index;
        for (ProductEntities.ProductVariantEntity row : rows) {
            if (row == null || row.id == null || row.productId == null || !isActive(row)) continue;
            index.computeIfAbsent(row.productId, ignored -> new ArrayList<>()).add(row);
        }
        for (List<ProductEntities.ProductVariantEntity> variants : index.values()) {
            variants.sort((left, right) -> {
                int leftSort = left.sort == null ? Integer.MAX_VALUE : left.sort;
                int rightSort = right.sort == null ? Integer.MAX_VALUE : right.sort;
                return leftSort == rightSort
                        ? Long.compare(left.id, right.id)
                        : Integer.compare(leftSort, rightSort);
            });
        }
        return index;
    }

    /**
     * Groups active variants by product and lets VARIANT_SELECTOR choose one per product under the
     * catalog compatibility policy. Products for which it chooses none are left out of the map.
     */
    private static Map<Long, ProductEntities.ProductVariantEntity> selectEligibleVariants(
            List<ProductEntities.ProductVariantEntity> rows
    ) {
        Map<Long, ProductEntities.ProductVariantEntity> selected = new HashMap<>();
        Map<Long, List<ProductEntities.ProductVariantEntity>> variantsByProduct = new HashMap<>();
        for (ProductEntities.ProductVariantEntity row : rows) {
            if (row == null || row.id == null || row.productId == null || !isActive(row)) continue;
            variantsByProduct.computeIfAbsent(row.productId, ignored -> new ArrayList<>()).add(row);
        }
        for (Map.Entry<Long, List<ProductEntities.ProductVariantEntity>> entry : variantsByProduct.entrySet()) {
            VariantSelector.Result result = VARIANT_SELECTOR.select(entry.getValue(), VariantSelectionPolicy.catalogCompatibility());
            if (result.selected != null) selected.put(entry.getKey(), result.selected);
        }
        return selected;
    }

    /**
     * Only groups with status exactly 1 are indexed. Inactive groups therefore look missing to
     * mapModifierGroups and are dropped without a diagnostic.
     */
    private static Map<Long, ModifierEntities.ModifierGroupEntity> indexActiveGroups(
            List<ModifierEntities.ModifierGroupEntity> rows
    ) {
        Map<Long, ModifierEntities.ModifierGroupEntity> index = new HashMap<>();
        for (ModifierEntities.ModifierGroupEntity row : rows) {
            if (row != null && row.id != null && isActive(row)) index.put(row.id, row);
        }
        return index;
    }

    /**
     * Active items are grouped by their group id, and each list is sorted by sort, then by id.
     * This fixes the item order inside every emitted modifier group.
     */
    private static Map<Long, List<ModifierEntities.ModifierItemEntity>> indexActiveItems(
            List<ModifierEntities.ModifierItemEntity> rows
    ) {
        Map<Long, List<ModifierEntities.ModifierItemEntity>> index = new HashMap<>();
        for (ModifierEntities.ModifierItemEntity row : rows) {
            if (row == null || row.id == null || row.groupId == null || !isActive(row)) continue;
            index.computeIfAbsent(row.groupId, ignored -> new ArrayList<>()).add(row);
        }
        for (List<ModifierEntities.ModifierItemEntity> items : index.values()) items.sort(MODIFIER_ITEM_ORDER);
        return index;
    }

    /**
     * The rows are sorted by link-row id before grouping, so each product's list of group ids
     * follows that order. Repeats of the same group id stay in the list and are removed later by
     * the set in mapModifierGroups.
     */
    private static Map<Long, List<Long>> indexProductGroupIds(List<ProductEntities.ProductModifierGroupEntity> rows) {
        Map<Long, List<Long>> index = new HashMap<>();
        List<ProductEntities.ProductModifierGroupEntity> ordered = new ArrayList<>(rows);
        ordered.sort(Comparator.comparing(row -> row.id));
        for (ProductEntities.ProductModifierGroupEntity row : ordered) {
            if (row == null || row.productId == null || row.modifierGroupId == null) continue;
            index.computeIfAbsent(row.productId, ignored -> new ArrayList<>()).add(row.modifierGroupId);
        }
        return index;
    }

    /**
     * Same as indexProductGroupIds, but keyed by category id.
     */
    private static Map<Long, List<Long>> indexCategoryGroupIds(List<CategoryEntities.CategoryModifierGroupEntity> rows) {
        Map<Long, List<Long>> index = new HashMap<>();
        List<CategoryEntities.CategoryModifierGroupEntity> ordered = new ArrayList<>(rows);
        ordered.sort(Comparator.comparing(row -> row.id));
        for (CategoryEntities.CategoryModifierGroupEntity row : ordered) {
            if (row == null || row.categoryId == null || row.modifierGroupId == null) continue;
            index.computeIfAbsent(row.categoryId, ignored -> new ArrayList<>()).add(row.modifierGroupId);
        }
        return index;
    }

    /**
     * Link rows missing an id, a categoryId or a productId are skipped before grouping. Each
     * category's links are then sorted by sort, then by id.
     */
    private static Map<Long, List<MenuEntities.MenuCategoryProductEntity>> indexMenuProductLinks(
            List<MenuEntities.MenuCategoryProductEntity> rows
    ) {
        Map<Long, List<MenuEntities.MenuCategoryProductEntity>> index = new HashMap<>();
        for (MenuEntities.MenuCategoryProductEntity row : rows) {
            if (row == null || row.id == null || row.categoryId == null || row.productId == null) continue;
            index.computeIfAbsent(row.categoryId, ignored -> new ArrayList<>()).add(row);
        }
        for (List<MenuEntities.MenuCategoryProductEntity> items : index.values()) items.sort(MENU_PRODUCT_ORDER);
        return index;
    }

    /**
     * Every isActive overload treats only a status of exactly 1 as active. A null status or any
     * other value counts as inactive.
     */
    private static boolean isActive(CategoryEntities.CategoryEntity row) {
        return Integer.valueOf(1).equals(row.status);
    }

    private static boolean isActive(ProductEntities.ProductEntity row) {
        return Integer.valueOf(1).equals(row.status);
    }

    private static boolean isActive(ProductEntities.ProductVariantEntity row) {
        return Integer.valueOf(1).equals(row.status);
    }


    private static boolean isActive(ModifierEntities.ModifierGroupEntity row) {
        return Integer.valueOf(1).equals(row.status);
    }

    private static boolean isActive(ModifierEntities.ModifierItemEntity row) {
        return Integer.valueOf(1).equals(row.status);
    }

    /**
     * Returns the nullable-sort comparison first. Ids break ties only when the two sorts compare
     * equal, and that includes both sorts being null.
     */
    private static int compareSortAndId(
            Integer leftSort, long leftId,
            Integer rightSort, long rightId
    ) {
        int sortCompare = compareNullableSort(leftSort, rightSort);
        if (sortCompare != 0) return sortCompare;
        return Long.compare(leftId, rightId);
    }

    // Null sort values order after all non-null ones.
    private static int compareNullableSort(
            Integer left, Integer right
    ) {
        // Two null sorts compare equal, so their order comes from the id comparison in
        // compareSortAndId.
        if (left == null && right == null) return 0;
        if (left == null) return 1;
        if (right == null) return -1;
        return Integer.compare(left, right);
    }

    /**
     * Returns the first value that is not null and not whitespace-only, untrimmed, or null if none
     * qualifies. For example, (" ", null, "Red") gives "Red", and (" Blue ") gives " Blue ".
     */
    private static String firstNonBlank(String... values) {
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) return value;
        }
        return null;
    }

    /**
     * Returns the first non-null argument, or null if all are null. Unlike firstNonBlank, it
     * accepts empty strings.
     */
    @SafeVarargs
    private static <T> T firstNonNull(T... values) {
        for (T value : values) {
            if (value != null) return value;
        }
        return null;
    }
}
