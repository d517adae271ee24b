/*
 * Gson-bound response for the data version list: one entry per data module of a store, carrying
 * its version number, url and update times.
 */
package com.mirafen.pos.sync.dto;

import com.mirafen.pos.network.ApiResponse;

import java.util.List;

public class DataVersionResponse extends ApiResponse {
    public List<DataVersionDto> data;

    public static class DataVersionDto {
        public Long   id;
        public Long   storeId;
        public String dataModule;
        public String url;
        public String updateTime;
        public Long   version;
        public String localUpdateTime;
    }
}
