/*
 * Shapes the JSON reply to a staff login. success carries the session token, its expiry as a UTC
 * timestamp to the second, and a Staff view of the identity. error sets only code and message.
 * Staff flattens StaffIdentity for the wire, with the numeric id sent as a decimal string, so 42
 * becomes "42".
 */
package com.mirafen.pos.auth.api;

import com.google.gson.annotations.SerializedName;
import com.mirafen.pos.auth.PermissionPolicy;
import com.mirafen.pos.auth.StaffIdentity;
import com.mirafen.pos.auth.StaffSessionRegistry;
import com.mirafen.pos.sync.dto.UserSyncResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class StaffAuthResponse {
    public int code;
    public String message;
    @SerializedName("session_token") public String sessionToken;
    @SerializedName("expires_at") public String expiresAt;
    public Staff staff;

    public static StaffAuthResponse success(StaffSessionRegistry.IssuedSession issued) {
        StaffAuthResponse response = new StaffAuthResponse();
        response.code = 200;
        response.message = "Staff authenticated";
        response.sessionToken = issued.token;
        response.expiresAt = timestamp(issued.expiresAtEpochMillis);
        response.staff = Staff.from(issued.identity);
        return response;
    }

    public static StaffAuthResponse error(int code, String message) {
        StaffAuthResponse response = new StaffAuthResponse();
        response.code = code;
        response.message = message;
        return response;
    }

    private static String timestamp(long epochMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(epochMillis));
    }

    public static class Staff {
        @SerializedName("staff_id") public String staffId;
        @SerializedName("login_name") public String loginName;
        @SerializedName("display_name") public String displayName;
        public List<String> permissions;
        public List<UserSyncResponse.PermissionDetail> permissionDetails;

        public static Staff from(StaffIdentity identity) {
            Staff staff = new Staff();
            staff.staffId = Long.toString(identity.staffId);
            staff.loginName = identity.loginName;
            staff.displayName = identity.displayName;
            // Raw permission names come first, then each canonical form from PermissionPolicy is
            // appended unless already present. A name that is its own canonical form appears once,
            // and two names sharing a canonical form add it only once.
            staff.permissions = new ArrayList<String>(identity.permissions);
            for (String permission : identity.permissions) {
                String canonical = PermissionPolicy.canonical(permission);
                if (!staff.permissions.contains(canonical)) staff.permissions.add(canonical);
            }
            // The identity's list object is assigned, not copied; StaffAuthService leaves it empty
            // when details are absent or unreadable.
            staff.permissionDetails = identity.permissionDetails;
            return staff;
        }
    }
}
