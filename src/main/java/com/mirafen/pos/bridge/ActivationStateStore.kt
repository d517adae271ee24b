/*
 * Persists a POS device's registration, initial-sync, activation, store and license state in one
 * private SharedPreferences file, and exposes it to React Native as WritableMap snapshots. Writers
 * (persistFromValues, updateDeviceSnapshot, the mark/persist pairs, the license updaters) stage
 * edits on a single Editor and then commit or apply them; each public mutator that returns a map
 * calls buildActivationStateMap afterwards, so callers see the stored result. The activation flow
 * must go registration, then persistInitialSyncComplete, then persistActivationComplete, because
 * each step checks the one before it. The device ID is kept even when clearActivation wipes
 * everything else.
 */
package com.mirafen.pos.bridge

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.mirafen.pos.activation.LicenseState
import com.mirafen.pos.catalog.selection.MenuSelectionStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Every getter reads SharedPreferences on each access and caches nothing, so a value is current as
 * soon as an edit has been applied or committed.
 */
class ActivationStateStore(private val context: Context) {
  companion object {
    /**
     * All keys below live in this one preferences file; clearActivation wipes the whole file.
     */
    private const val PREFS_NAME = "POS_ACTIVATION_STATE"
    private const val ROLE_MAIN_BOXAPP_POS = "MAIN_BOXAPP_POS"
    private const val ROLE_SECONDARY_POS = "SECONDARY_POS"

    const val KEY_ACTIVATED = "activated"
    const val KEY_REGISTERED = "registered"
    const val KEY_INITIAL_SYNC_COMPLETE = "initialSyncComplete"
    const val KEY_ROLE = "role"
    const val KEY_DEVICE_ID = "deviceId"
    const val KEY_DEVICE_DB_ID = "deviceDbId"
    const val KEY_DEVICE_NAME = "deviceName"
    const val KEY_ENTERPRISE_TOKEN = "enterpriseToken"
    const val KEY_SECONDARY_SYNC_RUN_ID = "secondarySyncRunId"
    const val KEY_BOXAPP_IP = "boxAppIp"
    const val KEY_BOXAPP_PORT = "boxAppPort"
    const val KEY_STORE_CODE = "storeCode"
    const val KEY_DATABASE_CODE = "databaseCode"
    const val KEY_STORE_NAME = "storeName"
    const val KEY_STATION_NUMBER = "stationNumber"
    const val KEY_STORE_ID = "storeId"
    const val KEY_STORE_LICENSE_ID = "storeLicenseId"
    const val KEY_STATION_NO_LEGACY = "stationNo"
    const val KEY_DEVICE_DISPLAY_CODE = "deviceDisplayCode"
    const val KEY_DEVICE_TYPE = "deviceType"
    const val KEY_BOXAPP_ENABLED = "boxAppEnabled"
    const val KEY_DEVICE_STATUS = "deviceStatus"
    const val KEY_ACTIVATED_AT = "activatedAt"
    const val KEY_REGISTERED_AT = "registeredAt"
    const val KEY_LAST_LICENSE_CHECK_AT = "lastLicenseCheckAt"
    const val KEY_LICENSE_STATUS = "licenseStatus"
    // 라이선스 종료 기간 (라이선스 체크 게이트)
    const val KEY_LICENSE_END_DATE = "licenseEndDate"
    const val KEY_LICENSE_GRACE_DAYS = "licenseGraceDays"
    const val KEY_LICENSE_SERVER_TIME = "licenseServerTime"
    const val KEY_LICENSE_VERIFIED_AT = "licenseVerifiedAt"
  }

  /**
   * Uses the application context when one exists, so the store does not hold an Activity;
   * otherwise it falls back to the given context.
   */
  private val storageContext: Context
    get() = context.applicationContext ?: context

  private val prefs: SharedPreferences by lazy {
    storageContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
  }

  /**
   * Returns the stored ID, or else creates one from ANDROID_ID or, if that is blank, a random
   * UUID, and stores it. Later calls then return the same value until the key is removed.
   */
  fun getOrCreateDeviceId(): String {
    val existing = prefs.getString(KEY_DEVICE_ID, null)
    if (!existing.isNullOrBlank()) {
      return existing
    }

    val androidId =
      Settings.Secure.getString(storageContext.contentResolver, Settings.Secure.ANDROID_ID)
    val value = if (androidId.isNullOrBlank()) UUID.randomUUID().toString() else androidId
    prefs.edit().putString(KEY_DEVICE_ID, value).apply()
    return value
  }

