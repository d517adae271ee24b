/*
 * Retrofit definition of a GET to catalog/menu-selection that sends the device id as a query
 * parameter.
 */
package com.mirafen.pos.catalog.selection;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LocalMenuSelectionApiService {
    @GET("catalog/menu-selection")
    Call<MenuSelectionResponse> getSelection(@Query("deviceId") String deviceId);
}
