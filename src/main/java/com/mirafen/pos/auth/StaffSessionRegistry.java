/*
 * Keeps staff bearer sessions in one process-wide map from random token to identity and expiry.
 * issue creates a token and sweeps expired entries. resolve validates a token and drops it if it
 * has expired, and revoke and revokeAll remove entries. State lives only in this in-memory map.
 */
package com.mirafen.pos.auth;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** In-memory bearer sessions for staff. */
public final class StaffSessionRegistry {
    /**
     * Twelve hours: 12 × 60 × 60 × 1000 = 43,200,000 ms; the long literals keep the product in
     * long arithmetic.
     */
    private static final long SESSION_TTL_MILLIS = 12L * 60L * 60L * 1000L;
    private static final StaffSessionRegistry INSTANCE = new StaffSessionRegistry();

    private final SecureRandom secureRandom = new SecureRandom();
    /**
     * ConcurrentHashMap lets issue, resolve and purge run at the same time without external
     * locking.
     */
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    private StaffSessionRegistry() { }

    public static StaffSessionRegistry getInstance() { return INSTANCE; }

    public IssuedSession issue(StaffIdentity identity) {
        long expiresAt = System.currentTimeMillis() + SESSION_TTL_MILLIS;
        byte[] bytes = new byte[32];
        secureRandom.nextBytes(bytes);
        // 32 random bytes encode to a 43-character URL-safe token with no padding, so it needs no
        // escaping in headers or URLs.
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        sessions.put(token, new Session(identity, expiresAt));
        // Otherwise an expired session is removed only when resolve meets it, so each issue sweeps
        // the whole map.
        purgeExpired();
        return new IssuedSession(token, identity, expiresAt);
    }

    public StaffIdentity resolve(String token) {
        if (token == null || token.trim().isEmpty()) throw new StaffAuthException("Staff session is required");
        Session session = sessions.get(token.trim());
        if (session == null) throw new StaffAuthException("Staff session is invalid");
        // Expiry is inclusive: a session whose expiresAt equals the current millisecond is already
        // expired.
        if (session.expiresAt <= System.currentTimeMillis()) {
            sessions.remove(token.trim());
            throw new StaffAuthException("Staff session has expired");
        }
        return session.identity;
    }

    public void revoke(String token) {
        if (token != null) sessions.remove(token.trim());
    }

    public void revokeAll() {
        sessions.clear();
    }

    private void purgeExpired() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Session> entry : sessions.entrySet()) {
            // The two-argument remove deletes only if the key still maps to this Session, so a
            // concurrently replaced entry survives.
            if (entry.getValue().expiresAt <= now) sessions.remove(entry.getKey(), entry.getValue());
        }
    }

    private static final class Session {
        final StaffIdentity identity;
        final long expiresAt;
        Session(StaffIdentity identity, long expiresAt) {
            this.identity = identity;
            this.expiresAt = expiresAt;
        }
    }

    public static final class IssuedSession {
        public final String token;
        public final StaffIdentity identity;
        public final long expiresAtEpochMillis;
        IssuedSession(String token, StaffIdentity identity, long expiresAtEpochMillis) {
            this.token = token;
            this.identity = identity;
            this.expiresAtEpochMillis = expiresAtEpochMillis;
        }
    }
}