  // Physical device registration. Initial synchronization is tracked separately.
  val isRegistered: Boolean
    get() {
    // An explicit flag wins. Otherwise registration is inferred: a role and a device ID must
    // exist, and the main BoxApp role also needs a non-blank Enterprise token, while other roles
    // do not.
    if (prefs.contains(KEY_REGISTERED)) {
      return prefs.getBoolean(KEY_REGISTERED, false)
    }
    return !role.isNullOrBlank() &&
      !prefs.getString(KEY_DEVICE_ID, null).isNullOrBlank() &&
      (role != ROLE_MAIN_BOXAPP_POS || !enterpriseToken.isNullOrBlank())
    }

  val isInitialSyncComplete: Boolean
    get() {
    // Without an explicit flag, a device that is not main BoxApp and already has activated=true
    // counts as synced. A main BoxApp device without the flag is never treated as synced.
    if (prefs.contains(KEY_INITIAL_SYNC_COMPLETE)) {
      return prefs.getBoolean(KEY_INITIAL_SYNC_COMPLETE, false)
    }
    // Because this returns false for main BoxApp without the flag, isActivated below is also false
    // for it, even when the activated flag is true.
    return role != ROLE_MAIN_BOXAPP_POS && prefs.getBoolean(KEY_ACTIVATED, false)
    }

  // Operational gate. Both flags must be true.
  val isActivated: Boolean
    get() = prefs.getBoolean(KEY_ACTIVATED, false) && isInitialSyncComplete

  val role: String?
    get() = prefs.getString(KEY_ROLE, null)

  val enterpriseToken: String?
    get() = prefs.getString(KEY_ENTERPRISE_TOKEN, null)

  fun updateEnterpriseToken(token: String) {
    if (!prefs.edit().putString(KEY_ENTERPRISE_TOKEN, token).commit()) {
      throw IllegalStateException("Failed to persist Enterprise token")
    }
  }

  val secondarySyncRunId: String?
    get() = prefs.getString(KEY_SECONDARY_SYNC_RUN_ID, null)

  val boxAppIp: String?
    get() = prefs.getString(KEY_BOXAPP_IP, null)

  /**
   * 9999 is returned whenever no port was stored.
   */
  val boxAppPort: Int
    get() = prefs.getInt(KEY_BOXAPP_PORT, 9999)

  val deviceName: String?
    get() = prefs.getString(KEY_DEVICE_NAME, null)

  val storeName: String?
    get() = prefs.getString(KEY_STORE_NAME, null)

  /**
   * storeCode and databaseCode each fall back to the other key, so one stored code fills both
   * getters.
   */
  val storeCode: String?
    get() = prefs.getString(KEY_STORE_CODE, null) ?: prefs.getString(KEY_DATABASE_CODE, null)

  val databaseCode: String?
    get() = prefs.getString(KEY_DATABASE_CODE, null) ?: prefs.getString(KEY_STORE_CODE, null)

  fun buildActivationStateMap(): WritableMap {
    val map = Arguments.createMap()
    // The current key is read first and then the legacy key; the result is sent under both names
    // so consumers that read either key see the same value.
    val stationNumber =
      prefs.getString(KEY_STATION_NUMBER, null) ?: prefs.getString(KEY_STATION_NO_LEGACY, null)
    map.putBoolean(KEY_REGISTERED, isRegistered)
    map.putBoolean(KEY_INITIAL_SYNC_COMPLETE, isInitialSyncComplete)
    map.putBoolean(KEY_ACTIVATED, isActivated)
    // This can write to prefs, creating the device ID, as a side effect of building the snapshot.
    map.putString(KEY_DEVICE_ID, getOrCreateDeviceId())
    // Keys that are missing or blank are emitted as explicit nulls, so the JS side always receives
    // the same set of keys.
    putStringOrNull(map, KEY_ROLE)
    putStringOrNull(map, KEY_DEVICE_DB_ID)
    putStringOrNull(map, KEY_DEVICE_NAME)
    putStringOrNull(map, KEY_STORE_CODE)
    putStringOrNull(map, KEY_STORE_ID)
    putStringOrNull(map, KEY_STORE_LICENSE_ID)
    putStringOrNull(map, KEY_DATABASE_CODE)
    putStringOrNull(map, KEY_STORE_NAME)
    putNullableString(map, KEY_STATION_NUMBER, stationNumber)
    putNullableString(map, KEY_STATION_NO_LEGACY, stationNumber)
    putStringOrNull(map, KEY_DEVICE_DISPLAY_CODE)
    map.putString(KEY_DEVICE_TYPE, prefs.getString(KEY_DEVICE_TYPE, "pos"))
    map.putBoolean(KEY_BOXAPP_ENABLED, prefs.getBoolean(KEY_BOXAPP_ENABLED, false))
    putStringOrNull(map, KEY_DEVICE_STATUS)
    putStringOrNull(map, KEY_ENTERPRISE_TOKEN)
    putStringOrNull(map, KEY_BOXAPP_IP)
    map.putInt(KEY_BOXAPP_PORT, boxAppPort)
    putStringOrNull(map, KEY_ACTIVATED_AT)
    putStringOrNull(map, KEY_REGISTERED_AT)
    putStringOrNull(map, KEY_LAST_LICENSE_CHECK_AT)
    map.putString(KEY_LICENSE_STATUS, prefs.getString(KEY_LICENSE_STATUS, "UNKNOWN"))
    return map
  }

