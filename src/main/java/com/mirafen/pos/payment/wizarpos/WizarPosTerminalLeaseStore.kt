package com.mirafen.pos.payment.wizarpos

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.UUID

/**
 * Stores payment terminal leases, keyed by terminal configuration id.
 *
 * Every read and write runs under one shared lock.
 */
class WizarPosTerminalLeaseStore(context: Context) {
  private val preferences: SharedPreferences =
    context.applicationContext
      .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
  private val gson: Gson = Gson()

  /**
   * Only an Acquired decision stores a lease, but the pruned map is written for every decision. A
   * failed write throws, so a caller is never told a lease is held when it was not stored.
   */
  fun acquire(
    terminalConfigurationId: String,
    ownerDeviceId: String,
    orderId: String,
    requestId: String,
    now: Long = System.currentTimeMillis()
  ): WizarPosTerminalLeasePolicy.AcquireDecision = synchronized(LOCK) {
    // Expired leases are pruned before acquiring, so they never block a
    // terminal and are not written back.
    val leases = read().filterValues { it.expiresAt > now }.toMutableMap()
    // The policy receives a factory for new lease ids, here random UUID strings.
    WizarPosTerminalLeasePolicy.acquire(
      leases[terminalConfigurationId],
      terminalConfigurationId,
      ownerDeviceId,
      orderId,
      requestId,
      now
    ) { UUID.randomUUID().toString() }.also { decision ->
      if (decision is WizarPosTerminalLeasePolicy.AcquireDecision.Acquired) {
        leases[terminalConfigurationId] = decision.lease
      }
      persist(leases)
    }
  }

  fun release(
    terminalConfigurationId: String,
    leaseId: String,
    ownerDeviceId: String,
    now: Long = System.currentTimeMillis()
  ): Boolean = synchronized(LOCK) {
    val leases = read().filterValues { it.expiresAt > now }.toMutableMap()
    val current = leases[terminalConfigurationId]
    val allowed = WizarPosTerminalLeasePolicy.canRelease(
      current,
      terminalConfigurationId,
      leaseId,
      ownerDeviceId,
      now
    )
    // Expired leases are pruned even when the release is refused.
    if (!allowed) {
      persist(leases)
      return@synchronized false
    }
    // An allowed release only removes the lease when its id matches. Otherwise the map is left
    // unchanged, yet the call still returns true.
    if (current?.leaseId == leaseId) leases.remove(terminalConfigurationId)
    persist(leases)
    true
  }

  fun currentExpiry(
    terminalConfigurationId: String,
    leaseId: String,
    ownerDeviceId: String,
    now: Long = System.currentTimeMillis()
  ): Long? = synchronized(LOCK) {
    // Unlike acquire and release, this neither prunes nor writes. The stored lease is passed as-is
    // together with now.
    WizarPosTerminalLeasePolicy.currentExpiry(
      read()[terminalConfigurationId],
      terminalConfigurationId,
      leaseId,
      ownerDeviceId,
      now
    )
  }

  private fun read(): Map<String, WizarPosTerminalLeasePolicy.Lease> {
    // A missing key means no lease was ever stored, so every terminal is free. Only stored text
    // that cannot be parsed fails.
    val json = preferences.getString(KEY_LEASES, null) ?: return emptyMap()
    return try {
      // Gson yields null for an empty document. checkNotNull throws IllegalStateException, a
      // RuntimeException, which is then rewrapped below.
      checkNotNull(gson.fromJson<Map<String, WizarPosTerminalLeasePolicy.Lease>>(json, MAP_TYPE)) {
        "Payment terminal lease state is invalid"
      }
    } catch (error: RuntimeException) {
      // An unreadable lease state fails closed instead of treating every
      // terminal as free.
      throw IllegalStateException("Payment terminal lease state could not be read", error)
    }
  }

  private fun persist(leases: Map<String, WizarPosTerminalLeasePolicy.Lease>) {
    // Commit synchronously so a claim is not acknowledged while it exists
    // only in memory.
    val persisted = preferences.edit()
      .putString(KEY_LEASES, gson.toJson(leases))
      .commit()
    if (!persisted) throw IllegalStateException("Payment terminal lease could not be persisted")
  }

  private companion object {
    const val PREFS_NAME = "POS_PAYMENT_TERMINAL_LEASES"
    const val KEY_LEASES = "wizarpos_v1"
    /**
     * Held in the companion object, so all store instances in one process share it and cannot
     * interleave a read-modify-write.
     */
    val LOCK = Any()
    val MAP_TYPE: Type =
      object : TypeToken<Map<String, WizarPosTerminalLeasePolicy.Lease>>() {}.type
  }
}
