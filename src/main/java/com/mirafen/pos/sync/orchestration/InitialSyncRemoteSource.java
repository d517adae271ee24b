/*
 * Declares the server reads that the initial sync needs, one for each kind of task, each taking
 * the coordinator's token and returning a response object that SyncStorageRepository saves.
 */
package com.mirafen.pos.sync.orchestration;

import com.mirafen.pos.activation.dto.DevicesResponse;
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

/**
 * Every method may throw any Exception; the coordinator catches it per task, so a failed fetch
 * fails only that task and the run continues.
 */
public interface InitialSyncRemoteSource {
    StoreProfileResponse getStoreProfile(String token) throws Exception;

    DevicesResponse getDevices(String token) throws Exception;

    DataVersionResponse getDataVersions(String token) throws Exception;

    /**
     * Only the product fetch takes a stamp; InitialSyncCoordinator always passes an empty one.
     */
    ProductSyncResponse getProducts(String token, String stamp) throws Exception;

    CategorySyncResponse getCategories(String token) throws Exception;

    MenuSyncResponse getMenus(String token) throws Exception;

    ModifierSyncResponse getModifiers(String token) throws Exception;

    TableSyncResponse getTables(String token) throws Exception;

    UserSyncResponse getUsers(String token) throws Exception;

    PosSettingsResponse getPosSettings(String token) throws Exception;

    TaxSettingsResponse getTaxSettings(String token) throws Exception;
}
