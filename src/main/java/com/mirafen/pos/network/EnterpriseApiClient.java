/*
 * Builds the Retrofit services for enterprise API calls, all on one base URL and one shared OkHttp
 * client. Application interceptors run in the order they are added: token refresh, then failure
 * logging, then traffic audit. The trace interceptor sits on the network layer beneath them, so a
 * retry issued by the token refresh passes through logging and audit again. The order, order-read
 * and cash services derive their clients from the shared one with stricter settings.
 */
package com.mirafen.pos.network;

import com.google.gson.GsonBuilder;
import com.mirafen.pos.activation.api.EnterpriseActivationApiService;
import com.mirafen.pos.cash.CashMovementApi;
import com.mirafen.pos.order.sync.EnterpriseOrderApiService;
import com.mirafen.pos.order.sync.EnterpriseOrderReadApi;
import com.mirafen.pos.sync.api.EnterpriseSyncApiService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Process-wide Retrofit services for the enterprise base URL. */
public final class EnterpriseApiClient {
    private static final String BASE_URL = "https://saas.vendor.example/";
    /**
     * Reordering these changes which attempts are observed. An interceptor placed before the token
     * refresh would see only the final response after any retry.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new EnterpriseTokenRefreshInterceptor())
            .addNetworkInterceptor(new NetworkTraceInterceptor("ENTERPRISE_HTTP"))
            .addInterceptor(new FailureLoggingInterceptor("ENTERPRISE_BOXAPP_API"))
            .addInterceptor(new EnterpriseTrafficAuditInterceptor())
            .build();
    private static final Retrofit RETROFIT = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(HTTP_CLIENT)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    private EnterpriseApiClient() {}

    public static EnterpriseActivationApiService activation() { return Holder.ACTIVATION; }
    public static EnterpriseSyncApiService sync() { return Holder.SYNC; }
    public static EnterpriseOrderApiService orders() { return Holder.ORDERS; }
    public static EnterpriseOrderReadApi orderReads() { return Holder.ORDER_READS; }
    public static CashMovementApi cashMovements() { return Holder.CASH; }

    /**
     * The services live in a nested class, so they are created on first use of an accessor.
     * Touching any one field initializes all five.
     */
    private static final class Holder {
        private static final EnterpriseActivationApiService ACTIVATION =
                RETROFIT.create(EnterpriseActivationApiService.class);
        private static final EnterpriseSyncApiService SYNC =
                RETROFIT.create(EnterpriseSyncApiService.class);
        /**
         * Orders turn off connection-failure retries and redirect following, so OkHttp itself does
         * not reissue the request. A 60 s limit covers the whole call, and null fields are
         * serialized explicitly.
         */
        private static final EnterpriseOrderApiService ORDERS = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(HTTP_CLIENT.newBuilder()
                        .retryOnConnectionFailure(false)
                        .followRedirects(false)
                        .followSslRedirects(false)
                        .callTimeout(60, TimeUnit.SECONDS)
                        .build())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().serializeNulls().create()))
                .build()
                .create(EnterpriseOrderApiService.class);
        /**
         * Order reads keep the shared retry and redirect defaults but fail after 15 s in total.
         */
        private static final EnterpriseOrderReadApi ORDER_READS = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(HTTP_CLIENT.newBuilder()
                        .callTimeout(15, TimeUnit.SECONDS)
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(EnterpriseOrderReadApi.class);
        /**
         * Cash movements use the same no-retry, no-redirect settings as orders, with a 30 s call
         * limit and the default Gson, which omits null fields.
         */
        private static final CashMovementApi CASH = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(HTTP_CLIENT.newBuilder()
                        .retryOnConnectionFailure(false)
                        .followRedirects(false)
                        .followSslRedirects(false)
                        .callTimeout(30, TimeUnit.SECONDS)
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CashMovementApi.class);
    }
}
