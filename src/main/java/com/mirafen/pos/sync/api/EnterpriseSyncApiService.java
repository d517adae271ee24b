/*
 * Retrofit endpoint declarations for pulling store data from the enterprise sync service:
 * settings, data versions, tables, users, products, categories, modifiers, menus, tax settings and
 * store profile. Every method sends the caller's token in a "token" header. Each returns an
 * unexecuted Call that does nothing until the caller executes or enqueues it. All paths are
 * relative, so they resolve against the base URL of the Retrofit instance that creates this
 * interface.
 */
package com.mirafen.pos.sync.api;

import com.mirafen.pos.sync.dto.CategorySyncResponse;
import com.mirafen.pos.sync.dto.DataVersionResponse;
import com.mirafen.pos.sync.dto.MenuSyncResponse;
import com.mirafen.pos.sync.dto.ModifierSyncResponse;
import com.mirafen.pos.sync.dto.PosSettingsResponse;
import com.mirafen.pos.sync.dto.ProductSyncResponse;
import com.mirafen.pos.sync.dto.StoreProfileResponse;
import com.mirafen.pos.sync.dto.TableSyncResponse;
import com.mirafen.pos.sync.dto.TaxSettingsResponse;
import com.mirafen.pos.sync.dto.UserSyncResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface EnterpriseSyncApiService {
    @GET("enterprise/service/boxapp/sync/pos-settings")
    Call<PosSettingsResponse> getPosSettings(@Header("token") String token);

    /**
     * Returns one DataVersionDto per entry, each naming a dataModule and its version.
     */
    @GET("enterprise/service/boxapp/sync/dataversion/list")
    Call<DataVersionResponse> getDataVersions(@Header("token") String token);

    @GET("enterprise/service/boxapp/sync/tables")
    Call<TableSyncResponse> getTables(@Header("token") String token);

    @GET("enterprise/service/boxapp/sync/users")
    Call<UserSyncResponse> getUsers(@Header("token") String token);

    /**
     * Only products take a stamp query, and Retrofit leaves the parameter out when stamp is null.
     */
    @GET("enterprise/service/boxapp/sync/products")
    Call<ProductSyncResponse> getProducts(@Header("token") String token, @Query("stamp") String stamp);

    @GET("enterprise/service/boxapp/sync/categories")
    Call<CategorySyncResponse> getCategories(@Header("token") String token);

    @GET("enterprise/service/boxapp/sync/modifier")
    Call<ModifierSyncResponse> getModifiers(@Header("token") String token);

    @GET("enterprise/service/boxapp/sync/menus")
    Call<MenuSyncResponse> getMenus(@Header("token") String token);

    @GET("enterprise/service/boxapp/sync/tax-settings")
    Call<TaxSettingsResponse> getTaxSettings(@Header("token") String token);

    @GET("enterprise/service/boxapp/sync/store-profile")
    Call<StoreProfileResponse> getStoreProfile(@Header("token") String token);
}
