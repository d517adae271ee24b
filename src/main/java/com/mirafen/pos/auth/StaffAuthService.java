/*
 * Authenticates staff by PIN against locally synchronized user rows, issuing bearer sessions and
 * manager approvals. login and approveManager compare the PIN against every stored user and refuse
 * a PIN held by two users. identity builds a StaffIdentity from the user row, its permission rows
 * and optional JSON details. requireSession and consumeManagerApproval reload the user from the
 * DAO, so a deleted account or a lost permission takes effect before the token expires. Every
 * manager-approval failure throws the same generic denial.
 */
package com.mirafen.pos.auth;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.sync.dto.UserSyncResponse;
import com.mirafen.pos.sync.persistence.dao.SyncDataDao;
import com.mirafen.pos.sync.persistence.entity.UserEntities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Local authenticator against synchronized staff accounts. Raw PINs are never returned or logged. */
public final class StaffAuthService {
    private final SyncDataDao dao;
    private final StaffSessionRegistry sessions;

    public StaffAuthService(BoxAppDatabase database) {
        this(database.syncDataDao(), StaffSessionRegistry.getInstance());
    }

    StaffAuthService(SyncDataDao dao, StaffSessionRegistry sessions) {
        this.dao = dao;
        this.sessions = sessions;
    }

    public StaffSessionRegistry.IssuedSession login(String pin) {
        // Null and blank PINs become empty and are rejected; the 64-character cap is checked after
        // trimming.
        String value = pin == null ? "" : pin.trim();
        if (value.isEmpty() || value.length() > 64) throw new StaffAuthException("A valid staff PIN is required");
        List<UserEntities.UserEntity> users = dao.getUsers();
        // An empty user table is reported as not synced rather than as a wrong PIN.
        if (users == null || users.isEmpty()) throw new StaffNotSyncedException();
        UserEntities.UserEntity matched = null;
        // The loop keeps going after a match, so two users sharing 1234 raise the ambiguity error
        // instead of logging in whichever row came first.
        for (UserEntities.UserEntity user : users) {
            if (constantTimeEquals(value, user.pinCode)) {
                if (matched != null) throw new StaffAuthException("This PIN belongs to more than one synchronized user");
                matched = user;
            }
        }
        if (matched == null) throw new StaffAuthException("Invalid staff PIN");
        return sessions.issue(identity(matched));
    }

    /**
     * Reloads the user behind the session and revokes the token at once if that row is gone. The
     * returned identity reflects current permissions, not the snapshot stored at login.
     */
    public StaffIdentity requireSession(String sessionToken) {
        StaffIdentity resolved = sessions.resolve(sessionToken);
        UserEntities.UserEntity live = dao.getUser(resolved.staffId);
        if (live == null) {
            sessions.revoke(sessionToken);
            throw new StaffAuthException("Staff account is no longer available");
        }
        return identity(live);
    }

    public void logout(String sessionToken) {
        sessions.revoke(sessionToken);
        // The same token is also handed to the approval registry for revocation.
        ManagerApprovalRegistry.getInstance().revokeForSession(sessionToken);
    }

    public StaffIdentity currentIdentity(long staffId) {
        UserEntities.UserEntity live = dao.getUser(staffId);
        // A missing user yields the approval denial, not StaffAuthException.
        if (live == null) throw approvalDenied();
        return identity(live);
    }

    public ManagerApprovalRegistry.IssuedApproval approveManager(
        String pin, String permission, String contextId, String requestingSession, StaffIdentity requester) {
        String required = safe(permission);
        String context = safe(contextId);
        // Permission and context are checked before the PIN. All failures share approvalDenied, so
        // the caller cannot tell a wrong PIN from a missing permission.
        if (required.isEmpty() || context.isEmpty() || requester == null) throw approvalDenied();
        String entered = safe(pin);
        if (entered.isEmpty() || entered.length() > 64) throw approvalDenied();
        UserEntities.UserEntity matched = null;
        // Every synchronized PIN is compared; a PIN shared by two users is denied.
        for (UserEntities.UserEntity candidate : dao.getUsers()) {
            if (constantTimeEquals(entered, candidate.pinCode)) {
                if (matched != null) throw approvalDenied();
                matched = candidate;
            }
        }
        if (matched == null) throw approvalDenied();
        StaffIdentity approver = identity(matched);
        // A valid PIN whose owner lacks the required permission is still denied.
        if (!PermissionPolicy.allows(approver, required)) throw approvalDenied();
        // The approval records the requesting session, requester id, approver, permission and
        // context, the same fields consumeManagerApproval later passes back to the registry.
        return ManagerApprovalRegistry.getInstance().issue(
            requestingSession, requester.staffId, approver, required, context);
    }

