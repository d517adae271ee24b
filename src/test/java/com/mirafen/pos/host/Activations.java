/*
 * Writes a fixed activation for a test device: store fills one value map for the given role, saves
 * it through ActivationStateStore.persistFromValues, then records a licence window whose end lies
 * one year after now, with both times formatted by utc. storeMain and storeSecondary differ only
 * in the role and, for a secondary, the main's IP.
 */
package com.mirafen.pos.host;

import android.content.Context;

import com.mirafen.pos.bridge.ActivationStateStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Stores an activation the way the app stores it, behind a verified, unexpired licence. */
public final class Activations {
    public static final String STORE_CODE = "ab12";
    public static final String DATABASE_CODE = "db_ab12";

    private Activations() {}

    public static ActivationStateStore storeMain(Context context) {
        return store(context, "MAIN_BOXAPP_POS", null);
    }

    public static ActivationStateStore storeSecondary(Context context, String mainIp) {
        return store(context, "SECONDARY_POS", mainIp);
    }

    private static ActivationStateStore store(Context context, String role, String boxAppIp) {
        ActivationStateStore store = new ActivationStateStore(context);
        Map<String, Object> values = new HashMap<>();
        values.put(ActivationStateStore.KEY_ROLE, role);
        // The main role gets device id 1, name Front, station 01 and BoxApp enabled; every other
        // role gets 2, Bar, 02 and disabled.
        values.put(ActivationStateStore.KEY_DEVICE_DB_ID, "MAIN_BOXAPP_POS".equals(role) ? "1" : "2");
        values.put(ActivationStateStore.KEY_DEVICE_NAME, "MAIN_BOXAPP_POS".equals(role) ? "Front" : "Bar");
        values.put(ActivationStateStore.KEY_STORE_CODE, STORE_CODE);
        values.put(ActivationStateStore.KEY_STORE_ID, "1");
        values.put(ActivationStateStore.KEY_DATABASE_CODE, DATABASE_CODE);
        values.put(ActivationStateStore.KEY_STORE_NAME, "Test Store");
        values.put(ActivationStateStore.KEY_STATION_NUMBER, "MAIN_BOXAPP_POS".equals(role) ? "01" : "02");
        values.put(ActivationStateStore.KEY_BOXAPP_ENABLED, "MAIN_BOXAPP_POS".equals(role));
        values.put(ActivationStateStore.KEY_DEVICE_STATUS, "active");
        values.put(ActivationStateStore.KEY_ENTERPRISE_TOKEN, "token-" + role);
        values.put(ActivationStateStore.KEY_LICENSE_STATUS, "ACTIVE");
        // The IP key is only written when given, so storeMain leaves it unset.
        if (boxAppIp != null) values.put(ActivationStateStore.KEY_BOXAPP_IP, boxAppIp);
        store.persistFromValues(values);
        // The 365L keeps the product long: 31,536,000,000 ms would overflow an int.
        store.updateLicenseWindow(utc(System.currentTimeMillis() + 365L * 24 * 3600 * 1000), 7,
                utc(System.currentTimeMillis()));
        return store;
    }

    /**
     * Drops milliseconds and always formats in UTC with a literal Z suffix.
     */
    public static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
