/*
 * Retrofit declarations for the read side of order sync: one order, its authoritative snapshot,
 * and recorded sync exceptions filtered by order_id and order_no. Every call carries the
 * enterprise token in a token header, and Retrofit omits a query parameter whose value is null.
 */
package com.mirafen.pos.order.sync;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EnterpriseOrderReadApi {
    @GET("enterprise/service/boxapp/v1/orders/{orderId}")
    Call<EnterpriseOrderReadResponse> getOrder(@Header("token") String token, @Path("orderId") String orderId);
    @GET("enterprise/service/boxapp/v1/orders/{orderId}/authoritative")
    Call<EnterpriseOrderReadResponse> getAuthoritative(@Header("token") String token, @Path("orderId") String orderId);
    @GET("enterprise/service/boxapp/v1/orders/sync-exceptions")
    Call<EnterpriseOrderExceptionsResponse> getExceptions(@Header("token") String token,
            @Query("order_id") String orderId, @Query("order_no") String orderNo);
}
