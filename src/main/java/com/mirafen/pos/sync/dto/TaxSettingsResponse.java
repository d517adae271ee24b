/*
 * Describes the tax settings payload: a list of tax classes, each keyed by a class code and
 * holding its tax items with rate, type and start and end dates kept as strings.
 */
package com.mirafen.pos.sync.dto;

import com.mirafen.pos.network.ApiResponse;

import java.math.BigDecimal;
import java.util.List;

public class TaxSettingsResponse extends ApiResponse {
    public List<TaxClassDto> data;

    public static class TaxClassDto {
        public String taxClassCode;
        public List<TaxItemDto> taxItems;
    }

    public static class TaxItemDto {
        public String code;
        public String name;
        public BigDecimal rate;
        public String type;
        public String rateType;
        public String startDate;
        public String endDate;
    }
}
