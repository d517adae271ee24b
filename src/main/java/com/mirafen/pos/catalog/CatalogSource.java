/*
 * Carries the raw rows loaded for one menu from CatalogDao.loadCatalogSource to the mapper, one
 * list per entity type. The constructor makes every list field non-null, so consumers can iterate
 * without null checks; only menu may be null.
 */
package com.mirafen.pos.catalog;

import com.mirafen.pos.sync.persistence.entity.CategoryEntities.CategoryEntity;
import com.mirafen.pos.sync.persistence.entity.CategoryEntities.CategoryModifierGroupEntity;
import com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuCategoryEntity;
import com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuCategoryProductEntity;
import com.mirafen.pos.sync.persistence.entity.MenuEntities.MenuEntity;
import com.mirafen.pos.sync.persistence.entity.ModifierEntities.ModifierGroupEntity;
import com.mirafen.pos.sync.persistence.entity.ModifierEntities.ModifierItemEntity;
import com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductEntity;
import com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductModifierGroupEntity;
import com.mirafen.pos.sync.persistence.entity.ProductEntities.ProductVariantEntity;

import java.util.Collections;
import java.util.List;

public final class CatalogSource {
    /**
     * May be null. Unlike the lists, it is stored without a default.
     */
    public final MenuEntity menu;
    public final List<MenuCategoryEntity> menuCategories;
    public final List<MenuCategoryProductEntity> menuCategoryProducts;
    public final List<CategoryEntity> masterCategories;
    public final List<ProductEntity> products;
    public final List<ProductVariantEntity> variants;
    public final List<ProductModifierGroupEntity> productModifierGroups;
    public final List<CategoryModifierGroupEntity> categoryModifierGroups;
    /**
     * Filled from DAO queries that take no menu id, so these lists may hold groups and items that
     * nothing in this menu references.
     */
    public final List<ModifierGroupEntity> modifierGroups;
    public final List<ModifierItemEntity> modifierItems;

    public CatalogSource(MenuEntity menu, List<MenuCategoryEntity> menuCategories,
            List<MenuCategoryProductEntity> menuCategoryProducts,
                         List<CategoryEntity> masterCategories,
                         List<ProductEntity> products,
                         List<ProductVariantEntity> variants,
                         List<ProductModifierGroupEntity> productModifierGroups,
                         List<CategoryModifierGroupEntity> categoryModifierGroups,
                         List<ModifierGroupEntity> modifierGroups,
                         List<ModifierItemEntity> modifierItems) {
        this.menu = menu;
        this.menuCategories = safe(menuCategories);
        this.menuCategoryProducts = safe(menuCategoryProducts);
        this.masterCategories = safe(masterCategories);
        this.products = safe(products);
        this.variants = safe(variants);
        this.productModifierGroups = safe(productModifierGroups);
        this.categoryModifierGroups = safe(categoryModifierGroups);
        this.modifierGroups = safe(modifierGroups);
        this.modifierItems = safe(modifierItems);
    }

    /**
     * Replaces null with the shared immutable empty list but keeps a non-null list as the same
     * object, without copying. Later changes to a DAO-returned list therefore stay visible here,
     * and nothing can be added to an empty default.
     */
    private static <T> List<T> safe(List<T> values) {
        return values == null ? Collections.<T>emptyList() : values;
    }
}
