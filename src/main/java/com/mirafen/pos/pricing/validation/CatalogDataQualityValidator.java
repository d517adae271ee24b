/*
 * Audits a catalog snapshot and returns each finding as a severity-tagged issue, without changing
 * any data. validate first indexes the snapshot's lists into maps keyed by id or code. It then
 * runs four passes in a fixed order: menu price groups, product variants, menu placements (pricing
 * and tax, using the maps and the business date) and modifier groups. All passes append to one
 * shared list, so findings come grouped by pass and, within a pass, in input row order. Rows that
 * are null or lack the key a pass needs are skipped without a finding.
 */
package com.mirafen.pos.pricing.validation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mirafen.pos.pricing.PriceGroupNormalizer;
import com.mirafen.pos.pricing.ResolutionStatus;
import com.mirafen.pos.pricing.TaxClassResolution;
import com.mirafen.pos.pricing.TaxClassResolutionPolicy;
import com.mirafen.pos.sync.persistence.entity.CategoryEntities.CategoryEntity;
import com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuCategoryEntity;
import com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuCategoryProductEntity;
import com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuEntity;
import com.mirafen.pos.sync.persistence.entity.ModifierEntities.ModifierGroupEntity;
import com.mirafen.pos.sync.persistence.entity.ModifierEntities.ModifierItemEntity;
import com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductEntity;
import com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductVariantEntity;
import com.mirafen.pos.sync.persistence.entity.TaxEntities.TaxClassEntity;
import com.mirafen.pos.sync.persistence.entity.TaxEntities.TaxItemEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Side-effect-free catalog audit. It reports findings and does not repair
 * database contents.
 */
public final class CatalogDataQualityValidator {

    @NonNull
    public DataQualityReport validate(@NonNull CatalogDataSnapshot snapshot,
                                      @Nullable String businessDate) {
        // The shared findings list that every pass appends to; the report is built from it after
        // the last pass.
        List<DataQualityIssue> issues = new ArrayList<>();
        String normalizedDate = trimToNull(businessDate);
        // A date that is absent, blank or not exactly 10 characters after trimming yields one
        // catalog-level error. The passes still run, but the date-dependent tax rule checks are
        // skipped. Only the length is tested, not the digits or separators.
        if (normalizedDate == null || normalizedDate.length() != 10) {
            issues.add(issue(DataQualityIssue.Severity.ERROR,
                    "BUSINESS_DATE_UNAVAILABLE", "catalog", null,
                    "A yyyy-MM-dd store business date is required for tax validation"));
        }

        Map<Long, MenuEntity> menus = byMenuId(snapshot.menus);
        Map<Long, MenuCategoryEntity> menuCategories = byMenuCategoryId(snapshot.menuCategories);
        Map<Long, CategoryEntity> categories = byCategoryId(snapshot.categories);
        Map<Long, ProductEntity> products = byProductId(snapshot.products);
        Map<Long, List<ProductVariantEntity>> variants = variantsByProduct(snapshot.variants);
        Map<String, TaxClassEntity> taxClasses = byTaxClassCode(snapshot.taxClasses);
        Map<String, List<TaxItemEntity>> taxItems = taxItemsByClass(snapshot.taxItems);

        // The first two passes read the raw lists rather than the maps, so duplicate ids are each
        // checked there.
        validateMenus(snapshot.menus, issues);
        validateVariants(snapshot.products, variants, issues);
        validatePlacements(snapshot.menuProducts, menus, menuCategories, categories,
                products, variants, taxClasses, taxItems, normalizedDate, issues);
        validateModifiers(snapshot.modifierGroups, snapshot.modifierItems, issues);
        // The report gets the trimmed date, or null when the input was null or blank.
        return new DataQualityReport(normalizedDate, issues);
    }