  /**
   * Numbers arrive as Double, and nested maps or arrays become null (see readableValue). Missing
   * keys never enter the map, so persistFromValues applies its defaults to them.
   */
  fun saveFromReadableMap(payload: ReadableMap): WritableMap {
    val values = linkedMapOf<String, Any?>()
    val iterator = payload.keySetIterator()
    while (iterator.hasNextKey()) {
      val key = iterator.nextKey()
      values[key] = readableValue(payload, key)
    }
    return saveFromValues(values)
  }

  fun saveFromValues(values: Map<String, Any?>): WritableMap {
    persistFromValues(values)
    return buildActivationStateMap()
  }

  /**
   * Acts as a full replace: any string key absent or blank in values is removed rather than kept.
   * Missing activated/registered default to true, and initialSyncComplete defaults to whatever
   * activated resolved to, e.g. {activated:false} gives all three false except registered=true. A
   * secondarySyncRunId not in values is removed here.
   */
  fun persistFromValues(values: Map<String, Any?>) {
    val editor = prefs.edit()
    val activated = booleanValue(values, KEY_ACTIVATED) ?: true
    val registered = booleanValue(values, KEY_REGISTERED) ?: true
    val initialSyncComplete = booleanValue(values, KEY_INITIAL_SYNC_COMPLETE) ?: activated
    val deviceId = stringValue(values, KEY_DEVICE_ID) ?: getOrCreateDeviceId()
    val stationNumber =
      stringValue(values, KEY_STATION_NUMBER) ?: stringValue(values, KEY_STATION_NO_LEGACY)

    editor.putBoolean(KEY_ACTIVATED, activated)
    editor.putBoolean(KEY_REGISTERED, registered)
    editor.putBoolean(KEY_INITIAL_SYNC_COMPLETE, initialSyncComplete)
    editor.putString(KEY_DEVICE_ID, deviceId)

    writeString(editor, KEY_ROLE, stringValue(values, KEY_ROLE))
    writeString(editor, KEY_DEVICE_DB_ID, stringValue(values, KEY_DEVICE_DB_ID))
    writeString(editor, KEY_DEVICE_NAME, stringValue(values, KEY_DEVICE_NAME))
    writeString(editor, KEY_STORE_CODE, stringValue(values, KEY_STORE_CODE))
    writeString(editor, KEY_STORE_ID, stringValue(values, KEY_STORE_ID))
    writeString(editor, KEY_STORE_LICENSE_ID, stringValue(values, KEY_STORE_LICENSE_ID))
    writeString(editor, KEY_DATABASE_CODE, stringValue(values, KEY_DATABASE_CODE))
    writeString(editor, KEY_STORE_NAME, stringValue(values, KEY_STORE_NAME))
    writeString(editor, KEY_STATION_NUMBER, stationNumber)
    writeString(editor, KEY_STATION_NO_LEGACY, stationNumber)
    writeString(editor, KEY_DEVICE_DISPLAY_CODE, stringValue(values, KEY_DEVICE_DISPLAY_CODE))
    writeString(editor, KEY_DEVICE_TYPE, stringValue(values, KEY_DEVICE_TYPE) ?: "pos")
    // A missing flag resets boxAppEnabled to false rather than keeping the old value.
    editor.putBoolean(KEY_BOXAPP_ENABLED, booleanValue(values, KEY_BOXAPP_ENABLED) ?: false)
    writeString(editor, KEY_DEVICE_STATUS, stringValue(values, KEY_DEVICE_STATUS))
    writeString(editor, KEY_ENTERPRISE_TOKEN, stringValue(values, KEY_ENTERPRISE_TOKEN))
    writeString(editor, KEY_SECONDARY_SYNC_RUN_ID, stringValue(values, KEY_SECONDARY_SYNC_RUN_ID))
    writeString(editor, KEY_BOXAPP_IP, stringValue(values, KEY_BOXAPP_IP))
    editor.putInt(
      KEY_BOXAPP_PORT,
      intValue(values, KEY_BOXAPP_PORT) ?: 9999,
    )
    // When the caller sends no activatedAt, the current UTC time is stamped even if activated is
    // false.
    writeString(editor, KEY_ACTIVATED_AT, stringValue(values, KEY_ACTIVATED_AT) ?: nowIsoString())
    writeString(editor, KEY_REGISTERED_AT, stringValue(values, KEY_REGISTERED_AT))
    writeString(editor, KEY_LAST_LICENSE_CHECK_AT, stringValue(values, KEY_LAST_LICENSE_CHECK_AT))
    writeString(editor, KEY_LICENSE_STATUS, stringValue(values, KEY_LICENSE_STATUS) ?: "UNKNOWN")

    // commit is synchronous so a failed write surfaces as an exception instead of being lost
    // silently as with apply.
    if (!editor.commit()) {
      throw IllegalStateException("Failed to persist activation state")
    }
  }

