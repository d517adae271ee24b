package com.mirafen.pos.catalog.selection;

import com.mirafen.pos.network.ApiResponse;

/**
 * On the BoxApp, the three-argument constructor fills in code 200 and msg "ok".
 */
public final class MenuSelectionResponse extends ApiResponse {

    public String menuId;
    public String revision;
    /** True when an authoritative reply is positive that the selected menu is absent. */
    public boolean unavailable;

    /**
     * Used for deserializing. Fields the reply omits keep their defaults, so a missing unavailable
     * reads as false.
     */
    public MenuSelectionResponse() {
    }

    public MenuSelectionResponse(String menuId, String revision, boolean unavailable) {
        this.code = 200;
        this.msg = "ok";
        this.menuId = menuId;
        this.revision = revision;
        this.unavailable = unavailable;
    }
}
