/*
 * An error means the device is gone only when it is an ApiException whose message contains,
 * ignoring case, device not found or device is inactive.
 */
package com.mirafen.pos.activation;

import com.mirafen.pos.network.ApiException;

import java.util.Locale;

public final class HeartbeatFailures {
    private HeartbeatFailures() {
    }

    public static boolean indicatesDeviceGone(Throwable error) {
        if (!(error instanceof ApiException) || error.getMessage() == null) return false;
        String message = error.getMessage().toLowerCase(Locale.ROOT);
        return message.contains("device not found") || message.contains("device is inactive");
    }
}
