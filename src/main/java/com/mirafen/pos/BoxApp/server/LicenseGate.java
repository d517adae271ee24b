package com.mirafen.pos.BoxApp.server;

import com.mirafen.pos.MyApp;
import com.mirafen.pos.activation.LicenseState;
import com.mirafen.pos.bridge.ActivationStateStore;

import fi.iki.elonen.NanoHTTPD;

/**
 * Blocks order-writing requests while the license is read-only.
 */
public final class LicenseGate {

    public static final String READ_ONLY = "LICENSE_READ_ONLY";

    /** Order-taking mutations that would create or modify transaction data. */
    private static final String[] BLOCKED_SUFFIXES = {
            "/draft", "/items/adjust", "/discount", "/payment/complete", "/kitchen/send",
            "/kitchen/manual-k", "/service-charge", "/service-type", "/tax-exemption",
            "/split-order", "/items/split", "/recall"
    };

    private LicenseGate() {}

    public static boolean isWriteBlockedPath(NanoHTTPD.Method method, String uri) {
        if (!NanoHTTPD.Method.POST.equals(method) && !NanoHTTPD.Method.PUT.equals(method)
                || uri == null || !uri.startsWith("/orders")) {
            return false;
        }
        if ("/orders".equals(uri)) return true;
        for (String suffix : BLOCKED_SUFFIXES) {
            if (uri.endsWith(suffix)) return true;
        }
        return false;
    }

    /** Returns a blocking response for a blocked write, or null to let the request proceed. */
    public static NanoHTTPD.Response check(NanoHTTPD.IHTTPSession session) {
        if (!isWriteBlockedPath(session.getMethod(), session.getUri())) return null;
        LicenseState state = new ActivationStateStore(MyApp.getInstance().getApplicationContext())
                .currentLicenseState();
        if (!state.readOnly) return null;
        // Report the actual license status.
        String reason = "license " + state.status.name() + "; this POS is read-only";
        return NanoHTTPD.newFixedLengthResponse(
                NanoHTTPD.Response.Status.FORBIDDEN,
                "application/json",
                "{\"code\":4031,\"message\":\"" + READ_ONLY + ": " + reason + "\"}");
    }
}