  fun markInitialSyncComplete(): WritableMap {
    persistInitialSyncComplete()
    return buildActivationStateMap()
  }

  fun persistInitialSyncComplete() {
    // Reads role once so the check below compares one value and does not re-read prefs.
    val role = role
    // Only the two known roles may record sync completion; a null or unrecognised role throws even
    // when isRegistered is true.
    if (
      !isRegistered ||
        (role != ROLE_MAIN_BOXAPP_POS && role != ROLE_SECONDARY_POS)
    ) {
      throw IllegalStateException("Device registration is required")
    }
    if (!prefs.edit().putBoolean(KEY_INITIAL_SYNC_COMPLETE, true).commit()) {
      throw IllegalStateException("Failed to persist initial sync completion")
    }
  }

  fun markActivationComplete(): WritableMap {
    persistActivationComplete()
    return buildActivationStateMap()
  }

  fun persistActivationComplete() {
    // Enforces the required order: registration, then initial sync, then activation.
    if (!isRegistered || !isInitialSyncComplete) {
      throw IllegalStateException("Initial synchronization must complete before activation")
    }
    val editor =
      prefs.edit()
        .putBoolean(KEY_ACTIVATED, true)
    // Keeps the first activation time; repeated completions do not overwrite an existing non-blank
    // activatedAt.
    if (prefs.getString(KEY_ACTIVATED_AT, null).isNullOrBlank()) {
      editor.putString(KEY_ACTIVATED_AT, nowIsoString())
    }
    if (!editor.commit()) {
      throw IllegalStateException("Failed to persist activation completion")
    }
  }

  fun clearActivation(): WritableMap {
    // Captured before clear so the device keeps the same ID across a reset.
    val deviceId = getOrCreateDeviceId()
    // The menu selection store is reset before the activation prefs are cleared.
    MenuSelectionStore(context.applicationContext).reset()
    // apply updates the in-memory preferences at once and writes to disk later, so the map built
    // below already shows the cleared state.
    prefs.edit()
      .clear()
      .putString(KEY_DEVICE_ID, deviceId)
      .apply()
    return buildActivationStateMap()
  }

  fun updateLicenseCheck(licenseStatus: String?, deviceStatus: String?): WritableMap {
    val editor = prefs.edit()
    editor.putString(KEY_LAST_LICENSE_CHECK_AT, nowIsoString())
    // A null or blank status removes the key, so the snapshot then reports "UNKNOWN".
    writeString(editor, KEY_LICENSE_STATUS, licenseStatus)
    // A blank deviceStatus leaves the stored one untouched instead of removing it.
    if (!deviceStatus.isNullOrBlank()) {
      editor.putString(KEY_DEVICE_STATUS, deviceStatus)
    }
    editor.apply()
    return buildActivationStateMap()
  }

