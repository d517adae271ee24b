package com.mirafen.pos.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.activation.dto.DeviceDto;
import com.mirafen.pos.bridge.ActivationModule;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.mqtt.BoxAPPMqttManager;
import com.mirafen.pos.sync.persistence.SyncStorageRepository;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import stubs.enterprise.EnterpriseStandIn;

/**
 * A main POS with its store synced and its runtime serving the HTTP API on 127.0.0.1:9999, behind a verified
 * licence: the activation is stored as the app stores it, the store comes from the enterprise stand-in through the
 * app's initial sync, and the app's start runs the main's service. Calls go to the API as the JS UI and secondaries
 * make them, with the staff session of a PIN login. The store's menu: Burger 12.50 (Cheddar +1.00, Swiss +1.25),
 * Cola Large 3.25, Burger Combo 14.00 (burger and cola at 0.00), HST 13%; payment methods 1 Cash, 2 Card (credit
 * card through the MiraFen gateway), 3 Gift Card; the kitchen (logical printer 1) prints one combined ticket.
 */
public final class MainPos {
    public static final String MANAGER_PIN = "1234";

    public final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    public final AndroidHost host = new AndroidHost();
    public final EnterpriseStandIn enterprise;
    public String deviceId;
    /** The staff session header value of the manager's login. */
    public String session;
    /** HTTP status of the last call. */
    public int status;

    private MainPos(EnterpriseStandIn enterprise) {
        this.enterprise = enterprise;
    }

    /** Starts a main whose synced pos settings ("data" of the enterprise's answer) were edited first (or not: null). */
    public static MainPos start(Consumer<JsonObject> settings) throws Exception {
        MainPos pos = synced(settings);
        try {
            pos.host.startApp();
            pos.host.runServices();
            pos.session = pos.login(MANAGER_PIN);
            return pos;
        } catch (Exception | Error e) {
            pos.stop();
            throw e;
        }
    }

    /** The stored main activation with its store synced, the app's runtime not started (no background work). */
    public static MainPos synced(Consumer<JsonObject> settings) throws Exception {
        MainPos pos = new MainPos(standIn());
        try {
            // A fresh install's database is empty; the database singleton outlives Robolectric's application.
            Worker.run(() -> pos.db().clearAllTables());
            if (settings != null) pos.enterprise.change("pos_settings", null, body -> settings.accept(body.getAsJsonObject("data")));
            pos.activate();
            return pos;
        } catch (Exception | Error e) {
            pos.stop();
            throw e;
        }
    }

