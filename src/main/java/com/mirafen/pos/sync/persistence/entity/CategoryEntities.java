/*
 * Groups the row types for stored categories and their links to modifier groups. Both are plain
 * field holders with boxed types, so any column can be null.
 */
package com.mirafen.pos.sync.persistence.entity;

public final class CategoryEntities {
    /**
     * The private constructor keeps this holder from being instantiated; only its nested types are
     * used.
     */
    private CategoryEntities() {
    }

    public static class CategoryEntity {
        public Long id;
        public Long storeId;
        public Long parentId;
        public Long typeId;
        public String code;
        public String name1;
        public String shortName;
        public String fullName;
        public String name2;
        public Integer sort;
        public Integer level;
        public String image;
        public String remarks;
        public Integer status;
        public String createTime;
        public Long createBy;
        public String updateTime;
        public Long updateBy;
        public String btnColor;
        public Integer discountable;
        public Long printerId;
        public Long taxRateId;
        public String taxClassCode;
        public Boolean disabled;
        public String localUpdateTime;
        public String localCreateTime;
        /**
         * These three fields store nested data as strings next to the link rows. Nothing here
         * keeps them in step with CategoryModifierGroupEntity.
         */
        public String modifiersJson;
        public String modifierIdsJson;
        public String productsJson;
    }

    /**
     * Holds one row for each pairing of a category with a modifier group. replaceCategories writes
     * these rows after the categories.
     */
    public static class CategoryModifierGroupEntity {
        public Long id;
        public Long categoryId;
        public Long modifierGroupId;
    }
}
