/*
 * Declares the read queries that feed the catalog: lists of menus, per-menu rows for categories,
 * product links, products, variants and modifier-group links, and lookups of single rows by id.
 * The default loadCatalogSource method bundles the per-menu queries with the global modifier group
 * and item lists into one CatalogSource, which CatalogRepository hands to the mapper.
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

import java.util.List;

public interface CatalogDao {
    List<MenuEntity> getMenus();

    MenuEntity getMenu(long menuId);

    List<MenuCategoryEntity> getMenuCategories(long menuId);

    List<MenuCategoryProductEntity> getMenuCategoryProducts(long menuId);

    List<CategoryEntity> getMasterCategories(long menuId);

    List<ProductEntity> getProducts(long menuId);

    List<ProductVariantEntity> getProductVariants(long menuId);

    List<ProductModifierGroupEntity> getProductModifierGroups(long menuId);

    List<CategoryModifierGroupEntity> getCategoryModifierGroups(long menuId);

    /**
     * Takes no menu id, as does getModifierItems, so loadCatalogSource receives these rows without
     * any narrowing to the requested menu.
     */
    List<ModifierGroupEntity> getModifierGroups();

    List<ModifierItemEntity> getModifierItems();

    int allowedModifierGroupCount(long productId, long categoryId, long groupId);

    MenuCategoryProductEntity getMenuProductLink(long menuProductLinkId);

    MenuEntity getMenuForProductLink(long menuProductLinkId);

    ProductEntity getProduct(long productId);

    ProductVariantEntity getProductVariant(long variantId);

    CategoryEntity getProductCategoryForProductLink(long menuProductLinkId);

    CategoryEntity getCategory(long categoryId);

    CategoryEntity getMasterCategoryForProductLink(long menuProductLinkId);

    ProductVariantEntity getFirstActiveVariant(long productId);

    ModifierGroupEntity getModifierGroup(long groupId);

    ModifierItemEntity getModifierItem(long itemId);

    /**
     * Makes ten separate DAO calls in argument order, from getMenu through getModifierItems.
     * CatalogSource replaces any null list result with an empty list but keeps a null menu as
     * null.
     */
    default CatalogSource loadCatalogSource(long menuId) {
        return new CatalogSource(getMenu(menuId), getMenuCategories(menuId),
                getMenuCategoryProducts(menuId),
                getMasterCategories(menuId), getProducts(menuId), getProductVariants(menuId),
                getProductModifierGroups(menuId), getCategoryModifierGroups(menuId),
                getModifierGroups(), getModifierItems());
    }
}
