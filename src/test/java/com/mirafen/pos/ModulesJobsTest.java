package com.mirafen.pos;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Presentation;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.view.Display;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.mirafen.pos.bridge.AppConfigModule;
import com.mirafen.pos.bridge.AuditLogExportModule;
import com.mirafen.pos.bridge.CustomerDisplayModule;
import com.mirafen.pos.host.JsUi;
import com.mirafen.pos.host.MainPos;
import com.mirafen.pos.mqtt.BoxAPPMqttManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.InputStream;

/**
 * The native modules the launcher registers on a main POS behind a verified licence (host/MainPos), each method called
 * as JS calls it, with a Promise.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesJobsTest {
    private MainPos pos;
    private JsUi ui;

    @Before
    public void setUp() throws Exception {
        pos = MainPos.start(null);
        ui = new JsUi(pos);
    }

    @After
    public void tearDown() throws Exception {
        if (pos != null) pos.stop();
    }

    /**
     * D5 and R6's pending cash movement: base URL, isBoxApp, activation state, device info, the pending cash movement
     * and order draft, the company logo URL of the synced store profile, background activity; setActivated is
     * refused; clearActivation stops the main and forgets the activation.
     */
    @Test
    public void d5_appConfig() throws Exception {
        AppConfigModule config = ui.module("AppConfig");
        assertEquals("http://localhost:9999/", ui.resolved(config::getBaseUrl));
        assertEquals(true, ui.resolved(config::isBoxApp));
        assertEquals("MAIN_BOXAPP_POS", ((ReadableMap) ui.resolved(config::getActivationState)).getString("role"));
        assertEquals(pos.deviceId, ((ReadableMap) ui.resolved(config::getDeviceInfo)).getString("deviceId"));

        String movementId = (String) ui.resolved(config::newCashMovementId);
        ui.resolved(promise -> config.savePendingCashMovement("{\"movement_id\":\"" + movementId + "\"}", promise));
        assertTrue(((String) ui.resolved(config::getPendingCashMovement)).contains(movementId));
        ui.resolved(config::clearPendingCashMovement);
        assertNull(ui.resolved(config::getPendingCashMovement));
        ui.resolved(promise -> config.saveOrderDraftState("{\"lines\":1}", promise));
        assertEquals("{\"lines\":1}", ui.resolved(config::getOrderDraftState));
        ui.resolved(config::clearOrderDraftState);
        assertNull(ui.resolved(config::getOrderDraftState));

        pos.enterprise.change("store_profile", null, body -> body.getAsJsonObject("data")
                .getAsJsonObject("receiptHeader").addProperty("logoUrl", "https://saas.example/logo.png"));
        BoxAPPMqttManager.syncNow(30_000);
        assertEquals("https://saas.example/logo.png", ui.resolved(config::getCompanyLogoUrl));
        ReadableMap activity = (ReadableMap) ui.resolved(config::getBackgroundActivity);
        assertTrue(activity.getBoolean("available"));
        assertTrue(activity.getBoolean("host"));

        assertEquals("APP_CONFIG_LOCAL_ACTIVATION_DISABLED", ui.call(p -> config.setActivated(new JavaOnlyMap(), p)).code);
        assertFalse(((ReadableMap) ui.resolved(config::clearActivation)).getBoolean("activated"));
        assertEquals(false, ui.resolved(config::isBoxApp));
    }

    /**
     * D3's AuditLogExport: failures and a pricing mismatch recorded, then read and shared (a zip) with native grants,
     * and a text file shared through the FileProvider. D6: the customer display shows on a second display.
     */
    @Test
    public void d3d6_auditLogExportAndCustomerDisplay() throws Exception {
        AuditLogExportModule export = ui.module("AuditLogExport");
        assertTrue(export.recordJavascriptFailure("TypeError", "at render (App.js:12)", false));
        assertTrue(export.recordApiFailure("POST", "/orders", 500, 5001));
        export.recordPricingMismatch("order-17", 12.5, 13.0, "final_total");
        ui.allow("readDeviceDiagnostics");
        String log = (String) ui.resolved(export::readDeviceDiagnostics);
        assertTrue(log.contains("App.js:12"));
        assertTrue(log.contains("order-17"));
        ui.allow("shareDeviceDiagnostics");
        assertTrue(((String) ui.resolved(export::shareDeviceDiagnostics)).endsWith(".zip"));
        ui.allow("shareTextFile", "audit.txt", "Audit lines");
        assertEquals("audit.txt", ui.resolved(promise -> export.shareTextFile("audit.txt", "Audit lines", promise)));
        Intent shared = shadowOf(pos.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // Left open: closing it in Robolectric needs java.io opened to it, which the JVM's start doesn't do here.
        InputStream in = pos.app.getContentResolver().openInputStream(uri);
        assertEquals("Audit lines", new String(in.readAllBytes(), UTF_8));

        DisplayManager displays = pos.app.getSystemService(DisplayManager.class);
        int second = ShadowDisplayManager.addDisplay("w1280dp-h800dp", 2 /* Display.TYPE_EXTERNAL */);
        shadowOf(displays.getDisplay(second)).setFlags(Display.FLAG_PRESENTATION);
        CustomerDisplayModule display = ui.module("CustomerDisplay");
        JSONObject status = new JSONObject((String) ui.resolved(promise ->
                display.configureCustomerDisplay("{\"theme\":\"dark\"}", "[]", true, promise)));
        assertTrue(status.toString(), status.getBoolean("active"));
        assertEquals(second, ((Presentation) ShadowDialog.getLatestDialog()).getDisplay().getDisplayId());
    }
}