    /**
     * Marks a menu whose priceGroupId the normalizer reports as missing or unrecognized as an
     * error. An accepted alias is noted as info, with the raw and canonical values in its context.
     * A recognized non-alias value adds nothing.
     */
    private void validateMenus(@NonNull List<MenuEntity> menus,
                               @NonNull List<DataQualityIssue> issues) {
        for (MenuEntity menu : menus) {
            if (menu == null || menu.id == null) continue;
            PriceGroupNormalizer.Result result = PriceGroupNormalizer.normalize(menu.priceGroupId);
            if (result.status == PriceGroupNormalizer.Status.MISSING) {
                issues.add(issue(DataQualityIssue.Severity.ERROR, "MENU_PRICE_GROUP_MISSING",
                        "menu", menu.id, "Menu has no priceGroupId"));
            } else if (result.status == PriceGroupNormalizer.Status.UNRECOGNIZED) {
                issues.add(issue(DataQualityIssue.Severity.ERROR, "MENU_PRICE_GROUP_UNRECOGNIZED",
                        "menu", menu.id, "Menu priceGroupId '" + menu.priceGroupId
                                + "' is not recognized"));
            } else if (result.alias) {
                Map<String, String> context = context("raw", result.rawValue,
                        "canonical", result.canonicalValue());
                issues.add(new DataQualityIssue(DataQualityIssue.Severity.INFO,
                        "MENU_PRICE_GROUP_ALIAS", "menu", menu.id,
                        "Menu price group was normalized without losing its raw value", context));
            }
        }
    }

    /**
     * Checks active fixed-price products for usable variants: none active is an error, and an
     * unclear default among several is a warning.
     */
    private void validateVariants(@NonNull List<ProductEntity> products,
                                  @NonNull Map<Long, List<ProductVariantEntity>> variantsByProduct,
                                  @NonNull List<DataQualityIssue> issues) {
        for (ProductEntity product : products) {
            // Status and open-price flags count only when exactly 1; null or any other value means
            // inactive or fixed-price respectively.
            if (product == null || product.id == null || !Integer.valueOf(1).equals(product.status)) {
                continue;
            }
            if (Integer.valueOf(1).equals(product.isOpenPrice)) {
                continue;
            }
            // The lookup returns null for a product with no variant rows, and activeVariants turns
            // that into an empty list, so the product is reported as having no active variant.
            List<ProductVariantEntity> variants = activeVariants(variantsByProduct.get(product.id));
            if (variants.isEmpty()) {
                issues.add(issue(DataQualityIssue.Severity.ERROR,
                        "FIXED_PRODUCT_HAS_NO_ACTIVE_VARIANT", "product", product.id,
                        "Active fixed-price product has no active variant"));
                continue;
            }

            int defaultCount = 0;
            for (ProductVariantEntity variant : variants) {
                if (Integer.valueOf(1).equals(variant.isDefault)) defaultCount++;
            }
            // One active variant without a default flag is accepted. Two or more with none flagged
            // gives a warning, and so does more than one flagged. Example: three active variants
            // flagged 0, 1, 1 give defaultCount 2 and the ambiguity warning.
            if (defaultCount == 0 && variants.size() > 1) {
                issues.add(issue(DataQualityIssue.Severity.WARNING,
                        "PRODUCT_DEFAULT_VARIANT_MISSING", "product", product.id,
                        "Multiple active variants exist but none is marked default"));
            } else if (defaultCount > 1) {
                issues.add(issue(DataQualityIssue.Severity.WARNING,
                        "PRODUCT_DEFAULT_VARIANT_AMBIGUOUS", "product", product.id,
                        "More than one active variant is marked default"));
            }
        }
    }

