/*
 * Checks a proposed device name for length and for a clash with another device's name in a given
 * list.
 */
package com.mirafen.pos.activation;

import com.mirafen.pos.activation.dto.DeviceDto;

import java.util.List;
import java.util.Locale;

public final class DeviceNameRules {
    public static final String NAME_TAKEN = "DEVICE_NAME_TAKEN";
    public static final int MAX_LENGTH = 32;
    public static final int SECONDARY_MIN_LENGTH = 2;

    private DeviceNameRules() {
    }

    /**
     * Returns an error message, or null when the name is valid. Length is measured after trimming:
     * a secondary device needs 2 to 32 characters and any other device 1 to 32, so a single letter
     * passes only when secondary is false.
     */
    public static String validate(String raw, boolean secondary) {
        String value = raw == null ? "" : raw.trim();
        int minimum = secondary ? SECONDARY_MIN_LENGTH : 1;
        if (value.length() < minimum || value.length() > MAX_LENGTH) {
            return "Device name must be " + minimum + "-" + MAX_LENGTH + " characters";
        }
        return null;
    }

    /**
     * Both names are trimmed and lower-cased with Locale.ROOT. The selected device, entries
     * without a name and devices whose status isInactive are skipped, so a name held only by a
     * revoked device counts as free.
     */
    public static boolean isTakenByOtherDevice(List<DeviceDto> devices, String selectedDeviceId, String rawName) {
        if (devices == null || rawName == null) return false;
        String normalized = rawName.trim().toLowerCase(Locale.ROOT);
        for (DeviceDto device : devices) {
            if (device == null || device.deviceName == null) continue;
            if (selectedDeviceId != null && selectedDeviceId.equals(device.deviceId)) continue;
            if (ActivationDeviceStateMapper.isInactive(device.status)) continue;
            if (device.deviceName.trim().toLowerCase(Locale.ROOT).equals(normalized)) return true;
        }
        return false;
    }
}
