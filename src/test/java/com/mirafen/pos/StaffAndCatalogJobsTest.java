package com.mirafen.pos;

import static com.mirafen.pos.host.MainPos.json;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.bridge.MenuCatalogModule;
import com.mirafen.pos.bridge.RuntimeSettingsModule;
import com.mirafen.pos.host.JsUi;
import com.mirafen.pos.host.MainPos;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Staff, permission and catalog jobs as the JS UI runs them on a main POS behind a verified licence (host/MainPos):
 * the HTTP API with a staff session, and the native modules the launcher registers, called with a Promise.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffAndCatalogJobsTest {
    private MainPos pos;

    @After
    public void tearDown() {
        if (pos != null) pos.stop();
    }

    /**
     * P1: PIN login, current staff and logout. P2: a cash-out is challenged for approval, the manager's PIN approves it
     * for that request, and the request then goes through; an intent approval is exchanged for an action's.
     */
    @Test
    public void p1p2_staffSessionsAndManagerApproval() throws Exception {
        pos = MainPos.start(null);
        String sam = pos.login("0420");
        assertEquals("Sam Server", pos.call("GET", "/auth/staff/current", null, sam).get("display_name").getAsString());

        String cashOut = "{\"movement_id\":\"" + UUID.randomUUID() + "\",\"type\":\"CASH_OUT\",\"amount\":\"5.00\","
                + "\"reason\":\"Change run\",\"device_id\":\"" + pos.deviceId + "\"}";
        HttpURLConnection challenged = send("/cash-movements", cashOut, "x-staff-session", sam);
        assertEquals(403, challenged.getResponseCode());
        assertEquals("pos.payment.cash_io", challenged.getHeaderField("X-Required-Permission"));
        JsonObject approval = pos.call("POST", "/auth/staff/manager-approval", json("{'pin':'1234',"
                + "'permission':'pos.payment.cash_io','context_id':'" + challenged.getHeaderField("X-Approval-Context") + "'}"), sam);
        assertEquals("Mia Manager", approval.getAsJsonObject("approver").get("display_name").getAsString());
        HttpURLConnection approved = send("/cash-movements", cashOut, "x-staff-session", sam, "x-action-approval-token",
                "{\"pos.payment.cash_io\":\"" + approval.get("approval_token").getAsString() + "\"}");
        assertEquals(200, approved.getResponseCode());

        String intent = "intent:permission-gate:pos.price.change:line-1";
        JsonObject intentApproval = pos.call("POST", "/auth/staff/manager-approval", json("{'pin':'1234',"
                + "'permission':'pos.price.change','context_id':'" + intent + "'}"), sam);
        JsonObject exchanged = pos.call("POST", "/auth/staff/manager-approval/exchange", json("{'intent_token':'"
                + intentApproval.get("approval_token").getAsString() + "','permission':'pos.price.change',"
                + "'intent_context_id':'" + intent + "','action_context_id':'action:line-1'}"), sam);
        assertEquals(exchanged.toString(), 200, pos.status);
        assertNotNull(exchanged.get("approval_token"));

        pos.call("POST", "/auth/staff/logout", new JsonObject(), sam);
        pos.call("GET", "/auth/staff/current", null, sam);
        assertEquals(401, pos.status);
    }

    /**
     * C1: menus, a menu's catalog, the selection and its refresh. P3 and C2: a native grant from the API
     * (POST /permissions/native), installed through NativePermissions (host/JsUi.allow), lets selectMenu select a menu
     * on the main and JS hears of it; without one it is refused. C3: sold out (enabled in the store's
     * settings), and JS hears posDataUpdated. C4: runtime settings and the payment methods.
     */
    @Test
    public void c1c4_catalogSelectionSoldOutAndSettings() throws Exception {
        pos = MainPos.start(settings -> settings.addProperty("enableSoldOutControl", 1));
        JsUi ui = new JsUi(pos);
        MenuCatalogModule catalog = ui.module("MenuCatalog");

        ReadableMap menus = ui.resolved(catalog::getMenus);
        assertEquals("81", menus.getMap("data").getArray("menus").getMap(0).getString("id"));
        ReadableMap menu = ui.<ReadableMap>resolved(p -> catalog.getCatalog("81", p)).getMap("data");
        assertEquals("Burger", menu.getArray("categories").getMap(0).getArray("products").getMap(0).getString("name1"));
        assertTrue(ui.<ReadableMap>resolved(catalog::refreshSelection).getBoolean("ok"));

        ui.allow("selectMenu", "81");
        assertTrue(ui.<ReadableMap>resolved(p -> catalog.selectMenu("81", p)).getBoolean("ok"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pos.host.js().count("menuSelectionChanged"));
        assertEquals("81", ui.<ReadableMap>resolved(catalog::getSelectedMenu).getMap("data").getString("selectedMenuId"));
        assertFalse(ui.<ReadableMap>resolved(p -> catalog.selectMenu("81", p)).getBoolean("ok"));

        JsonObject soldOut = pos.post("/catalog/sold-out", json("{'entity_type':'PRODUCT','entity_id':21,'sold_out':true}"));
        assertEquals(soldOut.toString(), 200, pos.status);
        assertTrue(soldOut.get("changed").getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pos.host.js().count("posDataUpdated"));
        assertEquals(21, pos.get("/catalog/sold-out").getAsJsonArray("product_ids").get(0).getAsInt());

        RuntimeSettingsModule settings = ui.module("RuntimeSettings");
        JsonObject runtime = JsonParser.parseString(ui.<String>resolved(settings::getRuntimeSettingsJson)).getAsJsonObject();
        assertEquals(3, runtime.getAsJsonArray("paymentMethods").size());
        assertEquals(2, runtime.getAsJsonArray("discountTemplates").size());
        assertEquals(3, pos.get("/payment-methods").getAsJsonArray("payment_methods").size());
    }

    /** A POST to the main's API with the given headers (name, value, ...); the answered connection. */
    static HttpURLConnection send(String path, String body, String... headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9999" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        for (int i = 0; i < headers.length; i += 2) connection.setRequestProperty(headers[i], headers[i + 1]);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(UTF_8));
        }
        connection.getResponseCode();
        return connection;
    }
}
