/*
 * Describes the table layout sync payload: a list of table records, each with its floor, shape,
 * position and size, display styling and per-table discount and service-charge options.
 */
package com.mirafen.pos.sync.dto;

import com.mirafen.pos.network.ApiResponse;

import java.math.BigDecimal;
import java.util.List;

public class TableSyncResponse extends ApiResponse {
    public List<TableDto> data;

    public static class TableDto {
        public Long id;
        public Long storeId;
        public Long floorId;
        public Long menuId;
        public String name;
        public String section;
        public Integer capacity;
        public String shape;
        public String type;
        /**
         * Position and size are separate Integers, each nullable, with no unit fixed in this
         * class.
         */
        public Integer x;
        public Integer y;
        public Integer w;
        public Integer h;
        public Integer rotation;
        public String color;
        public String border;
        public String fontColor;
        public Integer fontSize;
        public Integer isBold;
        public Integer status;
        public Integer isDiscount;
        public BigDecimal discountRate;
        public Integer isServiceCharge;
    }
}
