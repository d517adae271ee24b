/*
 * Holds the catalog view models that CatalogRepository returns. A CatalogSnapshot wraps one
 * CatalogMenu with its categories, each category holds its products, and each product holds its
 * modifier groups and their items. Every list passed to a constructor goes through immutable,
 * which copies it, so callers cannot change a model's lists afterwards. A few CatalogProduct and
 * CatalogModifierItem fields stay public and non-final so they can be filled in after
 * construction.
 */
package com.mirafen.pos.catalog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CatalogModels {
    private CatalogModels() {
    }

    /**
     * Returns the shared empty list for null or empty input. Otherwise it copies into a new
     * ArrayList before wrapping, so later edits to the caller's list do not show through, and any
     * attempt to modify the result throws UnsupportedOperationException.
     */
    private static <T> List<T> immutable(List<T> values) {
        return values == null || values.isEmpty()
                ? Collections.<T>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(values));
    }

    /**
     * requestedMenuId is kept apart from menu because menu may be null. In that case isAvailable
     * reports false and the id is the only record of what was asked for.
     */
    public static final class CatalogSnapshot {
        public final long requestedMenuId;
        public final CatalogMenu menu;
        public final List<CatalogCategory> categories;
        public final List<CatalogProduct> comboProducts;
        public final List<String> diagnostics;

        /**
         * Form for snapshots without combo products: it passes an empty list, which immutable
         * turns back into the shared empty list.
         */
        public CatalogSnapshot(long requestedMenuId, CatalogMenu menu,
                               List<CatalogCategory> categories, List<String> diagnostics) {
            this(requestedMenuId, menu, categories, Collections.emptyList(), diagnostics);
        }

        public CatalogSnapshot(long requestedMenuId, CatalogMenu menu,
                               List<CatalogCategory> categories,
                               List<CatalogProduct> comboProducts, List<String> diagnostics) {
            this.requestedMenuId = requestedMenuId;
            this.menu = menu;
            this.categories = immutable(categories);
            this.comboProducts = immutable(comboProducts);
            this.diagnostics = immutable(diagnostics);
        }

        public boolean isAvailable() {
            return menu != null;
        }
    }

    /**
     * Stores active and inactiveReasons exactly as the caller gives them, and copies the reason
     * strings into an unmodifiable list. The nullable sort and layout and the two styles are kept
     * as plain references.
     */
    public static final class CatalogMenu {
        public final long id;
        public final String name1;
        public final String name2;
        public final Integer sort;
        public final String priceGroupId;
        public final boolean active;
        public final List<String> inactiveReasons;
        public final MenuLayout layout;
        public final ButtonStyle categoryStyle;
        public final ButtonStyle productStyle;

        public CatalogMenu(long id, String name1, String name2, Integer sort, String priceGroupId,
                           boolean active, List<String> inactiveReasons, MenuLayout layout,
                           ButtonStyle categoryStyle, ButtonStyle productStyle) {
            this.id = id;
            this.name1 = name1;
            this.name2 = name2;
            this.sort = sort;
            this.priceGroupId = priceGroupId;
            this.active = active;
            this.inactiveReasons = immutable(inactiveReasons);
            this.layout = layout;
            this.categoryStyle = categoryStyle;
            this.productStyle = productStyle;
        }
    }

    /**
     * Lighter form of CatalogMenu for menu lists: it carries identity, sort order and the same
     * availability flag and reasons, but no layout, styles or price group.
     */
    public static final class MenuSummary {
        public final long id;
        public final String name1;
        public final String name2;
        public final Integer sort;
        public final boolean active;
        public final List<String> inactiveReasons;

        public MenuSummary(long id, String name1, String name2, Integer sort, boolean active,
                           List<String> inactiveReasons) {
            this.id = id;
            this.name1 = name1;
            this.name2 = name2;
            this.sort = sort;
            this.active = active;
            this.inactiveReasons = immutable(inactiveReasons);
        }
    }

    /**
     * Menu layout request: categories use categoryRows x categoryButtonHeight and products use
     * productRows x productButtonHeight.
     */
    public static final class MenuLayout {
        /**
         * Every size field is a nullable Integer. A null or non-positive rows or height value
         * leaves the matching weight undefined.
         */
        public final Integer productRows;
        public final Integer productColumns;
        public final Integer productButtonHeight;
        public final Integer categoryRows;
        public final Integer categoryColumns;
        public final Integer categoryButtonHeight;

        public MenuLayout(Integer productRows, Integer productColumns, Integer productButtonHeight,
                          Integer categoryRows, Integer categoryColumns,
                          Integer categoryButtonHeight) {
            this.productRows = productRows;
            this.productColumns = productColumns;
            this.productButtonHeight = productButtonHeight;
            this.categoryRows = categoryRows;
            this.categoryColumns = categoryColumns;
            this.categoryButtonHeight = categoryButtonHeight;
        }

        /**
         * Example: categoryRows 3 and categoryButtonHeight 80 give 240. categoryColumns plays no
         * part in the weight.
         */
        public Long categoryWeight() {
            return positiveWeight(categoryRows, categoryButtonHeight);
        }

        /**
         * Same rule for products: productRows 5 and productButtonHeight 100 give 500, while a
         * productRows of 0 gives null.
         */
        public Long productWeight() {
            return positiveWeight(productRows, productButtonHeight);
        }

        /** True when both the category and the product weight are present. */
        public boolean hasProportionalWeights() {
            Long category = categoryWeight();
            Long product = productWeight();
            return category != null && product != null;
        }

        /** rows x height, or null unless both are positive. */
        private static Long positiveWeight(Integer rows, Integer height) {
            // Rejects null, zero and negative values alike, so a half-filled layout yields null
            // rather than a zero or negative weight.
            if (rows == null || rows <= 0 || height == null || height <= 0) {
                return null;
            }
            // Both factors are widened to long before multiplying. This way 100000 rows by 100000
            // height give 10000000000 instead of wrapping around in int arithmetic.
            return (long) rows * (long) height;
        }
    }

    /**
     * The background and font colours are kept as raw strings and fontSize may be null; nothing is
     * parsed or checked here.
     */
    public static final class ButtonStyle {
        public final String backgroundColor;
        public final Integer fontSize;
        public final String fontColor;

        public ButtonStyle(String backgroundColor, Integer fontSize, String fontColor) {
            this.backgroundColor = backgroundColor;
            this.fontSize = fontSize;
            this.fontColor = fontColor;
        }
    }

    /**
     * Ties the category to a master category through masterCategoryId. placeholder is stored as
     * passed, and products is copied into an unmodifiable list.
     */
    public static final class CatalogCategory {
        public final long id;
        public final long masterCategoryId;
        public final boolean placeholder;
        public final String name1;
        public final String name2;
        public final String image;
        public final Integer sort;
        public final ButtonStyle style;
        public final List<CatalogProduct> products;

        public CatalogCategory(long id, long masterCategoryId, boolean placeholder, String name1,
                               String name2, String image, Integer sort, ButtonStyle style,
                               List<CatalogProduct> products) {
            this.id = id;
            this.masterCategoryId = masterCategoryId;
            this.placeholder = placeholder;
            this.name1 = name1;
            this.name2 = name2;
            this.image = image;
            this.sort = sort;
            this.style = style;
            this.products = immutable(products);
        }
    }

    /**
     * A product as it appears under one menu category. The final fields come from the
     * constructors. sizes, autoPopupModifierPage, comboGroupsJson, comboType, discountable and
     * productCategoryId are public mutable fields that keep their defaults (an empty list, null or
     * false) until a caller assigns them.
     */
    public static final class CatalogProduct {
        public final long id;
        public final long menuProductLinkId;
        public final Long variantId;
        public final String name1;
        public final String name2;
        public final String plu;
        public final String image;
        public final Integer sort;
        public final BigDecimal price;
        public final String priceStatus;
        public final String priceReason;
        public final String rawPriceGroupId;
        public final String canonicalPriceGroupId;
        public final boolean hasEligibleVariant;
        public final boolean openPrice;
        public final boolean combo;
        public final boolean weighted;
        public final String weightUnit;
        public final ButtonStyle style;
        public final List<CatalogModifierGroup> modifierGroups;
        public List<CatalogVariant> sizes = Collections.emptyList();
        public Integer autoPopupModifierPage;
        public String comboGroupsJson;
        public Integer comboType;
        public boolean discountable;
        public Long productCategoryId;

        /**
         * The only constructor that assigns fields. The four shorter constructors chain into it
         * and fill what they omit (plu, weightUnit, the price detail strings or weighted) with
         * null or false. Only modifierGroups is copied; price and the strings are kept as
         * references.
         */
        public CatalogProduct(long id, long menuProductLinkId, Long variantId, String name1,
                              String name2, String plu, String image, Integer sort,
                              BigDecimal price, String priceStatus, String priceReason,
                              String rawPriceGroupId, String canonicalPriceGroupId,
                              boolean hasEligibleVariant, boolean openPrice, boolean combo,
                              boolean weighted,
                              String weightUnit, ButtonStyle style,
                              List<CatalogModifierGroup> modifierGroups) {
            this.id = id;
            this.menuProductLinkId = menuProductLinkId;
            this.variantId = variantId;
            this.name1 = name1;
            this.name2 = name2;
            this.plu = plu;
            this.image = image;
            this.sort = sort;
            this.price = price;
            this.priceStatus = priceStatus;
            this.priceReason = priceReason;
            this.rawPriceGroupId = rawPriceGroupId;
            this.canonicalPriceGroupId = canonicalPriceGroupId;
            this.hasEligibleVariant = hasEligibleVariant;
            this.openPrice = openPrice;
            this.combo = combo;
            this.weighted = weighted;
            this.weightUnit = weightUnit;
            this.style = style;
            this.modifierGroups = immutable(modifierGroups);
        }

        /**
         * Derives priceStatus from price alone: a null price gives UNAVAILABLE and any other price
         * gives RESOLVED, whatever openPrice is. priceReason and both price-group ids become null.
         * It then goes through the priceStatus constructor, which sets plu to null and weighted to
         * false.
         */
        public CatalogProduct(long id, long menuProductLinkId, Long variantId, String name1,
                              String name2, String image, Integer sort, BigDecimal price,
                              boolean hasEligibleVariant, boolean openPrice, boolean combo,
                              ButtonStyle style,
                              List<CatalogModifierGroup> modifierGroups) {
            this(id, menuProductLinkId, variantId, name1, name2, image, sort, price,
                    price == null ? "UNAVAILABLE"
                            : "RESOLVED", null,
                    null, null, hasEligibleVariant, openPrice, combo, style, modifierGroups);
        }

        /**
         * Sets plu to null and weighted to false, then chains to the plu-taking constructor, which
         * adds a null weightUnit.
         */
        public CatalogProduct(long id, long menuProductLinkId, Long variantId, String name1,
                              String name2, String image, Integer sort, BigDecimal price,
                              String priceStatus, String priceReason, String rawPriceGroupId,
                              String canonicalPriceGroupId, boolean hasEligibleVariant,
                              boolean openPrice, boolean combo, ButtonStyle style,
                              List<CatalogModifierGroup> modifierGroups) {
            this(id, menuProductLinkId, variantId, name1, name2, null, image, sort, price,
                    priceStatus, priceReason, rawPriceGroupId, canonicalPriceGroupId,
                    hasEligibleVariant, openPrice, combo, false, style, modifierGroups);
        }

        /**
         * Goes straight to the primary constructor with plu and weightUnit set to null, keeping
         * the weighted flag.
         */
        public CatalogProduct(long id, long menuProductLinkId, Long variantId, String name1,
                              String name2, String image, Integer sort, BigDecimal price,
                              String priceStatus, String priceReason, String rawPriceGroupId,
                              String canonicalPriceGroupId, boolean hasEligibleVariant,
                              boolean openPrice, boolean combo, boolean weighted,
                              ButtonStyle style, List<CatalogModifierGroup> modifierGroups) {
            this(id, menuProductLinkId, variantId, name1, name2, null, image, sort, price,
                    priceStatus, priceReason, rawPriceGroupId, canonicalPriceGroupId,
                    hasEligibleVariant, openPrice, combo, weighted, null, style, modifierGroups);
        }

        /**
         * Same as the primary constructor, except that weightUnit is fixed at null.
         */
        public CatalogProduct(long id, long menuProductLinkId, Long variantId, String name1,
                              String name2, String plu, String image, Integer sort,
                              BigDecimal price, String priceStatus, String priceReason,
                              String rawPriceGroupId, String canonicalPriceGroupId,
                              boolean hasEligibleVariant, boolean openPrice, boolean combo,
                              boolean weighted, ButtonStyle style,
                              List<CatalogModifierGroup> modifierGroups) {
            this(id, menuProductLinkId, variantId, name1, name2, plu, image, sort, price,
                    priceStatus, priceReason, rawPriceGroupId, canonicalPriceGroupId,
                    hasEligibleVariant, openPrice, combo, weighted, null, style, modifierGroups);
        }

        /**
         * An open-price product is never reported as unavailable, even without a price. For
         * example, openPrice false with a null price gives true, while openPrice true with a null
         * price gives false.
         */
        public boolean isPriceUnavailable() {
            return !openPrice && price == null;
        }
    }

    /**
     * A size option held in CatalogProduct.sizes. Its price is a nullable BigDecimal stored as
     * passed.
     */
    public static final class CatalogVariant {
        public final long id;
        public final String name1;
        public final String name2;
        public final BigDecimal price;

        public CatalogVariant(long id, String name1, String name2, BigDecimal price) {
            this.id = id;
            this.name1 = name1;
            this.name2 = name2;
            this.price = price;
        }
    }

    /**
     * type is the raw integer code that ModifierGroupType interprets. minQuantity and maxQuantity
     * are nullable and are not checked against each other here.
     */
    public static final class CatalogModifierGroup {
        public final long id;
        public final Integer type;
        public final String name1;
        public final String name2;
        public final Integer minQuantity;
        public final Integer maxQuantity;
        public final Integer sort;
        public final List<CatalogModifierItem> items;

        public CatalogModifierGroup(long id, Integer type, String name1, String name2,
                                    Integer minQuantity, Integer maxQuantity, Integer sort,
                                    List<CatalogModifierItem> items) {
            this.id = id;
            this.type = type;
            this.name1 = name1;
            this.name2 = name2;
            this.minQuantity = minQuantity;
            this.maxQuantity = maxQuantity;
            this.sort = sort;
            this.items = immutable(items);
        }

        /**
         * True only when type is the ingredient code 0; null or any other code gives false.
         */
        public boolean affectsPrice() {
            return ModifierGroupType.affectsPrice(type);
        }
    }

    /**
     * linkedProductId is the only public non-final field here, and it stays null unless assigned
     * after construction.
     */
    public static final class CatalogModifierItem {
        public final long id;
        public final String name1;
        public final String name2;
        public final BigDecimal price;
        public final Integer sort;
        public final boolean fixedPrice;
        public final boolean selectedByDefault;
        public Long linkedProductId;

        public CatalogModifierItem(long id, String name1, String name2, BigDecimal price,
                                   Integer sort, boolean fixedPrice, boolean selectedByDefault) {
            this.id = id;
            this.name1 = name1;
            this.name2 = name2;
            this.price = price;
            this.sort = sort;
            this.fixedPrice = fixedPrice;
            this.selectedByDefault = selectedByDefault;
        }
    }
}
