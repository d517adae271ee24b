/*
 * Plain data records for the product catalog: a product row, its variants, and links between
 * products and modifier groups. Variants and links carry productId, which matches a ProductEntity
 * id by value only; nothing here enforces it.
 */
package com.mirafen.pos.sync.persistence.entity;

import java.math.BigDecimal;

public final class ProductEntities {
    private ProductEntities() {
    }

    /**
     * Five price slots, A to E, as BigDecimal; modifier, variant, combo and category-path data sit
     * here as JSON strings that readers must parse, with no check that they are well formed.
     */
    public static class ProductEntity {
        public Long id;
        public Long storeId;
        public Long categoryId;
        public String name1;
        public String name2;
        public String shortName;
        public String image;
        public String remarks;
        public String description1;
        public String description2;
        public BigDecimal priceA;
        public BigDecimal priceB;
        public BigDecimal priceC;
        public BigDecimal priceD;
        public BigDecimal priceE;
        public Integer sort;
        public Integer status;
        public Integer priceConfirm;
        public Long taxRateId;
        public String taxClassCode;
        public Integer nonRevenue;
        public String printer;
        public Long printerId;
        public String btnColor;
        public Integer isCombo;
        public Integer comboType;
        public Integer isOpenPrice;
        public Integer isPayout;
        public Integer isScaleItem;
        public Integer isDiscountable;
        public String plu;
        public String weightUnit;
        public Integer autoPopupModifierPage;
        public Integer hideReceipt;
        public String modifierIdsJson;
        public String categoryModifierIdsJson;
        public String variantsJson;
        public String combosJson;
        public String categoryFullPathJson;
        public Long createBy;
        public String createTime;
        public Long updateBy;
        public String updateTime;
        /**
         * A second pair of timestamps beside createTime and updateTime, also stored as text.
         */
        public String localUpdateTime;
        public String localCreateTime;
    }

    /**
     * Nine price slots, A to I, plus cost and currentPrice, all BigDecimal; replacedJson is
     * another raw JSON string.
     */
    public static class ProductVariantEntity {
        public Long id;
        public Long productId;
        public String name1;
        public String name2;
        public BigDecimal priceA;
        public BigDecimal priceB;
        public BigDecimal priceC;
        public BigDecimal priceD;
        public BigDecimal priceE;
        public BigDecimal priceF;
        public BigDecimal priceG;
        public BigDecimal priceH;
        public BigDecimal priceI;
        public BigDecimal cost;
        public BigDecimal currentPrice;
        public Integer point;
        public Integer sort;
        public Integer status;
        public Integer isDefault;
        public String replacedJson;
        public Integer isCombo;
    }

    /**
     * Pairs one product with one modifier group, so a product with several groups needs one record
     * per group.
     */
    public static class ProductModifierGroupEntity {
        public Long id;
        public Long productId;
        public Long modifierGroupId;
    }
}
