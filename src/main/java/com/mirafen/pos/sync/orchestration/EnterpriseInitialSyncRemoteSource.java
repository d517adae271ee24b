/*
 * Supplies server responses for the initial sync by forwarding each InitialSyncRemoteSource call,
 * with its token and stamp unchanged, to one of two repositories that the object creates for
 * itself. Only the device list comes from EnterpriseActivationRepository, and every other call
 * goes to EnterpriseSyncRepository. Nothing is cached, retried or caught here, so any exception a
 * repository throws reaches the caller; InitialSyncCoordinator then marks only the current task as
 * FAILED.
 */
package com.mirafen.pos.sync.orchestration;

import com.mirafen.pos.activation.dto.DevicesResponse;
import com.mirafen.pos.activation.repository.EnterpriseActivationRepository;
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
import com.mirafen.pos.sync.repository.EnterpriseSyncRepository;

public class EnterpriseInitialSyncRemoteSource implements InitialSyncRemoteSource {
    /**
     * Built once per instance with its no-argument constructor and used only by getDevices.
     */
    private final EnterpriseActivationRepository activationRepository =
            new EnterpriseActivationRepository();
    /**
     * Serves every call except getDevices, each through the repository method of the same name.
     */
    private final EnterpriseSyncRepository syncRepository = new EnterpriseSyncRepository();

    @Override
    public StoreProfileResponse getStoreProfile(String token) throws Exception {
        return syncRepository.getStoreProfile(token);
    }

    @Override
    public DevicesResponse getDevices(String token) throws Exception {
        // The coordinator's devices task searches this response for its own device ID and fails
        // when that ID is absent.
        return activationRepository.getDevices(token);
    }

    @Override
    public DataVersionResponse getDataVersions(String token) throws Exception {
        return syncRepository.getDataVersions(token);
    }

    @Override
    public ProductSyncResponse getProducts(String token, String stamp) throws Exception {
        // The stamp is passed through as given; InitialSyncCoordinator always supplies an empty
        // string.
        return syncRepository.getProducts(token, stamp);
    }

    @Override
    public CategorySyncResponse getCategories(String token) throws Exception {
        return syncRepository.getCategories(token);
    }

    @Override
    public MenuSyncResponse getMenus(String token) throws Exception {
        return syncRepository.getMenus(token);
    }

    @Override
    public ModifierSyncResponse getModifiers(String token) throws Exception {
        return syncRepository.getModifiers(token);
    }

    @Override
    public TableSyncResponse getTables(String token) throws Exception {
        return syncRepository.getTables(token);
    }

    @Override
    public UserSyncResponse getUsers(String token) throws Exception {
        return syncRepository.getUsers(token);
    }

    @Override
    public PosSettingsResponse getPosSettings(String token) throws Exception {
        return syncRepository.getPosSettings(token);
    }

    @Override
    public TaxSettingsResponse getTaxSettings(String token) throws Exception {
        return syncRepository.getTaxSettings(token);
    }
}
