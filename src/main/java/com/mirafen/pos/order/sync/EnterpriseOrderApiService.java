/*
 * Retrofit declaration for the upload call, which posts one order JSON object with the enterprise
 * token in a token header.
 */
package com.mirafen.pos.order.sync;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface EnterpriseOrderApiService {
    @POST("enterprise/service/boxapp/v1/orders/sync")
    Call<EnterpriseOrderSyncResponse> syncOrder(@Header("token") String enterpriseToken, @Body JsonObject order);
}
