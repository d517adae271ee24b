/*
 * Creates Retrofit services for the activation, sync and menu-selection APIs on a LAN host. All of
 * them share one OkHttpClient carrying both tracing and failure-logging interceptors.
 */
package com.mirafen.pos.network;

import com.mirafen.pos.activation.api.LocalActivationApiService;
import com.mirafen.pos.catalog.selection.LocalMenuSelectionApiService;
import com.mirafen.pos.sync.local.LocalSyncApiService;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class LocalApiClient {

    /**
     * A static client shares its connection pool across every service built here. As a network
     * interceptor, the trace runs once per network attempt, including redirects. The failure
     * logger is an application interceptor and runs once per call.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .addNetworkInterceptor(new NetworkTraceInterceptor("LOCAL_HTTP"))
            .addInterceptor(new FailureLoggingInterceptor("BOXAPP_POS_API"))
            .build();

    private LocalApiClient() {
    }

    /**
     * Each call builds a new Retrofit instance with its own Gson converter. Callers should keep
     * the returned service rather than recreate it per request.
     */
    public static LocalActivationApiService activation(String hostIp, int httpPort) {
        return retrofit(hostIp, httpPort)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(LocalActivationApiService.class);
    }

    public static LocalSyncApiService sync(String hostIp, int httpPort) {
        return retrofit(hostIp, httpPort)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(LocalSyncApiService.class);
    }

    public static LocalMenuSelectionApiService menuSelection(String hostIp, int httpPort) {
        return retrofit(hostIp, httpPort)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(LocalMenuSelectionApiService.class);
    }

    private static Retrofit.Builder retrofit(String hostIp, int httpPort) {
        // Non-positive ports fall back to the default local API port.
        int port = httpPort > 0
                ? httpPort
                : 9999;
        String baseUrl = "http://" + hostIp.trim() + ":" + port + "/";
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HTTP_CLIENT);
    }
}
