/*
 * Snapshot of a staff member handed out by sessions and approvals. The names and a copied,
 * unmodifiable list of permission names are fixed at construction, and a null list becomes empty.
 * permissionDetails and discountLimitsValid stay public and mutable so StaffAuthService can fill
 * them in after building the object.
 */
package com.mirafen.pos.auth;

import com.mirafen.pos.sync.dto.UserSyncResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StaffIdentity {
    public final long staffId;
    public final String loginName;
    public final String displayName;
    public final List<String> permissions;
    // False when the stored permission details could not be parsed.
    public boolean discountLimitsValid = true;
    public List<UserSyncResponse.PermissionDetail> permissionDetails = Collections.emptyList();

    public StaffIdentity(long staffId, String loginName, String displayName, List<String> permissions) {
        this.staffId = staffId;
        this.loginName = loginName;
        this.displayName = displayName;
        this.permissions = Collections.unmodifiableList(new ArrayList<String>(permissions == null ? Collections.<String>emptyList() : permissions));
    }
}
