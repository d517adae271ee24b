/*
 * Keeps a single device list in shared preferences, tagged with the store code it was fetched for.
 * save overwrites that one slot with Gson JSON, the normalized store code and a timestamp. load
 * returns the list only when the requested store code matches after trimming and lower-casing, so
 * a snapshot saved for another store is not returned. clear empties the whole preferences file.
 */
package com.mirafen.pos.BoxApp.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.activation.dto.DevicesResponse;

import java.util.Locale;

/**
 * Caches the latest device lookup per store in shared preferences.
 */
public final class DeviceSnapshotCache {
    private static final String PREFERENCES_NAME = "BOXAPP_DEVICE_SNAPSHOT_CACHE";
    private static final String KEY_STORE_CODE = "storeCode";
    private static final String KEY_DEVICES_JSON = "devicesJson";
    private static final String KEY_SYNCED_AT = "syncedAt";
    private static final String TAG = "DeviceSnapshotCache";
    private static final Gson GSON = new Gson();

    private DeviceSnapshotCache() {}

    public static void save(DevicesResponse devices, String ownerStoreCode) {
        // When devices is null or the store code is blank, nothing is written and the previous
        // snapshot stays.
        if (devices == null || isBlank(ownerStoreCode)) return;
        preferences().edit()
                .putString(KEY_DEVICES_JSON, GSON.toJson(devices))
                .putString(KEY_STORE_CODE, normalizeStoreCode(ownerStoreCode))
                .putLong(KEY_SYNCED_AT, System.currentTimeMillis())
                .apply();
    }

    /**
     * Returns the complete device snapshot only when it belongs to the current store.
     */
    public static DevicesResponse load(String ownerStoreCode) {
        if (isBlank(ownerStoreCode)) return null;
        try {
            SharedPreferences preferences = preferences();
            String cachedStoreCode = preferences.getString(KEY_STORE_CODE, null);
            // Example: " ABC " and "abc" both normalize to "abc" and match. An absent cached code
            // normalizes to "", which a non-blank owner code never equals.
            if (!normalizeStoreCode(ownerStoreCode).equals(normalizeStoreCode(cachedStoreCode))) return null;

            String json = preferences.getString(KEY_DEVICES_JSON, null);
            return isBlank(json) ? null : GSON.fromJson(json, DevicesResponse.class);
        } catch (Exception e) {
            Log.w(TAG, "Failed to load cached device snapshot: " + e.getMessage());
            return null;
        }
    }

    public static void clear() {
        preferences().edit().clear().apply();
    }

    private static SharedPreferences preferences() {
        return MyApp.getInstance()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String normalizeStoreCode(String value) {
        return isBlank(value) ? "" : value.trim().toLowerCase(Locale.US);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
