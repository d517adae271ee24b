/*
 * Checks that a device activated in the secondary role can still use the main server at its stored
 * address, and writes the result into ActivationStateStore. It sends two probes through
 * LocalActivationRepository. The first is a store-code check. The second is a device-status check
 * whose reply SecondaryBindingDecision sorts into active, unbound or unavailable. Unavailable
 * results are counted by a SecondaryConnectionHealth kept in static fields between calls, and the
 * method is synchronized so calls never interleave.
 */
package com.mirafen.pos.activation;

import android.os.SystemClock;
import android.util.Log;

import com.mirafen.pos.MyApp;
import com.mirafen.pos.activation.dto.LocalActivationStatusResponse;
import com.mirafen.pos.activation.dto.SecondaryDeviceStatusResponse;
import com.mirafen.pos.activation.repository.LocalActivationRepository;
import com.mirafen.pos.bridge.ActivationStateStore;

import java.util.Objects;

public final class SecondaryActivationValidator {
    private static final String ROLE = "SECONDARY_POS";
    /**
     * Belongs to the device and address stored in healthIdentity and is rebuilt when either
     * changes.
     */
    private static SecondaryConnectionHealth health;
    private static String healthIdentity;

    private SecondaryActivationValidator() {}

    public static synchronized boolean validate() {
        MyApp app = MyApp.getInstance();
        ActivationStateStore stateStore = new ActivationStateStore(app.getApplicationContext());
        // Dropping the tracker here means a later secondary activation starts with a fresh count.
        if (!stateStore.isActivated() || !ROLE.equals(stateStore.getRole())) {
            health = null;
            return false;
        }
        String deviceId = stateStore.getOrCreateDeviceId();
        String boxAppIp = stateStore.getBoxAppIp();
        int boxAppPort = stateStore.getBoxAppPort();
        // The identity is the device id, an @, the address, a colon and the port; a change to any
        // part, such as a new port, resets the failure count.
        String identity = deviceId + "@" + boxAppIp + ":" + boxAppPort;
        String previousStatus = stateStore.buildActivationStateMap().getString("licenseStatus");
        // The tracker is also rebuilt when the stored status is ACTIVE while failures are counted.
        // One created while the stored status is BOXAPP_OFFLINE starts at three failures, so the
        // offline state holds until a success.
        if (health == null || !identity.equals(healthIdentity)
                || ("ACTIVE".equals(previousStatus) && health.failureCount() > 0)) {
            health = new SecondaryConnectionHealth("BOXAPP_OFFLINE".equals(previousStatus));
            healthIdentity = identity;
        }

        // Only a StoreCode mismatch means the main BoxApp belongs to a different store.
        String expectedStore = stateStore.getStoreCode();
        boolean wrongStore = false;
        try {
            if (boxAppIp != null && !boxAppIp.trim().isEmpty()
                    && expectedStore != null && !expectedStore.trim().isEmpty()) {
                LocalActivationStatusResponse serverStatus = new LocalActivationRepository()
                        .checkActivationStatus(boxAppIp, boxAppPort);
                // Wrong store needs a reply from an activated main server with a non-null store
                // code that differs, ignoring case and surrounding spaces. A null code, no reply
                // or an exception never counts as wrong store.
                wrongStore = serverStatus != null && serverStatus.isActivatedMainBoxApp()
                        && serverStatus.storeCode != null
                        && !serverStatus.storeCode.trim().equalsIgnoreCase(
                                expectedStore.trim());
            }
        } catch (Exception e) {
            // A merely unreachable server is deferred to the device-status path.
        }
        // Returns before the device-status probe, so the health count is left as it was.
        if (wrongStore) {
            stateStore.updateLicenseCheck(
                    "BOXAPP_WRONG_STORE", "boxapp_unavailable");
            Log.w("SecondaryActivation",
                    "Main BoxApp at " + boxAppIp
                            + " belongs to another store");
            emit(stateStore);
            return false;
        }

        SecondaryDeviceStatusResponse status = null;
        try {
            // With no stored address, status stays null and the decision below becomes
            // UNAVAILABLE.
            if (boxAppIp != null && !boxAppIp.trim().isEmpty()) {
                status = new LocalActivationRepository()
                        .checkSecondaryDeviceStatus(
                                boxAppIp, boxAppPort, deviceId);
            }
        } catch (Exception e) {
            Log.w("SecondaryActivation", "Binding check through main BoxApp failed", e);
        }
        // Only apply the response if the stored activation binding is still unchanged.
        if (!stateStore.isActivated()
                || !ROLE.equals(stateStore.getRole())
                || !Objects.equals(boxAppIp, stateStore.getBoxAppIp())
                || boxAppPort != stateStore.getBoxAppPort()) {
            // The state may have changed while the probe ran; returning here discards the reply
            // without counting a failure or emitting.
            return false;
        }
        SecondaryBindingDecision decision = SecondaryBindingDecision.from(status);
        // Unbound clears the tracker and the stored activation before emitting, so listeners see
        // the cleared state, and only then is the secondary runtime cleared.
        if (decision == SecondaryBindingDecision.UNBOUND) {
            health = null;
            stateStore.clearActivation();
            emit(stateStore);
            app.clearSecondaryRuntime();
            return false;
        }
        if (decision == SecondaryBindingDecision.UNAVAILABLE) {
            // health is non-null because the earlier block built it. A failure within
            // PROBE_INTERVAL_MS of the last counted one is not counted again, so offline needs
            // three counted failures, each at least 10 seconds after the previous one.
            boolean offline = health.failed(SystemClock.elapsedRealtime());
            stateStore.updateLicenseCheck(
                    offline ? "BOXAPP_OFFLINE" : "BOXAPP_RECONNECTING",
                    offline ? "boxapp_unavailable" : "boxapp_reconnecting");
            Log.w("SecondaryActivation", "BoxApp " + (offline ? "offline" : "reconnecting")
                    + "; consecutive failed probes=" + health.failureCount());
            emit(stateStore);
            return false;
        }
        if (health.failureCount() > 0) Log.i("SecondaryActivation", "BoxApp connection recovered");
        health.succeeded();
        // A reply with a device record replaces the stored snapshot through toValues, passing no
        // enterprise token; without a record, only the license check is set back to ACTIVE.
        if (status.device != null) {
            stateStore.updateDeviceSnapshot(ActivationDeviceStateMapper.toValues(
                    status.device, ROLE, null, boxAppIp, boxAppPort, deviceId));
        } else {
            stateStore.updateLicenseCheck("ACTIVE", "active");
        }
        emit(stateStore);
        return true;
    }

    private static void emit(ActivationStateStore stateStore) {
        // Emitting is skipped while the event module is null; the store has already been written
        // either way.
        if (MyApp.mqttEventModule != null) {
            MyApp.mqttEventModule.emitActivationStateChanged(stateStore.buildActivationStateMap());
        }
    }
}