  // 라이선스 종료 기간과 유예 일수, 서버 시각을 영속 저장한다.
  fun updateLicenseWindow(endDate: String?, graceDays: Int?, serverStamp: String?) {
    val editor = prefs.edit()
    writeString(editor, KEY_LICENSE_END_DATE, endDate)
    // A null graceDays removes the stored value, and currentLicenseState then passes null for it.
    if (graceDays == null) {
      editor.remove(KEY_LICENSE_GRACE_DAYS)
    } else {
      editor.putInt(KEY_LICENSE_GRACE_DAYS, graceDays)
    }
    // 단조 시간 저장: 서버 시각은 이전 값보다 작아지지 않고, verifiedAt 은
    // 현재 시각과 서버 시각 중 큰 값으로 기록한다.
    val candidate = LicenseState.parseUtc(serverStamp)
    // null marks "never stored", which is kept apart from a stored 0.
    val existing = if (prefs.contains(KEY_LICENSE_SERVER_TIME)) prefs.getLong(KEY_LICENSE_SERVER_TIME, 0L) else null
    // Server time only moves forward: stored 1000 with candidate 800 keeps 1000, and an
    // unparseable or null stamp leaves the stored value unchanged.
    if (candidate != null) editor.putLong(KEY_LICENSE_SERVER_TIME, maxOf(candidate, existing ?: 0L))
    // Written on every call: now 900 with candidate 950 stores 950; with no candidate the device
    // clock is used.
    editor.putLong(KEY_LICENSE_VERIFIED_AT, maxOf(System.currentTimeMillis(), candidate ?: 0L))
    // Synchronous commit so the license gate never reads a half-saved window.
    if (!editor.commit()) {
      throw IllegalStateException("Failed to persist license window")
    }
  }

  /**
   * Each optional value is passed as null when its key was never written, so LicenseState can tell
   * "unknown" apart from zero.
   */
  fun currentLicenseState(): LicenseState =
    LicenseState.evaluate(
      prefs.getString(KEY_LICENSE_END_DATE, null),
      if (prefs.contains(KEY_LICENSE_GRACE_DAYS)) {
        prefs.getInt(KEY_LICENSE_GRACE_DAYS, 0)
      } else {
        null
      },
      if (prefs.contains(KEY_LICENSE_VERIFIED_AT)) {
        prefs.getLong(KEY_LICENSE_VERIFIED_AT, 0L)
      } else {
        null
      },
      if (prefs.contains(KEY_LICENSE_SERVER_TIME)) {
        prefs.getLong(KEY_LICENSE_SERVER_TIME, 0L)
      } else {
        null
      },
      System.currentTimeMillis(),
    )

  /**
   * Merges a server device record. Role falls back to the stored role, but the other plain string
   * fields are removed when absent, just as in persistFromValues.
   */
  fun updateDeviceSnapshot(values: Map<String, Any?>): WritableMap {
    val editor = prefs.edit()
    val stationNumber =
      stringValue(values, KEY_STATION_NUMBER) ?: stringValue(values, KEY_STATION_NO_LEGACY)
    val deviceStatus = stringValue(values, KEY_DEVICE_STATUS)
    editor.putString(KEY_DEVICE_ID, stringValue(values, KEY_DEVICE_ID) ?: getOrCreateDeviceId())
    writeString(editor, KEY_ROLE, stringValue(values, KEY_ROLE) ?: role)
    writeString(editor, KEY_DEVICE_DB_ID, stringValue(values, KEY_DEVICE_DB_ID))
    writeString(editor, KEY_DEVICE_NAME, stringValue(values, KEY_DEVICE_NAME))
    writeString(editor, KEY_STORE_CODE, stringValue(values, KEY_STORE_CODE))
    writeString(editor, KEY_STORE_ID, stringValue(values, KEY_STORE_ID))
    writeString(editor, KEY_STORE_LICENSE_ID, stringValue(values, KEY_STORE_LICENSE_ID))
    writeString(editor, KEY_DATABASE_CODE, stringValue(values, KEY_DATABASE_CODE))
    writeString(editor, KEY_STORE_NAME, stringValue(values, KEY_STORE_NAME))
    writeString(editor, KEY_STATION_NUMBER, stationNumber)
    writeString(editor, KEY_STATION_NO_LEGACY, stationNumber)
    writeString(editor, KEY_DEVICE_DISPLAY_CODE, stringValue(values, KEY_DEVICE_DISPLAY_CODE))
    writeString(editor, KEY_DEVICE_TYPE, stringValue(values, KEY_DEVICE_TYPE))
    editor.putBoolean(KEY_BOXAPP_ENABLED, booleanValue(values, KEY_BOXAPP_ENABLED) ?: false)
    writeString(editor, KEY_DEVICE_STATUS, deviceStatus)
    // Preserve the current Enterprise/BoxApp values unless the caller
    // explicitly supplies a replacement value.
    if (values.containsKey(KEY_ENTERPRISE_TOKEN)) {
      writeString(editor, KEY_ENTERPRISE_TOKEN, stringValue(values, KEY_ENTERPRISE_TOKEN))
    }
    if (values.containsKey(KEY_BOXAPP_IP)) {
      writeString(editor, KEY_BOXAPP_IP, stringValue(values, KEY_BOXAPP_IP))
    }
    // A present but unparseable port (e.g. "abc") resets to 9999.
    if (values.containsKey(KEY_BOXAPP_PORT)) {
      editor.putInt(
        KEY_BOXAPP_PORT,
        intValue(values, KEY_BOXAPP_PORT) ?: 9999,
      )
    }
    writeString(editor, KEY_REGISTERED_AT, stringValue(values, KEY_REGISTERED_AT))
    // Every snapshot counts as a license check and stamps the current UTC time.
    editor.putString(KEY_LAST_LICENSE_CHECK_AT, nowIsoString())
    // Status precedence: an explicit licenseStatus first, then deviceStatus upper-cased with
    // Locale.US (e.g. "active" gives "ACTIVE"), then "ACTIVE".
    writeString(
      editor,
      KEY_LICENSE_STATUS,
      stringValue(values, KEY_LICENSE_STATUS)
        ?: deviceStatus?.uppercase(Locale.US)
        ?: "ACTIVE",
    )
    editor.apply()
    return buildActivationStateMap()
  }