    /**
     * Checks each menu placement for a complete chain of relationships, a price in the menu's tier
     * for fixed-price products, and a tax class that resolves and has rules for the business date.
     */
    private void validatePlacements(@NonNull List<MenuCategoryProductEntity> placements,
                                    @NonNull Map<Long, MenuEntity> menus,
                                    @NonNull Map<Long, MenuCategoryEntity> menuCategories,
                                    @NonNull Map<Long, CategoryEntity> categories,
                                    @NonNull Map<Long, ProductEntity> products,
                                    @NonNull Map<Long, List<ProductVariantEntity>> variants,
                                    @NonNull Map<String, TaxClassEntity> taxClasses,
                                    @NonNull Map<String, List<TaxItemEntity>> taxItems,
                                    @Nullable String businessDate,
                                    @NonNull List<DataQualityIssue> issues) {
        for (MenuCategoryProductEntity placement : placements) {
            // A placement without its own id or a product id is skipped without a finding.
            if (placement == null || placement.id == null || placement.productId == null) continue;
            // placement.categoryId is looked up among menu categories, and that row's originId
            // among catalog categories. A break anywhere in menu category, menu, category or
            // product yields one error and skips the pricing and tax checks for the placement.
            MenuCategoryEntity menuCategory = menuCategories.get(placement.categoryId);
            MenuEntity menu = menuCategory == null ? null : menus.get(menuCategory.menuId);
            CategoryEntity category = menuCategory == null ? null : categories.get(menuCategory.originId);
            ProductEntity product = products.get(placement.productId);
            if (menuCategory == null || menu == null || category == null || product == null) {
                issues.add(issue(DataQualityIssue.Severity.ERROR,
                        "MENU_PLACEMENT_RELATIONSHIP_INCOMPLETE", "menuProduct", placement.id,
                        "Menu product placement cannot resolve menu, category, and product"));
                continue;
            }

            if (!Integer.valueOf(1).equals(product.isOpenPrice)) {
                // The price comes from the deterministic variant below, not from the one flagged
                // default. With no active variant or an unrecognized menu price group, this check
                // adds nothing here.
                ProductVariantEntity variant = deterministicVariant(variants.get(product.id));
                PriceGroupNormalizer.Result priceTier = PriceGroupNormalizer.normalize(menu.priceGroupId);
                if (variant != null && priceTier.isRecognized()) {
                    BigDecimal price = PriceGroupNormalizer.price(variant, priceTier.tier);
                    // A null price means the tier has no value for that variant and is an error. A
                    // price equal to zero by compareTo, so both 0 and 0.00, is only a warning.
                    if (price == null) {
                        Map<String, String> context = context(
                                "menuId", menu.id, "productId", product.id,
                                "variantId", variant.id, "priceTier", priceTier.canonicalValue());
                        issues.add(new DataQualityIssue(DataQualityIssue.Severity.ERROR,
                                "VARIANT_MENU_TIER_PRICE_MISSING", "menuProduct", placement.id,
                                "Selected active variant has no price for this menu tier", context));
                    } else if (price.compareTo(BigDecimal.ZERO) == 0) {
                        Map<String, String> context = context(
                                "menuId", menu.id, "productId", product.id, "variantId", variant.id);
                        issues.add(new DataQualityIssue(DataQualityIssue.Severity.WARNING,
                                "FIXED_PRODUCT_ZERO_PRICE", "menuProduct", placement.id,
                                "Backend must confirm whether zero is a valid fixed price", context));
                    }
                }
            }

            // Resolves the tax class from the product and its catalog category under the
            // contractSafe policy; any status other than RESOLVED is an error.
            TaxClassResolution taxClass = TaxClassResolution.resolve(
                    product, category, TaxClassResolutionPolicy.contractSafe());
            if (taxClass.status != ResolutionStatus.RESOLVED) {
                Map<String, String> context = context("productId", product.id, "categoryId", category.id);
                issues.add(new DataQualityIssue(DataQualityIssue.Severity.ERROR,
                        "TAX_CLASS_MISSING", "menuProduct", placement.id,
                        "Product and category do not resolve a taxClassCode", context));
            } else if (!taxClasses.containsKey(taxClass.taxClassCode)) {
                // A resolved code must also appear among the snapshot's tax classes. The map
                // lookup is case-sensitive on the raw codes.
                Map<String, String> context = context(
                        "taxClassCode", taxClass.taxClassCode, "source", taxClass.source);
                issues.add(new DataQualityIssue(DataQualityIssue.Severity.ERROR,
                        "TAX_CLASS_UNKNOWN", "menuProduct", placement.id,
                        "Resolved taxClassCode is absent from tax settings", context));
            } else if (businessDate != null && businessDate.length() == 10) {
                // Rule activity is checked only with a usable date. No active rule gives a warning
                // unless the code is NOTAX in any letter case. More than one active rule gives a
                // different warning, NOTAX included, because how several rates combine is left
                // unconfirmed.
                List<TaxItemEntity> activeRules = activeTaxItems(
                        taxItems.get(taxClass.taxClassCode), businessDate);
                if (activeRules.isEmpty() && !"NOTAX".equalsIgnoreCase(taxClass.taxClassCode)) {
                    Map<String, String> context = context(
                            "taxClassCode", taxClass.taxClassCode, "businessDate", businessDate);
                    issues.add(new DataQualityIssue(DataQualityIssue.Severity.WARNING,
                            "TAX_CLASS_HAS_NO_ACTIVE_RULE", "menuProduct", placement.id,
                            "Tax class has no active tax item for the supplied business date",
                            context));
                } else if (activeRules.size() > 1) {
                    Map<String, String> context = context(
                            "taxClassCode", taxClass.taxClassCode,
                            "activeRuleCount", activeRules.size());
                    issues.add(new DataQualityIssue(DataQualityIssue.Severity.WARNING,
                            "TAX_AGGREGATION_CONTRACT_UNRESOLVED", "menuProduct", placement.id,
                            "Multiple tax items are active; aggregation semantics require confirmation",
                            context));
                }
            }
        }
    }

