/*
 * Accepts a device's support-log upload on POST /support-logs/upload and streams the raw body to
 * the cloud through SupportLogUploadCoordinator. Only a registered main BoxApp POS accepts
 * uploads. The sender must be a known, active device whose database code, when it has one, matches
 * this installation's. Every reply is a small {code, uploaded} JSON body sent with Connection:
 * close.
 */
package com.mirafen.pos.BoxApp.server.handlers;

import com.mirafen.pos.BoxApp.server.RouteHandler;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.diagnostics.SupportLogUploadClient;
import com.mirafen.pos.diagnostics.SupportLogUploadCoordinator;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities;

import fi.iki.elonen.NanoHTTPD;

public final class SupportLogUploadHandler implements RouteHandler {
    @Override
    public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        if (!"/support-logs/upload".equals(session.getUri()) || session.getMethod() != NanoHTTPD.Method.POST) {
            return json(NanoHTTPD.Response.Status.NOT_FOUND, 404, false);
        }
        try {
            MyApp application = MyApp.getInstance();
            ActivationStateStore activation = new ActivationStateStore(application);
            // Role checks come before any parameter is read, so a device not acting as the main
            // POS answers 403 to every upload.
            if (!application.getIsBoxApp() || !activation.isRegistered()
                    || !"MAIN_BOXAPP_POS".equals(activation.getRole())) {
                return json(NanoHTTPD.Response.Status.FORBIDDEN, 403, false);
            }
            String deviceId = session.getParms().get("deviceId");
            String date = session.getParms().get("logDate");
            String length = session.getHeaders().get("content-length");
            // An explicit length is required, and chunked transfer is refused. The exact byte
            // count is then known before the stream is handed on.
            if (length == null || session.getHeaders().containsKey("transfer-encoding")) {
                return json(NanoHTTPD.Response.Status.BAD_REQUEST, 400, false);
            }
            // A malformed length throws NumberFormatException, an IllegalArgumentException, so it
            // becomes a 400 just like a validation failure.
            long contentLength = Long.parseLong(length);
            SupportLogUploadClient.validate(deviceId, date, contentLength);
            DeviceEntities.RegisteredDeviceEntity device =
                    application.getBoxAppDatabase().syncDataDao().getDevice(deviceId);
            // && binds tighter than ||, so a database-code mismatch counts only when the device
            // has a code. A device whose code is null passes that check.
            if (device == null || !"active".equalsIgnoreCase(device.status)
                    || device.databaseCode != null && !device.databaseCode.equals(activation.getDatabaseCode())) {
                return json(NanoHTTPD.Response.Status.FORBIDDEN, 403, false);
            }
            SupportLogUploadCoordinator.uploadCloud(activation.getEnterpriseToken(), deviceId, date,
                    contentLength, session.getInputStream());
            return json(NanoHTTPD.Response.Status.OK, 200, true);
        } catch (IllegalArgumentException validation) {
            return json(NanoHTTPD.Response.Status.BAD_REQUEST, 400, false);
        } catch (Exception failure) {
            // Any other failure, including the cloud upload, is answered as 503 with no details.
            return json(NanoHTTPD.Response.Status.SERVICE_UNAVAILABLE, 503, false);
        }
    }

    private static NanoHTTPD.Response json(NanoHTTPD.Response.Status status, int code, boolean uploaded) {
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(status, "application/json",
                "{\"code\":" + code + ",\"uploaded\":" + uploaded + "}");
        // Rejections return without reading the upload body. Closing the connection stops any
        // unread bytes from being taken as the next request.
        response.addHeader("Connection", "close");
        return response;
    }
}
