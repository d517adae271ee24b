/*
 * Gson-bound response for the menu sync call, delivered as three flat lists: menus, menu
 * categories and the products placed in those categories. Categories point to their menu by menuId
 * and to a parent by parentId, and product rows point to a category by categoryId, so the tree is
 * expressed through these ids. Some fields also carry nested data as raw JsonElement, which binds
 * whatever shape the server sends.
 */
package com.mirafen.pos.sync.dto;

import com.google.gson.JsonElement;
import com.mirafen.pos.network.ApiResponse;

import java.util.List;

public class MenuSyncResponse extends ApiResponse {

    public List<MenuDto> menus;
    public List<MenuCategoryDto> menuCategories;
    public List<MenuCategoryProductDto> menuCategoryProducts;

    /**
     * Boxed Integer fields such as productColumns stay null when absent, so an omitted layout
     * value can be told apart from zero.
     */
    public static class MenuDto {
        public Long    id;
        public Long    ownerStoreId;
        public String name1;
        public String name2;
        public String fullName;
        public Integer status;
        public String startDate;
        public String endDate;
        public String priceGroupId;
        public String btnColor;
        public String image;
        public Integer productColumns;
        public Integer productRows;
        public Integer categoryColumns;
        public Integer categoryRows;
        // Layout style fields
        public String  menuProductColor;
        public String  menuCategoryColor;
        public String  menuFontColor;
        public Integer menuFontSize;
        public Integer productButtonHeight;
        public Integer categoryButtonHeight;
        public Integer sort;
        public String remarks;
        public Long    createBy;
        public String createTime;
        public String localCreateTime;
        public Long    updateBy;
        public String updateTime;
        public String localUpdateTime;
        /**
         * These three fields stay unparsed JsonElement values, so any array or object shape binds.
         */
        public JsonElement deletedCategoryIds;
        public JsonElement menuCategories;
        public JsonElement stores;
    }

    public static class MenuCategoryDto {
        public Long    id;
        public Long    menuId;
        public Long    parentId;
        public Integer level;
        public String name1;
        public String name2;
        public String btnColor;
        public String image;
        public String     remarks;
        public Integer    sort;
        public Long    originId;
        // Button styling fields
        public String  categoryButtonColor;
        public String  categoryFontColor;
        public Integer categoryFontSize;
        public JsonElement children;
        public JsonElement productIds;
        public JsonElement products;
    }

    /**
     * One product placement in a menu category, with its own display names, sort order and button
     * styling.
     */
    public static class MenuCategoryProductDto {
        public Long   id;
        public Long   categoryId;
        public Long   productId;
        public String displayName1;
        public String displayName2;
        public Integer sort;
        // Button styling fields
        public String  productButtonColor;
        public String  productFontColor;
        public Integer productFontSize;
    }
}
