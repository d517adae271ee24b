/*
 * Describes the product catalogue sync payload: top-level lists of products, variants and
 * product-to-modifier-group links, with combos and combo items left as raw Gson JsonObject trees.
 * Several product and variant fields are JsonElement too, so their nested structure is not bound
 * to classes here and must be read from the tree by whoever uses it.
 */
package com.mirafen.pos.sync.dto;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.mirafen.pos.network.ApiResponse;

import java.math.BigDecimal;
import java.util.List;

public class ProductSyncResponse extends ApiResponse {
    public List<ProductDto> products;
    public List<VariantDto> variants;
    public List<ProductModifierGroupDto> modifierGroups;
    /**
     * Combos and combo items keep every key as sent; reading one means calls like get("name") on
     * the object, which return null for a missing key.
     */
    public List<JsonObject> combos;
    public List<JsonObject> comboItems;

    public static class ProductDto {
        public Long id;
        public Long storeId;
        public Long categoryId;
        public String image;
        public String name1;
        public String name2;
        public String shortName;
        public String description1;
        public String description2;
        /**
         * Products carry five price levels, A to E, while VariantDto carries nine, A to I, plus
         * cost and currentPrice.
         */
        public BigDecimal priceA;
        public BigDecimal priceB;
        public BigDecimal priceC;
        public BigDecimal priceD;
        public BigDecimal priceE;
        public String remarks;
        public String printer;
        public String plu;
        public String btnColor;
        public Integer isPayout;
        public Integer nonRevenue;
        public Integer sort;
        public Integer status;
        public Integer isCombo;
        public Integer hideReceipt;
        public Integer isDiscountable;
        public Integer isScaleItem;
        public Integer isOpenPrice;
        public Long printerId;
        public Integer autoPopupModifierPage;
        public Integer comboType;
        /**
         * A JsonElement may be an array, an object, a primitive or JsonNull. Check with
         * isJsonArray() or isJsonNull() before calling getAsJsonArray(), which throws on the wrong
         * kind.
         */
        public JsonElement variants;
        public JsonElement combos;
        public JsonElement categoryFullPath;
        public JsonElement modifierIds;
        public JsonElement categoryModifierIds;
        public Long taxRateId;
        public String taxClassCode;
        public Integer priceConfirm;
        public Long createBy;
        public Long updateBy;
        public String createTime;
        public String updateTime;
        
        /** Weight unit, also read from alternate JSON field names. */
        @SerializedName(value = "weightUnit", alternate = {"weight_unit", "scaleUnit", "scale_unit", "unit"})
        public String weightUnit;
        
        public String localCreateTime;
        public String localUpdateTime;
    }

    public static class VariantDto {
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
        public Integer status;
        public Integer sort;
        public Integer isCombo;
        public Integer point;
        public Integer isDefault;
        /**
         * Also an untyped tree, read the same way as the product-level JsonElement fields.
         */
        public JsonElement replaced;
    }

    /**
     * One row joins one productId to one modifierGroupId, so three groups on a product take three
     * rows.
     */
    public static class ProductModifierGroupDto {
        public Long id;
        public Long productId;
        public Long modifierGroupId;
    }
}
