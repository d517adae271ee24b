/*
 * Status reply from the main BoxApp POS describing activation, role, store, license and the
 * address its BoxApp listens on.
 */
package com.mirafen.pos.activation.dto;

import com.mirafen.pos.network.ApiResponse;

public class LocalActivationStatusResponse extends ApiResponse {
    public Boolean activated;
    public String role;
    public Integer boxAppEnabled;
    public String storeName;
    public String storeCode;
    public String appVersion;
    public Integer protocolVersion;
    public String licenseStatus;
    public String deviceName;
    public String boxAppIp;
    public Integer boxAppPort;

    /**
     * True only when activated is TRUE, role is exactly "MAIN_BOXAPP_POS" and boxAppEnabled is 1.
     * A null in any of these gives false rather than an exception.
     */
    public boolean isActivatedMainBoxApp() {
        return Boolean.TRUE.equals(activated)
                && "MAIN_BOXAPP_POS".equals(role)
                && boxAppEnabled != null
                && boxAppEnabled == 1;
    }
}
