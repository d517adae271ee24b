/*
 * Keeps short-lived, in-memory manager approvals so that one staff member's session can act under
 * a manager's authority. issue stores an Approval under a fresh random token and returns the
 * token. consume later checks that the same session, staff id, permission key and action context
 * are presented, and then returns the approving identity. All threads share the map through the
 * single instance. Entries leave it on expiry checks, on session revocation or on revokeAll.
 */
package com.mirafen.pos.auth;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ManagerApprovalRegistry {
    /**
     * Two minutes, measured from the wall clock at issue time.
     */
    private static final long APPROVAL_TTL_MILLIS = 120_000L;
    private static final ManagerApprovalRegistry INSTANCE = new ManagerApprovalRegistry();

    private final SecureRandom secureRandom = new SecureRandom();
    /**
     * Keyed by the issued token. It is a concurrent map because issue, consume and the revoke
     * methods can run on different threads.
     */
    private final Map<String, Approval> approvals = new ConcurrentHashMap<>();

    private ManagerApprovalRegistry() {
    }

    public static ManagerApprovalRegistry getInstance() {
        return INSTANCE;
    }

    public IssuedApproval issue(String requestingSessionToken,
                                long requestingStaffId,
                                StaffIdentity approver,
                                String requiredPermissionKey,
                                String actionContext) {
        long expiresAt = System.currentTimeMillis() + APPROVAL_TTL_MILLIS;
        // 32 random bytes encode to a 43-character URL-safe string, since the padding is dropped.
        byte[] bytes = new byte[32];
        secureRandom.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        // The session token is trimmed here so that consume and revokeForSession can compare it
        // against their own cleaned input.
        approvals.put(token, new Approval(clean(requestingSessionToken), requestingStaffId,
                approver, requiredPermissionKey, actionContext, expiresAt));
        // Expired entries are swept only when a new approval is issued; consume also drops any
        // entry it finds expired.
        purgeExpired();
        return new IssuedApproval(token, approver, expiresAt);
    }

    public StaffIdentity consume(String approvalToken,
                                 String requestingSessionToken,
                                 long requestingStaffId,
                                 String requiredPermissionKey,
                                 String actionContext,
                                 String requestId) {
        String key = clean(approvalToken);
        Approval approval = approvals.get(key);
        if (approval == null) {
            throw denied();
        }
        // Locking the approval makes the check and set of usedRequestId atomic, so two concurrent
        // consumers with different request ids cannot both bind it.
        synchronized (approval) {
            if (approval.expiresAt <= System.currentTimeMillis()) {
                // The two-argument remove deletes the entry only if the key still maps to this
                // exact approval.
                approvals.remove(key, approval);
                throw denied();
            }
            // Every value given at issue must match again. A blank request id is refused because
            // the request id is what binds the approval.
            if (!approval.requestingSessionToken.equals(clean(requestingSessionToken))
                    || approval.requestingStaffId != requestingStaffId
                    || !approval.requiredPermissionKey.equals(clean(requiredPermissionKey))
                    || !approval.actionContext.equals(clean(actionContext))
                    || clean(requestId).isEmpty()) {
                throw denied();
            }
            // The first successful request id is recorded. A retry with "r1" after "r1" returns
            // the approver again until expiry, while "r2" is denied.
            if (approval.usedRequestId == null) {
                approval.usedRequestId = requestId.trim();
            } else if (!approval.usedRequestId.equals(requestId.trim())) {
                throw denied();
            }
            return approval.approver;
        }
    }

    public void revokeAll() {
        approvals.clear();
    }

    public void revokeForSession(String sessionToken) {
        String cleanToken = clean(sessionToken);
        // Iterating a ConcurrentHashMap tolerates entries being removed while the loop runs.
        for (Map.Entry<String, Approval> entry : approvals.entrySet()) {
            if (entry.getValue().requestingSessionToken.equals(cleanToken)) {
                approvals.remove(entry.getKey(), entry.getValue());
            }
        }
    }

    private void purgeExpired() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Approval> entry : approvals.entrySet()) {
            if (entry.getValue().expiresAt <= now) {
                approvals.remove(entry.getKey(), entry.getValue());
            }
        }
    }

    private StaffAuthorizationException denied() {
        // Every failure gets the same message, so the caller cannot tell a missing token from an
        // expired or mismatched one.
        return new StaffAuthorizationException("Manager approval is invalid or expired");
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }

    public static final class IssuedApproval {
        public final String token;
        public final StaffIdentity approver;
        public final long expiresAtEpochMillis;

        IssuedApproval(String token, StaffIdentity approver, long expiresAtEpochMillis) {
            this.token = token;
            this.approver = approver;
            this.expiresAtEpochMillis = expiresAtEpochMillis;
        }
    }

    private static final class Approval {
        final String requestingSessionToken;
        final long requestingStaffId;
        final StaffIdentity approver;
        final String requiredPermissionKey;
        final String actionContext;
        final long expiresAt;
        /**
         * Null until the first successful consume, and written only while the approval's lock is
         * held.
         */
        String usedRequestId;

        Approval(String requestingSessionToken,
                 long requestingStaffId,
                 StaffIdentity approver,
                 String requiredPermissionKey,
                 String actionContext,
                 long expiresAt) {
            this.requestingSessionToken = requestingSessionToken;
            this.requestingStaffId = requestingStaffId;
            this.approver = approver;
            this.requiredPermissionKey = requiredPermissionKey;
            this.actionContext = actionContext;
            this.expiresAt = expiresAt;
        }
    }
}