  /**
   * Like the other builders, this may create and store the device ID.
   */
  fun buildDeviceInfoMap(): WritableMap {
    val map = Arguments.createMap()
    map.putString(KEY_DEVICE_ID, getOrCreateDeviceId())
    map.putString("manufacturer", Build.MANUFACTURER)
    map.putString("model", Build.MODEL)
    return map
  }

  private fun putStringOrNull(map: WritableMap, key: String) {
    putNullableString(map, key, prefs.getString(key, null))
  }

  private fun putNullableString(map: WritableMap, key: String, value: String?) {
    // Blank strings count as absent, so "  " becomes a JS null.
    if (!value.isNullOrBlank()) {
      map.putString(key, value)
    } else {
      map.putNull(key)
    }
  }

  private fun writeString(editor: SharedPreferences.Editor, key: String, value: String?) {
    // Null or blank removes the key, so a later getString(key, null) returns null and not an empty
    // string.
    if (!value.isNullOrBlank()) {
      editor.putString(key, value)
    } else {
      editor.remove(key)
    }
  }

  private fun readableValue(payload: ReadableMap, key: String): Any? {
    // The null check comes first because getType reports Null for such keys, which the when would
    // map to null anyway; maps and arrays also yield null.
    if (payload.isNull(key)) {
      return null
    }

    return when (payload.getType(key)) {
      ReadableType.String -> payload.getString(key)
      // React Native numbers are always read as Double; stringValue and intValue convert them
      // later.
      ReadableType.Number -> payload.getDouble(key)
      ReadableType.Boolean -> payload.getBoolean(key)
      else -> null
    }
  }

  private fun stringValue(map: Map<String, Any?>, key: String): String? {
    val value = map[key] ?: return null
    return when (value) {
      is String -> value
      is Number -> {
        val doubleValue = value.toDouble()
        // Whole doubles lose the ".0": 42.0 gives "42", while 4.5 stays "4.5", so IDs sent as JS
        // numbers keep their integer form.
        if (doubleValue % 1.0 == 0.0) doubleValue.toLong().toString() else doubleValue.toString()
      }
      is Boolean -> value.toString()
      else -> null
    }
  }

  private fun booleanValue(map: Map<String, Any?>, key: String): Boolean? {
    val value = map[key] ?: return null
    return when (value) {
      is Boolean -> value
      is Number -> value.toInt() != 0
      is String -> value.equals("true", ignoreCase = true) || value == "1"
      else -> null
    }
  }

  private fun intValue(map: Map<String, Any?>, key: String): Int? {
    val value = map[key] ?: return null
    return when (value) {
      is Number -> value.toInt()
      is String -> value.toIntOrNull()
      else -> null
    }
  }

  private fun nowIsoString(): String {
    // A new formatter on each call avoids sharing the non-thread-safe SimpleDateFormat; the
    // literal 'Z' is correct only because the zone is set to UTC below.
    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    formatter.timeZone = TimeZone.getTimeZone("UTC")
    return formatter.format(Date())
  }
}