    /**
     * Checks active modifier groups for a valid quantity range and for active items that can meet
     * a required minimum.
     */
    private void validateModifiers(@NonNull List<ModifierGroupEntity> groups,
                                   @NonNull List<ModifierItemEntity> items,
                                   @NonNull List<DataQualityIssue> issues) {
        Map<Long, List<ModifierItemEntity>> itemsByGroup = new HashMap<>();
        for (ModifierItemEntity item : items) {
            if (item == null || item.groupId == null) continue;
            // Groups items by group id first; items without a group id belong to no group and are
            // not counted.
            itemsByGroup.computeIfAbsent(item.groupId, absentKey -> new ArrayList<>()).add(item);
        }
        for (ModifierGroupEntity group : groups) {
            // Only groups with status exactly 1 are checked.
            if (group == null || group.id == null || !Integer.valueOf(1).equals(group.status)) continue;
            // The range check runs only when both bounds are present; equal bounds are accepted.
            if (group.minQuantity != null && group.maxQuantity != null
                    && group.minQuantity > group.maxQuantity) {
                issues.add(issue(DataQualityIssue.Severity.ERROR,
                        "MODIFIER_QUANTITY_RANGE_INVALID", "modifierGroup", group.id,
                        "minQuantity is greater than maxQuantity"));
            }
            List<ModifierItemEntity> groupItems = itemsByGroup.getOrDefault(
                    group.id, Collections.<ModifierItemEntity>emptyList());
            int activeItems = 0;
            for (ModifierItemEntity item : groupItems) {
                if (Integer.valueOf(1).equals(item.status)) activeItems++;
            }
            // A group with items but none at status 1 gets a warning. Separately, an active group
            // with minQuantity above zero and no active item gets an error, even when it has no
            // items at all, so one group can receive both findings.
            if (activeItems == 0 && !groupItems.isEmpty()) {
                issues.add(issue(DataQualityIssue.Severity.WARNING,
                        "MODIFIER_ITEM_STATUS_CONTRACT_UNRESOLVED", "modifierGroup", group.id,
                        "Group has items, but none uses the app's current active status value 1"));
            }
            if (activeItems == 0 && group.minQuantity != null && group.minQuantity > 0) {
                issues.add(issue(DataQualityIssue.Severity.ERROR,
                        "REQUIRED_MODIFIER_GROUP_HAS_NO_ACTIVE_ITEM", "modifierGroup", group.id,
                        "Required modifier group cannot satisfy its minimum quantity"));
            }
        }
    }

    /**
     * Picks among active variants the one with the smallest sort value, with nulls last, and
     * breaks ties by the smaller id. Ids are non-null here because activeVariants drops rows
     * without one. Sorting acts on that new list, so the snapshot's list keeps its order. Example:
     * sorts null, 2, 2 with ids 5, 9, 4 select id 4.
     */
    @Nullable
    private ProductVariantEntity deterministicVariant(@Nullable List<ProductVariantEntity> variants) {
        List<ProductVariantEntity> active = activeVariants(variants);
        if (active.isEmpty()) return null;
        active.sort((left, right) -> {
            int order = compareNullable(left.sort, right.sort);
            return order != 0 ? order : Long.compare(left.id, right.id);
        });
        return active.get(0);
    }

    @NonNull
    private List<ProductVariantEntity> activeVariants(@Nullable List<ProductVariantEntity> variants) {
        List<ProductVariantEntity> active = new ArrayList<>();
        if (variants == null) return active;
        for (ProductVariantEntity variant : variants) {
            if (variant != null && variant.id != null && Integer.valueOf(1).equals(variant.status)) {
                active.add(variant);
            }
        }
        return active;
    }

