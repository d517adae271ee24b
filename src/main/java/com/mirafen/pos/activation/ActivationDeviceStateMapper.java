/*
 * Static helpers that flatten a server device record into the key-value map kept as local
 * activation state, and that classify device status strings. Every toValues call writes the same
 * 22 keys, with blank fields replaced by defaults.
 */
package com.mirafen.pos.activation;

import com.mirafen.pos.activation.dto.DeviceDto;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ActivationDeviceStateMapper {
    public static final String ROLE_MAIN_BOXAPP_POS = "MAIN_BOXAPP_POS";
    public static final String ROLE_SECONDARY_POS = "SECONDARY_POS";

    private ActivationDeviceStateMapper() {
    }

    public static Map<String, Object> toValues(
        DeviceDto device,
        String role,
        String enterpriseToken,
        String boxAppIp,
        int boxAppPort,
        String fallbackDeviceId
    ) {
        Map<String, Object> values = new HashMap<>();
        // A blank or missing status counts as active, so licenseStatus becomes ACTIVE.
        String status = firstNonBlank(device.status, "active");
        // Prefers device.code and falls back to databaseCode when code is blank.
        String storeCode = firstNonBlank(device.code, device.databaseCode);
        // Only the main role can be enabled; a null flag counts as enabled, while 0 or any other
        // number disables it. For example, role SECONDARY_POS with flag 1 still gives false.
        boolean machineAllowed = ROLE_MAIN_BOXAPP_POS.equals(role)
            && (device.boxAppEnabled == null || device.boxAppEnabled == 1);

        // The record is marked registered, but activated and initialSyncComplete are set to false.
        values.put("registered", true);
        values.put("initialSyncComplete", false);
        values.put("activated", false);
        values.put("role", role);
        values.put("deviceDbId", device.id);
        values.put("storeId", device.storeId);
        values.put("storeLicenseId", device.storeLicenseId);
        values.put("databaseCode", device.databaseCode);
        values.put("storeCode", storeCode);
        values.put("deviceId", firstNonBlank(device.deviceId, fallbackDeviceId));
        values.put("deviceName", device.deviceName);
        values.put("deviceType", firstNonBlank(device.deviceType, "pos"));
        values.put("stationNumber", device.stationNumber);
        // The station number is written twice, under stationNumber and stationNo, with the same
        // value.
        values.put("stationNo", device.stationNumber);
        values.put("deviceDisplayCode", device.deviceDisplayCode);
        values.put("boxAppEnabled", machineAllowed);
        values.put("deviceStatus", status);
        values.put("registeredAt", device.registeredAt);
        values.put("enterpriseToken", enterpriseToken);
        values.put("boxAppIp", boxAppIp);
        values.put("boxAppPort", boxAppPort);
        // Locale.US keeps upper-casing independent of the device language; active becomes ACTIVE.
        values.put("licenseStatus", status.toUpperCase(Locale.US));
        return values;
    }

    /**
     * Case-insensitive match against eight fixed statuses; null and unlisted values such as
     * pending are not inactive.
     */
    public static boolean isInactive(String status) {
        if (status == null) return false;
        String normalized = status.toLowerCase(Locale.US);
        return "inactive".equals(normalized)
            || "disabled".equals(normalized)
            || "revoked".equals(normalized)
            || "deactivated".equals(normalized)
            || "unbound".equals(normalized)
            || "deleted".equals(normalized)
            || "blocked".equals(normalized)
            || "boxapp_unavailable".equals(normalized);
    }

    /**
     * Whitespace-only input counts as blank; the alternative is returned as is, even when it is
     * itself blank or null.
     */
    public static String firstNonBlank(String value, String alternative) {
        return isBlank(value) ? alternative : value;
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
