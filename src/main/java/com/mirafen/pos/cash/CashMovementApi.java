/*
 * Declares the Retrofit call that posts one cash movement JSON payload, with the enterprise token
 * sent in a header.
 */
package com.mirafen.pos.cash;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface CashMovementApi {

    @POST("enterprise/service/boxapp/v1/cash-movements/sync")
    Call<ResponseBody> upload(
            @Header("token") String enterpriseToken,
            @Body JsonObject payload);
}
