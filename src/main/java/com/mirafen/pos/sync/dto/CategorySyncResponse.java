/*
 * Gson-bound response for the category sync call, holding category rows plus separate
 * category-to-modifier-group link rows. Boxed types such as Long and Integer stay null when the
 * server omits a field, instead of falling back to zero or false.
 */
package com.mirafen.pos.sync.dto;

import com.google.gson.JsonElement;
import com.mirafen.pos.network.ApiResponse;

import java.util.List;

public class CategorySyncResponse extends ApiResponse {
    public List<CategoryDto> categories;
    public List<CategoryModifierGroupDto> modifierGroups;

    public static class CategoryDto {
        public Long id;
        public String name1;
        public String name2;
        public String code;
        public String btnColor;
        public String image;
        public Long parentId;
        public Integer level;
        public Integer sort;
        public Integer status;
        public Boolean disabled;
        public Long printerId;
        public Long typeId;
        public String remarks;
        /**
         * Kept as raw JsonElement so these accept any JSON shape, whether array, object or null,
         * without a fixed Java type.
         */
        public JsonElement products;
        public JsonElement modifiers;
        public JsonElement modifierIds;

        public String  fullName;
        public String  shortName;
        public Long    storeId;
        public Long    taxRateId;
        public String taxClassCode;
        public Integer discountable;
        public Long    createBy;
        public Long    updateBy;
        public String createTime;
        public String updateTime;
        public String localCreateTime;
        public String localUpdateTime;
    }

    /**
     * One link row for each pairing of a category with a modifier group.
     */
    public static class CategoryModifierGroupDto {
        public Long id;
        public Long categoryId;
        public Long modifierGroupId;
    }
}