    public StaffIdentity consumeManagerApproval(
        String approvalToken, String permission, String contextId, String consumerId,
        String requestingSession, StaffIdentity requester) {
        StaffIdentity approverSnapshot = ManagerApprovalRegistry.getInstance().consume(
            approvalToken, requestingSession, requester.staffId, permission, contextId, consumerId);
        UserEntities.UserEntity live = dao.getUser(approverSnapshot.staffId);
        // The approver is re-read, so a removed account or permission is denied.
        if (live == null) throw approvalDenied();
        StaffIdentity liveApprover = identity(live);
        if (!PermissionPolicy.allows(liveApprover, safe(permission))) throw approvalDenied();
        return liveApprover;
    }

    public ManagerApprovalRegistry.IssuedApproval exchangeManagerApproval(
        String intentToken, String intentPermission, String intentContextId,
        String actionContextId, String requestingSession, StaffIdentity requester) {
        String permission = safe(intentPermission);
        String intent = safe(intentContextId);
        String action = safe(actionContextId);
        // The intent context must start with intent:permission-gate:, then the same permission and
        // a colon. For permission refund, intent:permission-gate:refund:7 passes, while
        // intent:permission-gate:void:7 is denied before the token is consumed.
        if (permission.isEmpty() || intent.isEmpty() || action.isEmpty() || requester == null
            || !intent.startsWith("intent:permission-gate:" + permission + ":")) {
            throw approvalDenied();
        }
        // The intent token is consumed under consumer id exchange: plus the intent context, and
        // its live approver is reissued for the action context.
        StaffIdentity approver = consumeManagerApproval(intentToken, permission, intent,
            "exchange:" + intent, requestingSession, requester);
        return ManagerApprovalRegistry.getInstance().issue(
            requestingSession, requester.staffId, approver, permission, action);
    }

    private StaffIdentity identity(UserEntities.UserEntity user) {
        List<String> permissions = new ArrayList<String>();
        for (UserEntities.UserPermissionEntity permission : dao.getUserPermissions(user.id)) {
            permissions.add(permission.permission);
        }
        // Prefer the person's name, then the login name, then the id.
        String name = joinName(user.firstName, user.lastName);
        if (name.isEmpty()) name = safe(user.loginName);
        // For user 42 with no first, last or login name, this yields Staff 42.
        if (name.isEmpty()) name = "Staff " + user.id;
        StaffIdentity identity = new StaffIdentity(user.id, safe(user.loginName), name, permissions);
        if (user.permissionDetailsJson != null) {
            try {
                UserSyncResponse.PermissionDetail[] details =
                    new Gson().fromJson(user.permissionDetailsJson, UserSyncResponse.PermissionDetail[].class);
                // JSON null parses to a null array, leaving the default empty detail list.
                if (details != null) identity.permissionDetails = Arrays.asList(details);
            } catch (JsonParseException ignored) {
                // Fail closed if the stored permission details are unreadable.
                identity.discountLimitsValid = false;
            }
        }
        return identity;
    }

    private static boolean constantTimeEquals(String supplied, String stored) {
        byte[] a = supplied.getBytes(StandardCharsets.UTF_8);
        // A null stored PIN becomes empty and can never match, since both callers reject empty
        // input.
        byte[] b = safe(stored).getBytes(StandardCharsets.UTF_8);
        return MessageDigest.isEqual(a, b);
    }

    private static String joinName(String first, String last) {
        // Trimming drops the joining space when a part is missing: first A with last null gives A.
        return (safe(first) + " " + safe(last)).trim();
    }

    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    private StaffAuthorizationException approvalDenied() {
        return new StaffAuthorizationException("Manager approval denied");
    }
}
