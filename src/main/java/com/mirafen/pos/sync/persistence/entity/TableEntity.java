/*
 * Plain record for one table of a store's floor layout, with its placement, look and charge
 * options as public fields.
 */
package com.mirafen.pos.sync.persistence.entity;

import java.math.BigDecimal;

public class TableEntity {
    public Long id;
    public Long storeId;
    public Long menuId;
    public Long floorId;
    public String name;
    public String section;
    public String shape;
    public Integer w;
    public Integer h;
    public Integer x;
    public Integer y;
    public Integer rotation;
    public String border;
    public Integer status;
    public String color;
    public String fontColor;
    public Integer fontSize;
    public Integer isBold;
    public Integer capacity;
    public Integer isServiceCharge;
    public Integer isDiscount;
    /**
     * discountRate is a BigDecimal kept apart from the isDiscount flag; nothing here ties the two.
     */
    public BigDecimal discountRate;
    public String type;
}
