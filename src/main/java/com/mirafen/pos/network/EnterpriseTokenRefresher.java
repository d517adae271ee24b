/*
 * Gets a new enterprise token by logging the terminal in again, only for an activated terminal
 * with the main role. Because refresh is synchronized, one caller logs in at a time. Callers that
 * waited find the stored token already differs from the rejected one and return it without a
 * second login. A failed login starts a one-minute pause during which refresh returns null. A
 * reply saying the device is unregistered clears the activation on the main thread.
 */
package com.mirafen.pos.network;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.react.bridge.WritableMap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.mirafen.pos.BoxApp.helpers.DeviceSnapshotCache;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.activation.dto.LoginBoxAppRequest;
import com.mirafen.pos.activation.dto.LoginBoxAppResponse;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.diagnostics.DiagnosticLog;

import java.io.StringReader;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Response;

/** Single-flight enterprise re-login for the terminal token. */
public final class EnterpriseTokenRefresher {
    private static final String TAG = "EnterpriseTokenRefresh";
    private static final String ROLE_MAIN = "MAIN_BOXAPP_POS";
    private static final long FAILURE_BACKOFF_MS = 60_000L;
    /**
     * Starting one backoff window in the past means the first attempt is never held back. For
     * example, a failure at 100000 ms blocks calls until 160000 ms.
     */
    private static long lastFailureAt = -FAILURE_BACKOFF_MS;

    private EnterpriseTokenRefresher() {}

    public static boolean isUnauthorized(int httpStatus, String probedBody) {
        if (httpStatus == 401) return true;
        if (httpStatus != 200 || probedBody == null) return false;
        try (JsonReader reader = new JsonReader(new StringReader(probedBody))) {
            reader.beginObject();
            while (reader.hasNext()) {
                if (!"code".equals(reader.nextName())) { reader.skipValue(); continue; }
                // Only a numeric code equal to 401 counts. A string or fractional code, or
                // malformed JSON, gives false.
                return reader.peek() == JsonToken.NUMBER && reader.nextInt() == 401;
            }
        } catch (Exception ignored) {
            return false;
        }
        return false;
    }

    public static boolean isRegistrationRejected(Integer code, String message) {
        // Both the code and the exact, case-sensitive message must match.
        return Integer.valueOf(500).equals(code) && "This device has not been registered".equals(message);
    }

    public static synchronized String refresh(String rejectedToken) {
        ActivationStateStore state = new ActivationStateStore(MyApp.getInstance().getApplicationContext());
        String current = state.getEnterpriseToken();
        // A different stored token means another caller has already renewed it. A null stored
        // token still goes on to log in.
        if (current != null && !current.equals(rejectedToken)) return current;
        if (!state.isActivated() || !ROLE_MAIN.equals(state.getRole())) return null;
        if (SystemClock.elapsedRealtime() - lastFailureAt < FAILURE_BACKOFF_MS) return null;
        String storeCode = state.getStoreCode();
        String deviceId = state.getOrCreateDeviceId();
        if (storeCode == null || storeCode.trim().isEmpty()) return null;
        try {
            Response<LoginBoxAppResponse> response = EnterpriseApiClient.activation()
                    .loginBoxApp(new LoginBoxAppRequest(deviceId, storeCode.trim().toLowerCase(Locale.US)))
                    .execute();
            LoginBoxAppResponse body = response.body();
            if (!response.isSuccessful() || body == null || !body.isSuccessful()
                    || body.token == null || body.token.trim().isEmpty()) {
                // Every failed attempt restarts the backoff, including one with a non-200 code or
                // a blank token.
                lastFailureAt = SystemClock.elapsedRealtime();
                Log.w(TAG, "Enterprise re-login failed: HTTP " + response.code()
                        + (body == null ? "" : " code " + body.code));
                if (body != null && isRegistrationRejected(body.code, body.msg)) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        ActivationStateStore mainState = new ActivationStateStore(
                                MyApp.getInstance().getApplicationContext());
                        // The state is read again on the main thread and cleared only if the
                        // token, store code and device id are still the ones this login used, so a
                        // newer activation is not wiped.
                        if (mainState.isActivated()
                                && ROLE_MAIN.equals(mainState.getRole())
                                && Objects.equals(rejectedToken, mainState.getEnterpriseToken())
                                && Objects.equals(storeCode, mainState.getStoreCode())
                                && Objects.equals(deviceId, mainState.getOrCreateDeviceId())) {
                            DeviceSnapshotCache.clear();
                            WritableMap payload = mainState.clearActivation();
                            MyApp.getInstance().setEnterpriseToken(null);
                            MyApp.getInstance().stopBoxAppRuntime();
                            MyApp.getInstance().clearSecondaryRuntime();
                            if (MyApp.mqttEventModule != null) MyApp.mqttEventModule.emitActivationStateChanged(payload);
                            DiagnosticLog.event("ENTERPRISE_DEVICE_REVOKED", "AUTH", TAG, null);
                        }
                    });
                }
                return null;
            }
            // The token is saved before it is set on the app instance and returned for the retry.
            state.updateEnterpriseToken(body.token);
            MyApp.getInstance().setEnterpriseToken(body.token);
            DiagnosticLog.event("ENTERPRISE_TOKEN_RENEWED", "AUTH", TAG, null);
            return body.token;
        } catch (Exception e) {
            // Thrown errors also start the backoff and return null, so the interceptor hands back
            // the original response.
            lastFailureAt = SystemClock.elapsedRealtime();
            Log.w(TAG, "Enterprise re-login failed: " + e.getMessage());
            return null;
        }
    }
}