    /** Stops the runtime and the stand-in, and leaves the database empty for the next test. */
    public void stop() {
        host.shutdown();
        if (app.getIsBoxApp()) app.stopBoxAppRuntime();
        BoxAPPMqttManager.stop();
        enterprise.stop();
        try {
            Worker.run(() -> db().clearAllTables());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The loopback ports are the machine's: waits while another run on this machine holds them. */
    private static EnterpriseStandIn standIn() throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                for (int port : new int[]{9999, 1883}) {
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                        throw new BindException("Port " + port + " is in use");
                    } catch (ConnectException free) {
                        // Nothing listens there.
                    }
                }
                return EnterpriseStandIn.start();
            } catch (BindException busy) {
                if (attempt == 300) throw busy;
                Thread.sleep(1000);
            }
        }
    }

    /** The stored main activation with its device record, then the app's initial sync from the enterprise. */
    private void activate() throws Exception {
        ActivationStateStore state = Activations.storeMain(app);
        DeviceDto device = new DeviceDto();
        device.id = 1L;
        device.storeId = EnterpriseStandIn.STORE_ID;
        device.code = EnterpriseStandIn.STORE_CODE;
        device.databaseCode = EnterpriseStandIn.DATABASE_CODE;
        device.deviceId = deviceId = state.getOrCreateDeviceId();
        device.deviceName = "Front";
        device.deviceType = "pos";
        device.stationNumber = "01";
        device.boxAppEnabled = 1;
        device.status = "active";
        device.isActive = 1;
        Worker.run(() -> new SyncStorageRepository(app).saveRegisteredDevice(device));
        RecordingPromise sync = new RecordingPromise();
        new ActivationModule(new JsHost(app).context).startInitialSync(sync);
        if (sync.await(120).rejected()) throw new AssertionError("Initial sync failed: " + sync.message);
    }

    public String login(String pin) throws Exception {
        JsonObject answer = call("POST", "/auth/staff/login", json("{'pin':'" + pin + "'}"), null);
        assertEquals(answer.toString(), 200, status);
        return answer.get("session_token").getAsString();
    }

    public JsonObject get(String path) throws Exception {
        return call("GET", path, null, session);
    }

    public JsonObject post(String path, JsonObject body) throws Exception {
        return call("POST", path, body, session);
    }

    public JsonObject put(String path, JsonObject body) throws Exception {
        return call("PUT", path, body, session);
    }

    /**
     * One call to the main's API on loopback; the answer's JSON (any status). When the API asks for a manager's
     * approval (403 naming the permission and the request's context), the manager's PIN approves it through
     * /auth/staff/manager-approval and the same request goes again with the approval, as the UI does.
     */
    public JsonObject call(String method, String path, JsonObject body, String staffSession) throws Exception {
        JsonObject approvals = new JsonObject();
        while (true) {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9999" + path).openConnection();
            connection.setRequestMethod(method);
            if (staffSession != null) connection.setRequestProperty("x-staff-session", staffSession);
            if (approvals.size() > 0) connection.setRequestProperty("x-action-approval-token", approvals.toString());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            status = connection.getResponseCode();
            byte[] bytes = (status < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes();
            JsonObject answer = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            String permission = connection.getHeaderField("X-Required-Permission");
            if (status != 403 || permission == null || approvals.has(permission)) return answer;
            JsonObject approval = call("POST", "/auth/staff/manager-approval", json("{'pin':'" + MANAGER_PIN
                    + "','permission':'" + permission + "','context_id':'"
                    + connection.getHeaderField("X-Approval-Context") + "'}"), staffSession);
            if (status != 200) return approval;
            approvals.addProperty(permission, approval.get("approval_token").getAsString());
        }
    }

    public BoxAppDatabase db() {
        return BoxAppDatabase.getInstance(app);
    }

    // ---- Orders, as the UI sends them ----

    /** A POST /orders body for this device, dine-in, with a fresh request id. */
    public JsonObject newOrder(JsonObject... items) {
        JsonObject order = json("{'request_id':'" + UUID.randomUUID() + "','device_id':'" + deviceId
                + "','service_type':'DINE_IN'}");
        JsonArray lines = new JsonArray();
        for (JsonObject item : items) lines.add(item);
        order.add("first_items", lines);
        return order;
    }

    /** Creates the order (201 expected); its snapshot. */
    public JsonObject create(JsonObject... items) throws Exception {
        return answered(201, post("/orders", newOrder(items)));
    }

    /** A request on the order at its current revision, from this device, with a fresh request id. */
    public JsonObject body(JsonObject order, String fields) {
        JsonObject body = json("{" + fields + "}");
        body.addProperty("request_id", UUID.randomUUID().toString());
        body.addProperty("expected_revision", revision(order));
        body.addProperty("device_id", deviceId);
        return body;
    }

    /** POSTs the order action (200 expected); the order it answers. */
    public JsonObject act(JsonObject order, String action, String fields) throws Exception {
        return answered(200, post("/orders/" + id(order) + action, body(order, fields)));
    }

    public JsonObject pay(JsonObject order, String methodId, String tendered, String more) throws Exception {
        return act(order, "/payment/complete", payment(methodId, tendered) + more);
    }

    public JsonObject answered(int expectedStatus, JsonObject answer) {
        assertEquals(answer.toString(), expectedStatus, status);
        return answer.getAsJsonObject("order");
    }

    /** The work types queued for the print queue and the kitchen, in any state, for an order or by one request. */
    public List<String> workTypes(String orderOrRequestId) throws Exception {
        return Worker.call(() -> {
            List<String> types = new ArrayList<>();
            try (Cursor rows = db().getOpenHelper().getReadableDatabase().query(
                    "SELECT workType FROM pos_order_work_intent WHERE orderId = ? OR sourceRequestId = ?",
                    new Object[]{orderOrRequestId, orderOrRequestId})) {
                while (rows.moveToNext()) types.add(rows.getString(0));
            }
            return types;
        });
    }

    public static String payment(String methodId, String tendered) {
        return "'payments':[{'payment_method_id':'" + methodId + "','tendered_amount':" + tendered + "}]";
    }

    public static JsonObject burger(String line, String price, String modifiers) {
        return json("{'client_line_id':'" + line + "','product_id':'21','variant_id':'40','menu_product_link_id':'84',"
                + "'quantity':1,'unit_price':" + price + ",'modifier_snapshot':" + modifiers + "}");
    }

    public static JsonObject burger(String line) {
        return burger(line, "12.50", "[]");
    }

    public static JsonObject cola(String line) {
        return json("{'client_line_id':'" + line + "','product_id':'22','variant_id':'42','menu_product_link_id':'86',"
                + "'quantity':1,'unit_price':3.25}");
    }

    public static JsonObject combo(String line) {
        return json("{'client_line_id':'" + line + "','product_id':'23','variant_id':'43','menu_product_link_id':'85',"
                + "'quantity':1,'unit_price':14.00}");
    }

    /** A combo's included item (group 61 burger choice 71, group 62 cola choice 72), on the combo's menu link. */
    public static JsonObject comboChild(String parent, String line, String product, String group, String choice) {
        return json("{'client_line_id':'" + line + "','product_id':'" + product + "','menu_product_link_id':'-82',"
                + "'quantity':1,'unit_price':0,'combo_parent_client_line_id':'" + parent + "','combo_group_id':'"
                + group + "','combo_choice_id':'" + choice + "','combo_selection_seq':1}");
    }

    public static String id(JsonObject order) {
        return order.get("order_id").getAsString();
    }

    public static long revision(JsonObject order) {
        return order.get("revision").getAsLong();
    }

    public static JsonObject item(JsonObject order, String clientLineId) {
        for (JsonElement item : order.getAsJsonArray("items")) {
            if (clientLineId.equals(item.getAsJsonObject().get("client_line_id").getAsString())) return item.getAsJsonObject();
        }
        throw new AssertionError("No line " + clientLineId + " in " + order);
    }

    public static void amount(String expected, JsonObject object, String key) {
        assertNotNull(key + " in " + object, object.get(key));
        assertEquals(key + " in " + object, 0, new BigDecimal(expected).compareTo(object.get(key).getAsBigDecimal()));
    }

    /** JSON written with single quotes, for short request bodies. */
    public static JsonObject json(String text) {
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Check condition, int seconds) throws Exception {
        long until = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > until) throw new AssertionError("Timed out waiting for " + what);
            Thread.sleep(200);
        }
    }
}
