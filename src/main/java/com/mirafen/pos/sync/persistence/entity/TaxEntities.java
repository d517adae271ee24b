/*
 * Plain records for tax classes and for the tax items tied to a class by taxClassCode.
 */
package com.mirafen.pos.sync.persistence.entity;

import java.math.BigDecimal;

public final class TaxEntities {
    private TaxEntities() {
    }

    public static class TaxClassEntity {
        public String taxClassCode;
    }

    public static class TaxItemEntity {
        public String taxItemKey;
        public String taxClassCode;
        public String code;
        public String name;
        public BigDecimal rate;
        public String rateType;
        public String type;
        /**
         * Dates are text, so any date-range check requires the reader to parse them.
         */
        public String startDate;
        public String endDate;
    }
}
