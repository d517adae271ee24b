/*
 * Defines row types for modifier groups and the items inside them. Each item points at its group
 * through groupId and may point at a product through productId. SyncDataDao.replaceModifiers
 * stores groups before items.
 */
package com.mirafen.pos.sync.persistence.entity;

import java.math.BigDecimal;

public final class ModifierEntities {
    private ModifierEntities() {
    }

    public static class ModifierGroupEntity {
        public Long id;
        public Long storeId;
        public Integer type;
        public Integer status;
        /**
         * Both bounds are nullable Integers, so code that reads them must handle a missing minimum
         * or maximum.
         */
        public Integer minQuantity;
        public Integer maxQuantity;
        public Integer sort;
        public String name1;
        public String name2;
        public Integer isOnline;
        public Integer isAll;
        public String createTime;
        public Long createBy;
        public String updateTime;
        public Long updateBy;
        public Integer isEmenu;
        public String itemsJson;
    }

    public static class ModifierItemEntity {
        public Long id;
        public Long groupId;
        public Long productId;
        public Integer sort;
        public Integer status;
        public String priceGroupId;
        /**
         * BigDecimal keeps the price exact. Compare prices with compareTo, because equals also
         * weighs scale (1.0 is not equal to 1.00).
         */
        public BigDecimal price;
        public Integer isFixedPrice;
        public Integer isDefault;
        public String name1;
        public String name2;
    }
}
