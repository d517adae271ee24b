/*
 * Holds refund authorizations in memory for one hour, keyed by session and order id. authorize
 * records who acts and who approved. require checks the actor and looks up the approver's current
 * permissions. ensure combines the two by authorizing only when require fails. A grant whose
 * approver has lost the refund permission is removed on the next require.
 */
package com.mirafen.pos.auth;

import com.mirafen.pos.BoxApp.BoxAppDatabase;

import java.util.concurrent.ConcurrentHashMap;

/** In-memory refund authorization per session and order. */
public final class RefundAccess {
    private static final long LIFETIME_MS = 60L * 60L * 1_000L;
    private static final ConcurrentHashMap<String, Grant> GRANTS = new ConcurrentHashMap<>();

    private RefundAccess() {}

    private static String key(String session, String orderId) {
        return session + "\n" + orderId;
    }

    public static void ensure(
            BoxAppDatabase db,
            String session,
            String orderId,
            StaffIdentity actor
    ) {
        try {
            // Any failure in require leads to a fresh authorization, including expiry or a
            // different actor.
            require(db, session, orderId, actor);
        } catch (StaffAuthorizationException notYetAuthorized) {
            authorize(session, orderId, actor);
        }
    }

    public static void authorize(String session, String orderId, StaffIdentity actor) {
        if (session == null || orderId == null || orderId.trim().isEmpty()) {
            throw new StaffAuthorizationException("Refund authorization required");
        }
        StaffIdentity approver = ActionAuthorization.authority(actor, "pos.payment.refund");
        // A new grant replaces any earlier one for the same session and order, and its hour starts
        // again.
        GRANTS.put(key(session, orderId), new Grant(actor.staffId, approver.staffId));
    }

    public static StaffIdentity require(
            BoxAppDatabase db,
            String session,
            String orderId,
            StaffIdentity actor
    ) {
        Grant grant = session == null || orderId == null
                ? null : GRANTS.get(key(session, orderId));
        // The grant must be unexpired and made for this actor's staff id. Expired grants are left
        // in the map; only a lost permission or revoke removes an entry.
        if (grant == null || grant.expires < System.currentTimeMillis()
                || actor == null || grant.actor != actor.staffId) {
            throw new StaffAuthorizationException("Open the refund again to authorize it");
        }
        StaffIdentity approver = new StaffAuthService(db).currentIdentity(grant.approver);
        // A null result from the identity lookup is treated the same as a lost permission.
        if (approver == null || !PermissionPolicy.allows(approver, "pos.payment.refund")) {
            GRANTS.remove(key(session, orderId));
            throw new StaffAuthorizationException("Refund permission is no longer available");
        }
        return approver;
    }

    public static void revoke(String session, String orderId) {
        if (session != null && orderId != null) GRANTS.remove(key(session, orderId));
    }

    private static final class Grant {
        final long expires = System.currentTimeMillis() + LIFETIME_MS;
        final long actor;
        final long approver;

        Grant(long actor, long approver) {
            this.actor = actor;
            this.approver = approver;
        }
    }
}
