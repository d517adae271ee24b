/*
 * Holds one read of the ten catalog tables that the validator audits, each as a non-null list. The
 * constructor replaces any null list with an empty one and keeps every other list as given,
 * without copying it. As a result, later changes made by the list's owner show through the
 * snapshot. read fills the fields through one DAO getter per table, called in field order, and
 * passes the results straight to the constructor.
 */
package com.mirafen.pos.pricing.validation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mirafen.pos.sync.persistence.dao.SyncDataDao;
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

import java.util.Collections;
import java.util.List;

/** Catalog table contents used by read-only catalog diagnostics; null lists become empty. */
public final class CatalogDataSnapshot {
    @NonNull public final List<MenuEntity> menus;
    @NonNull public final List<MenuCategoryEntity> menuCategories;
    /**
     * Placements of products in menu categories; the validator resolves each against
     * menuCategories, categories and products.
     */
    @NonNull public final List<MenuCategoryProductEntity> menuProducts;
    @NonNull public final List<CategoryEntity> categories;
    @NonNull public final List<ProductEntity> products;
    @NonNull public final List<ProductVariantEntity> variants;
    @NonNull public final List<ModifierGroupEntity> modifierGroups;
    @NonNull public final List<ModifierItemEntity> modifierItems;
    /**
     * The validator matches tax classes by code and groups tax items by their class code.
     */
    @NonNull public final List<TaxClassEntity> taxClasses;
    @NonNull public final List<TaxItemEntity> taxItems;

    public CatalogDataSnapshot(@Nullable List<MenuEntity> menus,
                               @Nullable List<MenuCategoryEntity> menuCategories,
                               @Nullable List<MenuCategoryProductEntity> menuProducts,
                               @Nullable List<CategoryEntity> categories,
                               @Nullable List<ProductEntity> products,
                               @Nullable List<ProductVariantEntity> variants,
                               @Nullable List<ModifierGroupEntity> modifierGroups,
                               @Nullable List<ModifierItemEntity> modifierItems,
                               @Nullable List<TaxClassEntity> taxClasses,
                               @Nullable List<TaxItemEntity> taxItems) {
        this.menus = safe(menus);
        this.menuCategories = safe(menuCategories);
        this.menuProducts = safe(menuProducts);
        this.categories = safe(categories);
        this.products = safe(products);
        this.variants = safe(variants);
        this.modifierGroups = safe(modifierGroups);
        this.modifierItems = safe(modifierItems);
        this.taxClasses = safe(taxClasses);
        this.taxItems = safe(taxItems);
    }

    @NonNull
    public static CatalogDataSnapshot read(@NonNull SyncDataDao dao) {
        return new CatalogDataSnapshot(
                dao.getMenus(), dao.getMenuCategories(), dao.getMenuCategoryProducts(),
                dao.getCategories(), dao.getProducts(), dao.getProductVariants(),
                dao.getModifierGroups(), dao.getModifierItems(),
                dao.getTaxClasses(), dao.getTaxItems());
    }

    @NonNull
    private static <T> List<T> safe(@Nullable List<T> values) {
        return values == null ? Collections.<T>emptyList() : values;
    }
}
