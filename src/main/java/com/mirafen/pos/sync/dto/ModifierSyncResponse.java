/*
 * Gson-bound response for the modifier sync call, holding modifier groups and modifier items as
 * two lists, with each item pointing to its group through groupId. Flags such as isDefault and
 * status are boxed Integer, so an absent flag stays null rather than zero.
 */
package com.mirafen.pos.sync.dto;

import com.google.gson.JsonElement;
import com.mirafen.pos.network.ApiResponse;

import java.math.BigDecimal;
import java.util.List;

public class ModifierSyncResponse extends ApiResponse {
    public List<ModifierGroupDto> modifierGroups;
    public List<ModifierItemDto> modifierItems;

    public static class ModifierGroupDto {
        public Long id;
        public String name1;
        public String name2;
        public Integer type;
        public Integer minQuantity;
        public Integer maxQuantity;
        public Integer status;
        public Integer sort;
        public Integer isEmenu;
        public Integer isOnline;
        public Integer isAll;
        public JsonElement items;
        public Long    storeId;
        public Long    createBy;
        public String createTime;
        public Long    updateBy;
        public String updateTime;
    }

    public static class ModifierItemDto {
        public Long id;
        public Long groupId;
        public Long productId;
        /**
         * BigDecimal keeps the price exact, so 0.10 stays 0.10 rather than becoming a binary
         * double approximation.
         */
        public BigDecimal price;
        public Integer isDefault;
        public Integer isFixedPrice;
        public Integer status;
        public String name1;
        public String name2;
        public Integer sort;
        public String priceGroupId;
    }
}