    @NonNull
    private List<TaxItemEntity> activeTaxItems(@Nullable List<TaxItemEntity> rules,
                                               @NonNull String businessDate) {
        List<TaxItemEntity> active = new ArrayList<>();
        if (rules == null) return active;
        for (TaxItemEntity rule : rules) {
            if (rule == null) continue;
            // Only the first ten characters of each bound are used, so a timestamp with a time
            // part compares as its date.
            String start = datePart(rule.startDate);
            String end = datePart(rule.endDate);
            if (start != null && businessDate.compareTo(start) < 0) continue;
            if (end != null && businessDate.compareTo(end) > 0) continue;
            active.add(rule);
        }
        return active;
    }

    /**
     * The index builders below skip null rows and null keys. In the single-row maps a later
     * duplicate key replaces the earlier row, while the list maps keep every row in input order.
     */
    @NonNull
    private Map<Long, MenuEntity> byMenuId(@NonNull List<MenuEntity> rows) {
        Map<Long, MenuEntity> result = new HashMap<>();
        for (MenuEntity row : rows) if (row != null && row.id != null) result.put(row.id, row);
        return result;
    }

    @NonNull
    private Map<Long, MenuCategoryEntity> byMenuCategoryId(@NonNull List<MenuCategoryEntity> rows) {
        Map<Long, MenuCategoryEntity> result = new HashMap<>();
        for (MenuCategoryEntity row : rows) if (row != null && row.id != null) result.put(row.id, row);
        return result;
    }

    @NonNull
    private Map<Long, CategoryEntity> byCategoryId(@NonNull List<CategoryEntity> rows) {
        Map<Long, CategoryEntity> result = new HashMap<>();
        for (CategoryEntity row : rows) if (row != null && row.id != null) result.put(row.id, row);
        return result;
    }

    @NonNull
    private Map<Long, ProductEntity> byProductId(@NonNull List<ProductEntity> rows) {
        Map<Long, ProductEntity> result = new HashMap<>();
        for (ProductEntity row : rows) if (row != null && row.id != null) result.put(row.id, row);
        return result;
    }

    @NonNull
    private Map<Long, List<ProductVariantEntity>> variantsByProduct(
            @NonNull List<ProductVariantEntity> rows) {
        Map<Long, List<ProductVariantEntity>> result = new HashMap<>();
        for (ProductVariantEntity row : rows) {
            if (row != null && row.productId != null) {
                result.computeIfAbsent(row.productId, absentKey -> new ArrayList<>()).add(row);
            }
        }
        return result;
    }

    @NonNull
    private Map<String, TaxClassEntity> byTaxClassCode(@NonNull List<TaxClassEntity> rows) {
        Map<String, TaxClassEntity> result = new HashMap<>();
        for (TaxClassEntity row : rows) {
            if (row != null && row.taxClassCode != null) result.put(row.taxClassCode, row);
        }
        return result;
    }

    @NonNull
    private Map<String, List<TaxItemEntity>> taxItemsByClass(@NonNull List<TaxItemEntity> rows) {
        Map<String, List<TaxItemEntity>> result = new HashMap<>();
        for (TaxItemEntity row : rows) {
            if (row != null && row.taxClassCode != null) {
                result.computeIfAbsent(row.taxClassCode, absentKey -> new ArrayList<>()).add(row);
            }
        }
        return result;
    }

    /**
     * Shorthand for findings that carry no context map; null is passed as the context.
     */
    @NonNull
    private DataQualityIssue issue(@NonNull DataQualityIssue.Severity severity,
                                   @NonNull String code,
                                   @NonNull String entityType,
                                   @Nullable Object entityId,
                                   @NonNull String message) {
        return new DataQualityIssue(severity, code, entityType, entityId, message, null);
    }

    @NonNull
    private Map<String, String> context(@NonNull Object... keyValues) {
        Map<String, String> result = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            result.put(keyValues[i].toString(), value == null ? null : value.toString());
        }
        return result;
    }

    /**
     * Orders null after every number, so variants without a sort value are chosen last.
     */
    private int compareNullable(@Nullable Integer left, @Nullable Integer right) {
        if (left == null && right == null) return 0;
        if (left == null) return 1;
        if (right == null) return -1;
        return Integer.compare(left, right);
    }

    @Nullable
    private String datePart(@Nullable String value) {
        // Blank input gives null, which activeTaxItems treats as an open bound.
        String trimmed = trimToNull(value);
        if (trimmed == null) return null;
        return trimmed.length() > 10 ? trimmed.substring(0, 10) : trimmed;
    }

    @Nullable
    private String trimToNull(@Nullable String value) {
        if (value == null || value.trim().isEmpty()) return null;
        return value.trim();
    }
}
