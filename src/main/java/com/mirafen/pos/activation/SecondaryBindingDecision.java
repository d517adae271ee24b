/*
 * Sorts the main server's reply about this secondary device into active, unbound or unavailable.
 */
package com.mirafen.pos.activation;

import com.mirafen.pos.activation.dto.SecondaryDeviceStatusResponse;

import java.util.Locale;

public enum SecondaryBindingDecision {
    ACTIVE,
    UNBOUND,
    UNAVAILABLE;

    public static SecondaryBindingDecision from(SecondaryDeviceStatusResponse status) {
        if (status == null) return UNAVAILABLE;
        String serverStatus = status.deviceStatus == null
                ? "" : status.deviceStatus.trim().toLowerCase(Locale.US);
        // Checked before isInactive, because that list also contains boxapp_unavailable and would
        // otherwise unbind the device.
        if ("boxapp_unavailable".equals(serverStatus)) return UNAVAILABLE;
        if (Boolean.FALSE.equals(status.allowed)
                || ActivationDeviceStateMapper.isInactive(serverStatus)) return UNBOUND;
        // Allowed null with an ordinary status stays UNAVAILABLE.
        return Boolean.TRUE.equals(status.allowed) ? ACTIVE : UNAVAILABLE;
    }
}
