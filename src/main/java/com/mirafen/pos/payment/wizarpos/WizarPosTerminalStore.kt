package com.mirafen.pos.payment.wizarpos

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonArray
import java.util.Locale

/**
 * Stores payment terminal configurations.
 *
 * Every mutation is serialized with one shared lock.
 */
class WizarPosTerminalStore(context: Context) {
  private val preferences: SharedPreferences =
    context.applicationContext
      .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
  private val gson: Gson = Gson()

  /**
   * Reads without LOCK. Unparseable JSON yields an empty list instead of throwing. Entries that
   * can't be read or have a blank id or host are dropped, and a port outside 1..65535 becomes
   * 6031, e.g. 0 or 70000 → 6031.
   */
  val all: List<WizarPosTerminalConfiguration> get() {
    val json = preferences.getString(KEY_TERMINALS, null) ?: return emptyList()
    return runCatching {
      gson.fromJson(json, JsonArray::class.java)?.toList().orEmpty()
        .mapNotNull { element -> runCatching {
          gson.fromJson(element, WizarPosTerminalConfiguration::class.java)
            ?.takeIf { it.id.isNotBlank() && it.host.isNotBlank() }
            ?.let { configuration ->
          val port = configuration.port.takeIf { it in 1..65535 } ?: 6031
          // One terminal can belong to multiple POS devices. A legacy
          // single assignment is folded into the list.
          val assigned = (
            (configuration.assignedDeviceIds.orEmpty() + listOfNotNull(configuration.assignedDeviceId))
              .filter(String::isNotBlank)
              .distinct()
              .sorted()
            )
          // Example: assignedDeviceIds ["b"] with assignedDeviceId "a" becomes ["a","b"] and null.
          // The next save then writes only the list form.
          configuration.copy(
            port = port,
            assignedDeviceIds = assigned,
            assignedDeviceId = null
          )
            }
        }.getOrNull() }
        .sortedBy { it.displayName.lowercase(Locale.ROOT) }
    }.getOrDefault(emptyList())
  }

  /**
   * An entry with the same id is replaced. The Boolean is the commit result.
   */
  fun upsert(configuration: WizarPosTerminalConfiguration): Boolean = synchronized(LOCK) {
    val values = all
    // Two payment registrations at the same host/port describe the same device.
    values.forEach { existing ->
      if (
        existing.id != configuration.id &&
        existing.host == configuration.host &&
        existing.port == configuration.port
      ) {
        throw IllegalArgumentException(
          "A payment terminal at ${configuration.host}:${configuration.port} is already saved"
        )
      }
    }
    val current = all
    save(current.filterNot { it.id == configuration.id } + configuration)
  }

  /**
   * synchronized is reentrant, so the nested upsert takes the same LOCK without blocking.
   */
  fun setDisabled(id: String, disabled: Boolean): WizarPosTerminalConfiguration = synchronized(LOCK) {
    val current = requireTerminal(id)
    current.copy(disabled = disabled, updatedAt = System.currentTimeMillis()).also { updated ->
      if (!upsert(updated)) {
        throw IllegalStateException("Payment terminal settings could not be saved")
      }
    }
  }

  fun assign(id: String, deviceId: String?): List<WizarPosTerminalConfiguration> = synchronized(LOCK) {
    val current = all
    // An empty id matches no terminal, so the call only removes deviceId from every terminal. A
    // null deviceId changes nothing.
    if (id.isNotEmpty()) {
      val selected = current.firstOrNull { it.id == id }
        ?: throw IllegalStateException("Payment terminal no longer exists")
      if (selected.disabled) {
        throw IllegalArgumentException("Enable the payment terminal before assigning it")
      }
    }
    val updated = current.map { terminal ->
      // Only this device's membership changes; other POS devices keep
      // their assignments.
      val devices = terminal.assignedDeviceIds
        .orEmpty()
        .filterNot { it == deviceId }
        .toMutableList()
      if (terminal.id == id && !deviceId.isNullOrBlank()) devices.add(deviceId)
      val finalDevices = devices.distinct().sorted()
      terminal.copy(
        assignedDeviceIds = finalDevices,
        assignedDeviceId = null,
        updatedAt = if (terminal.assignedDeviceIds.orEmpty() != finalDevices) {
          System.currentTimeMillis()
        } else terminal.updatedAt
      )
    }
    if (!save(updated)) throw IllegalStateException("Payment terminal assignment could not be saved")
    updated.sortedBy { it.displayName.lowercase(Locale.ROOT) }
  }

  fun remove(id: String): Boolean = synchronized(LOCK) {
    val terminal = requireTerminal(id)
    // A terminal can only be deleted once no POS is assigned to it.
    if (terminal.assignedDeviceIds.orEmpty().isNotEmpty()) {
      throw IllegalArgumentException("Remove this terminal from every POS before deleting it")
    }
    save(all.filterNot { it.id == id })
  }

  /**
   * Values are written as given. Normalization only happens when they are next read by getAll.
   */
  fun replaceAll(values: List<WizarPosTerminalConfiguration>): Boolean = synchronized(LOCK) {
    save(values)
  }

  private fun requireTerminal(id: String): WizarPosTerminalConfiguration =
    all.firstOrNull { it.id == id } ?: throw IllegalStateException("Payment terminal no longer exists")

  /**
   * Locale.ROOT keeps the stored order independent of the device language.
   */
  private fun save(configurations: List<WizarPosTerminalConfiguration>): Boolean =
    preferences.edit()
      .putString(
        KEY_TERMINALS,
        gson.toJson(configurations.sortedBy { it.displayName.lowercase(Locale.ROOT) })
      )
      .commit()

  private companion object {
    const val PREFS_NAME = "POS_PAYMENT_TERMINALS"
    const val KEY_TERMINALS = "wizarpos_v1"
    // A separate object from the lease store's LOCK, so the two stores never block each other.
    val LOCK = Any()
  }
}
