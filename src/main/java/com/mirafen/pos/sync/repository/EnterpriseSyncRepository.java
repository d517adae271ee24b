/*
 * Fetches the enterprise sync data a point-of-sale device needs: store profile, data versions,
 * products, categories, menus, modifiers, tables, users, POS settings and tax settings. Each
 * method builds a call on the service held in the api field, passing the device token, and hands
 * that call to ApiCallExecutor.execute along with a failure message. Each method returns the typed
 * response from that executor or propagates the exception it throws. No method calls another, and
 * they share only the api field, so the methods can be called in any order.
 */
package com.mirafen.pos.sync.repository;

import com.mirafen.pos.network.ApiCallExecutor;
import com.mirafen.pos.network.EnterpriseApiClient;
import com.mirafen.pos.sync.api.EnterpriseSyncApiService;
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

public class EnterpriseSyncRepository {

    /**
     * The service is assigned once in the constructor and used by every fetch method, so it cannot
     * be replaced after construction.
     */
    private final EnterpriseSyncApiService api;

    public EnterpriseSyncRepository() {
        // The service comes from EnterpriseApiClient, so callers create the repository without
        // arguments.
        api = EnterpriseApiClient.sync();
    }

    /**
     * The call object is built before execute runs, and any failure reaches the caller as the
     * declared Exception.
     */
    public StoreProfileResponse getStoreProfile(String deviceToken) throws Exception {
        return ApiCallExecutor.execute(
                api.getStoreProfile(deviceToken),
                "Get store profile failed"
        );
    }

    public DataVersionResponse getDataVersions(String deviceToken) throws Exception {
        return ApiCallExecutor.execute(
                api.getDataVersions(deviceToken),
                "Get data versions failed"
        );
    }

    /**
     * This is the only fetch with a second argument, and ifNoneMatchVersion goes to the service
     * call unchanged beside the token.
     */
    public ProductSyncResponse getProducts(String deviceToken, String ifNoneMatchVersion) throws Exception {
        return ApiCallExecutor.execute(
                api.getProducts(deviceToken, ifNoneMatchVersion),
                "Get products failed"
        );
    }

    public CategorySyncResponse getCategories(String deviceToken) throws Exception {
        return ApiCallExecutor.execute(
                api.getCategories(deviceToken),
                "Get categories failed"
        );
    }

    public MenuSyncResponse getMenus(String deviceToken) throws Exception {
        return ApiCallExecutor.execute(
                api.getMenus(deviceToken),
                "Get menus failed"
        );
    }

    public ModifierSyncResponse getModifiers(String deviceToken) throws Exception {
        return ApiCallExecutor.execute(
                api.getModifiers(deviceToken),
                "Get modifiers failed"
        );
    }

    public TableSyncResponse getTables(String deviceToken) throws Exception {
        return ApiCallExecutor.execute(
                api.getTables(deviceToken),
                "Get tables failed"
        );
    }

    public UserSyncResponse getUsers(String deviceToken) throws Exception {
        return ApiCallExecutor.execute(
                api.getUsers(deviceToken),
                "Get users failed"
        );
    }

    /**
     * Each method passes its own message text to ApiCallExecutor, so failures from different
     * fetches carry different wording.
     */
    public PosSettingsResponse getPosSettings(String deviceToken) throws Exception {
        return ApiCallExecutor.execute(
                api.getPosSettings(deviceToken),
                "Get POS settings failed"
        );
    }

    public TaxSettingsResponse getTaxSettings(String deviceToken) throws Exception {
        return ApiCallExecutor.execute(
                api.getTaxSettings(deviceToken),
                "Get tax settings failed"
        );
    }
}
