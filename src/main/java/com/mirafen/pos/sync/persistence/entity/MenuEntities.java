/*
 * Defines row types for a three-level menu layout: menus, categories within a menu, and products
 * placed in those categories. MenuCategoryEntity points at its menu through menuId, and
 * MenuCategoryProductEntity points at its category through categoryId. SyncDataDao.replaceMenus
 * writes them in that order.
 */
package com.mirafen.pos.sync.persistence.entity;

public final class MenuEntities {
    private MenuEntities() {
    }

    public static class MenuEntity {
        public Long id;
        public String fullName;
        public String name1;
        public String name2;
        public String startDate;
        public String endDate;
        public String image;
        public Integer sort;
        public String remarks;
        public String priceGroupId;
        public Integer status;
        public String createTime;
        public String updateTime;
        public Long createBy;
        public Long updateBy;
        public Integer productColumns;
        public Integer productRows;
        public Integer categoryRows;
        public Integer categoryColumns;
        public Integer productButtonHeight;
        public String menuProductColor;
        public Integer categoryButtonHeight;
        public String menuCategoryColor;
        public String btnColor;
        public String menuFontColor;
        public Integer menuFontSize;
        public String localUpdateTime;
        public String localCreateTime;
        /**
         * These three fields keep nested structures as JSON text next to the flattened category
         * and product rows.
         */
        public String storesJson;
        public String menuCategoriesJson;
        public String deletedCategoryIdsJson;
        public Long ownerStoreId;
    }

    public static class MenuCategoryEntity {
        public Long id;
        public Long menuId;
        /**
         * With parentId and level, a menu category can sit under another category of the same
         * menu.
         */
        public Long parentId;
        public String name1;
        public String name2;
        public Integer level;
        public String image;
        public String categoryButtonColor;
        public String btnColor;
        public String categoryFontColor;
        public Integer categoryFontSize;
        public Integer sort;
        public String remarks;
        public Long originId;
        public String productIdsJson;
        public String productsJson;
        public String childrenJson;
    }

    /**
     * Holds one row per product placed in a menu category. The display names, font and colour
     * fields belong to this placement, while productId refers to the product itself.
     */
    public static class MenuCategoryProductEntity {
        public Long id;
        public Long categoryId;
        public Long productId;
        public String displayName1;
        public String displayName2;
        public Integer productFontSize;
        public String productFontColor;
        public String productButtonColor;
        public Integer sort;
    }
}
