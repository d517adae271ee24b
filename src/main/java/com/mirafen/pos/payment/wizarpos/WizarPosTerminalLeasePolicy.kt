/*
 * Decides who may use a terminal without storing anything. The caller passes in the current lease
 * and the time. Each call returns one of: a new lease, a replayed lease, a busy answer, the live
 * expiry, or whether release is allowed. A lease counts only while expiresAt is after now, so
 * every method treats an expired lease as absent.
 */
package com.mirafen.pos.payment.wizarpos

object WizarPosTerminalLeasePolicy {
    /**
     * Three minutes, so every new lease expires this long after its acquiredAt.
     */
    const val LEASE_DURATION_MS: Long = 3 * 60_000L

    data class Lease(
        val terminalConfigurationId: String,
        val leaseId: String,
        val ownerDeviceId: String,
        val orderId: String,
        val requestId: String,
        val acquiredAt: Long,
        val expiresAt: Long
    )

    sealed class AcquireDecision {
        data class Acquired(val lease: Lease, val replayed: Boolean) : AcquireDecision()
        data class Busy(val expiresAt: Long, val retryAfterMs: Long) : AcquireDecision()
    }

    fun acquire(
        current: Lease?,
        terminalConfigurationId: String,
        ownerDeviceId: String,
        orderId: String,
        requestId: String,
        now: Long,
        newLeaseId: () -> String
    ): AcquireDecision {
        // A lease whose expiresAt equals now is already expired.
        val active = current?.takeIf { it.expiresAt > now }
        if (active != null) {
            // The same device retrying for the same order gets the existing lease back, with its
            // original leaseId and expiry; requestId is not compared.
            if (
                active.terminalConfigurationId == terminalConfigurationId &&
                active.ownerDeviceId == ownerDeviceId &&
                active.orderId == orderId
            ) return AcquireDecision.Acquired(active, replayed = true)
            // Example: expiresAt 10_000 and now 9_400 give retryAfterMs 600, which is never below
            // 1.
            return AcquireDecision.Busy(active.expiresAt, (active.expiresAt - now).coerceAtLeast(1))
        }
        // newLeaseId is only invoked here, so replays and busy answers create no id.
        return AcquireDecision.Acquired(
            Lease(
                terminalConfigurationId = terminalConfigurationId,
                leaseId = newLeaseId(),
                ownerDeviceId = ownerDeviceId,
                orderId = orderId,
                requestId = requestId,
                acquiredAt = now,
                expiresAt = now + LEASE_DURATION_MS
            ),
            replayed = false
        )
    }

    fun currentExpiry(
        current: Lease?,
        terminalConfigurationId: String,
        leaseId: String,
        ownerDeviceId: String,
        now: Long
    ): Long? {
        // Returns null when nothing is active or the terminal, lease id or device differs.
        val active = current?.takeIf { it.expiresAt > now } ?: return null
        return active.takeIf {
            it.terminalConfigurationId == terminalConfigurationId &&
                it.leaseId == leaseId &&
                it.ownerDeviceId == ownerDeviceId
        }?.expiresAt
    }

    fun canRelease(
        current: Lease?,
        terminalConfigurationId: String,
        leaseId: String,
        ownerDeviceId: String,
        now: Long
    ): Boolean {
        // With no active lease, release is allowed; otherwise only the exact holder may release.
        val active = current?.takeIf { it.expiresAt > now } ?: return true
        return active.terminalConfigurationId == terminalConfigurationId &&
            active.leaseId == leaseId &&
            active.ownerDeviceId == ownerDeviceId
    }
}
