/*
 * Describes the store profile payload: one store record with identity, locale and currency codes,
 * plus receipt header fields in a nested object and footer lines as a list of strings.
 */
package com.mirafen.pos.sync.dto;

import com.mirafen.pos.network.ApiResponse;

import java.util.List;

public class StoreProfileResponse extends ApiResponse {
    public StoreProfileDto data;

    public static class StoreProfileDto {
        public Long storeId;
        public String code;
        public String name1;
        public String name2;
        public String businessType;
        public String countryCode;
        public String provinceCode;
        public String currencyCode;
        public String timeZone;
        public ReceiptHeader receiptHeader;
        /**
         * Footer lines are a list of any length, whereas the header has three fixed line slots.
         */
        public List<String> receiptFooter;
    }

    public static class ReceiptHeader {
        public String line1;
        public String line2;
        public String line3;
        public String taxRegistrationNo;
        public String logoUrl;
    }
}
