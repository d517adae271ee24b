/*
 * Runs the app's enterprise jobs end to end under Robolectric, against a local enterprise server
 * started by EnterpriseStandIn: activation, initial sync, MQTT data changes, order and
 * cash-movement uploads, reports, and support-log upload. Most tests begin with activatedMain,
 * which stores the activation and the registered-device record, then run initialSync through
 * ActivationModule and startMain through AndroidHost. They then call the main's local HTTP API as
 * the JS UI does and poll with waitFor until the server's recorded calls or Room show the result.
 * setUp and tearDown share the server, app and JS context; tearDown stops everything a test
 * started, leaving the next test a fresh server.
 */
package com.mirafen.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.activation.dto.DeviceDto;
import com.mirafen.pos.bridge.ActivationModule;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.bridge.MqttEventModule;
import com.mirafen.pos.cash.CashMovementEntity;
import com.mirafen.pos.host.Activations;
import com.mirafen.pos.host.AndroidHost;
import com.mirafen.pos.host.JsHost;
import com.mirafen.pos.host.RecordingPromise;
import com.mirafen.pos.host.Worker;
import com.mirafen.pos.mqtt.BoxAPPMqttManager;
import com.mirafen.pos.network.EnterpriseApiClient;
import com.mirafen.pos.order.sync.EnterpriseOrderSyncResponse;
import com.mirafen.pos.sync.persistence.SyncStorageRepository;
import com.mirafen.pos.sync.persistence.dao.SyncDataDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import retrofit2.Response;
import stubs.enterprise.EnterpriseStandIn;

/**
 * The jobs that talk to the enterprise, run against its stand-in (stubs/enterprise) under the names the app uses.
 * Each starts behind the licence check: an activation with a verified, unexpired licence, stored as the app stores it
 * (the licence server itself only refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseJobsTest {
    /**
     * JUnit creates a new test instance per test, so each test gets its own host, which tearDown
     * shuts down.
     */
    private final AndroidHost host = new AndroidHost();
    private EnterpriseStandIn standIn;
    private MyApp app;
    private JsHost js;

    @Before
    public void setUp() throws Exception {
        // A new server starts before each test and stops in tearDown, so a1's empty licenceCalls
        // check only sees calls made during that test.
        standIn = EnterpriseStandIn.start();
        app = (MyApp) RuntimeEnvironment.getApplication();
        // js supplies the React context that ActivationModule and MqttEventModule need, and counts
        // the events sent to JS, which the tests read with js.count.
        js = new JsHost(app);
        // The JS side's event module, as the app's React package hands it to MyApp when JS loads.
        MyApp.mqttEventModule = new MqttEventModule(js.context);
    }

    @After
    public void tearDown() {
        // The host shuts down first; stopBoxAppRuntime runs only when the app reports the runtime
        // as running, which happens after startMain.
        host.shutdown();
        if (app.getIsBoxApp()) app.stopBoxAppRuntime();
        BoxAPPMqttManager.stop();
        // The static module is cleared so the next test's setUp installs one bound to its own JS
        // context.
        MyApp.mqttEventModule = null;
        standIn.stop();
    }

    /** A1: a bad store code is refused before any call; the licence server refuses registration; nothing is stored. */
    @Test
    public void a1_mainActivationIsRefusedAndNothingIsStored() throws Exception {
        // The device count is taken first and compared at the end, so the check holds whatever
        // rows already exist.
        int devicesBefore = db(() -> db().syncDataDao().getDevices().size());
        ActivationModule activation = new ActivationModule(js.context);
        RecordingPromise badCode = new RecordingPromise();
        // "ab-1" fails the local store-code check, and the empty licenceCalls list shows no
        // network call was made.
        activation.activateMainDevice("ab-1", "Front", badCode);
        assertEquals("ACTIVATION_INVALID_STORE_CODE", badCode.await(5).code);
        assertTrue(standIn.licenceCalls().isEmpty());

        RecordingPromise promise = new RecordingPromise();
        // The padded code passes the local check and reaches the server, which refuses: exactly
        // one licence call, to auth/register/device, and the server's REFUSAL text appears in the
        // rejection message.
        activation.activateMainDevice(" AB12 ", "Front", promise);
        promise.await(30);
        assertEquals("ACTIVATION_REGISTER_ERROR", promise.code);
        assertTrue(promise.message, promise.message.contains(EnterpriseStandIn.REFUSAL));
        assertEquals(Collections.singletonList("auth/register/device"), standIn.licenceCalls());
        // A new ActivationStateStore reads what is persisted, so null role and token show the
        // failed activation stored nothing.
        ActivationStateStore state = new ActivationStateStore(app);
        assertFalse(state.isRegistered());
        assertNull(state.getRole());
        assertNull(state.getEnterpriseToken());
        assertEquals(devicesBefore, (int) db(() -> db().syncDataDao().getDevices().size()));
    }

    /** A5: the initial sync stores the ten data modules; the devices task meets the licence server's refusal. */
    @Test
    public void a5_initialSyncStoresTheModules() throws Exception {
        activatedMain();
        ReadableMap snapshot = initialSync();
        assertEquals("FAILED", snapshot.getString("status"));
        // Eleven tasks ran and ten succeeded. The devices task meets the server's refusal, so the
        // run as a whole reports FAILED even though every data module was stored.
        assertEquals(11, snapshot.getInt("totalTasks"));
        assertEquals(10, snapshot.getInt("completedTasks"));
        ReadableArray tasks = snapshot.getArray("tasks");
        for (int i = 0; i < tasks.size(); i++) {
            ReadableMap task = tasks.getMap(i);
            boolean devices = "devices".equals(task.getString("taskKey"));
            // The taskKey is the assertion message, so a failure names the task that has the wrong
            // status.
            assertEquals(task.getString("taskKey"), devices ? "FAILED" : "SUCCEEDED", task.getString("status"));
            if (devices) assertTrue(task.getString("errorMessage").contains(EnterpriseStandIn.REFUSAL));
        }
        Worker.run(() -> {
            SyncDataDao dao = db().syncDataDao();
            // The expected counts are those of the data the server returns.
            assertEquals(3, dao.getProducts().size());
            assertEquals(4, dao.getProductVariants().size());
            assertTrue(dao.getProduct(23).combosJson.contains("\"comboId\":62"));
            assertEquals(2, dao.getCategories().size());
            assertEquals(2, dao.getModifierItems().size());
            assertEquals(3, dao.getMenuCategoryProducts().size());
            assertEquals(2, dao.getTables().size());
            assertEquals(2, dao.getUsers().size());
            assertFalse(dao.getUserPermissions(1001).isEmpty());
            assertEquals(3, dao.getActivePaymentMethods().size());
            // compareTo ignores scale, so a stored rate of 13.00 equals 13.
            assertEquals(0, new BigDecimal("13").compareTo(dao.getTaxItems("STD").get(0).rate));
            assertEquals("Test Store", dao.getStoreProfile().profile().name1);
            assertEquals(9, dao.getDataVersions().size());
        });

        RecordingPromise status = new RecordingPromise();
        new ActivationModule(js.context).getInitialSyncStatus(status);
        // The status call returns the run that startInitialSync finished, matched by runId.
        assertEquals(snapshot.getString("runId"), ((ReadableMap) status.await(30).value).getString("runId"));
        // Progress events reach JS through posted main-looper work, which waitFor runs while it
        // polls.
        waitFor("initialSyncProgress sent to JS", () -> js.count("initialSyncProgress") > 0, 10);
    }

    /** A7: a product change on the enterprise reaches Room over MQTT, then JS hears posDataUpdated. */
    @Test
    public void a7_productChangeReachesRoomOverMqtt() throws Exception {
        activatedMain();
        initialSync();
        startMain();
        waitFor("enterprise MQTT connected", BoxAPPMqttManager::isEnterpriseConnected, 30);
        // Lets the connect-time work (licence check, version reconcile) finish first.
        assertNotNull(BoxAPPMqttManager.syncNow(30_000));
        // An always-true condition makes waitFor idle the main looper once, delivering
        // already-posted events before the baseline count.
        waitFor("idle", () -> true, 1);
        // Only posDataUpdated events after this baseline count as coming from the change below.
        int updatesBefore = js.count("posDataUpdated");

        // Changes product 21's name1 and the priceA of its first variant; the wait below needs
        // both the JS event and the new name in Room.
        standIn.change("product", "21", body -> {
            body.getAsJsonArray("products").get(0).getAsJsonObject().addProperty("name1", "Cheeseburger");
            body.getAsJsonArray("variants").get(0).getAsJsonObject().addProperty("priceA", new BigDecimal("13.25"));
        });
        waitFor("product change in Room and posDataUpdated", () -> js.count("posDataUpdated") > updatesBefore
                && "Cheeseburger".equals(db(() -> db().syncDataDao().getProduct(21).name1)), 30);
        // Variant 40 is the one whose price changed; compareTo ignores scale, so 13.25 matches
        // however it is stored.
        assertEquals(0, new BigDecimal("13.25").compareTo(db(() -> db().syncDataDao().getProductVariants().stream()
                .filter(variant -> variant.id == 40).findFirst().get().priceA)));
        assertTrue(js.count("enterpriseMqttMessage") > 0);
    }

    /** O9: an order taken at the main goes up from its outbox; the enterprise keeps it (CREATED) and it is SYNCED. */
    @Test
    public void o9_orderUploads() throws Exception {
        activatedMain();
        initialSync();
        startMain();
        // A single line for product 21, variant 40 at 12.50; request_id and client_line_id are
        // random, so every run sends a new request and line.
        JsonObject item = new JsonObject();
        item.addProperty("product_id", "21");
        item.addProperty("variant_id", "40");
        item.addProperty("menu_product_link_id", "84");
        item.addProperty("client_line_id", UUID.randomUUID().toString());
        item.addProperty("quantity", 1);
        item.addProperty("unit_price", new BigDecimal("12.50"));
        JsonObject create = new JsonObject();
        create.addProperty("request_id", UUID.randomUUID().toString());
        // The device id is the same one activatedMain stored in the device record.
        create.addProperty("device_id", new ActivationStateStore(app).getOrCreateDeviceId());
        create.addProperty("service_type", "DINE_IN");
        create.addProperty("created_by_staff_id", "1001");
        create.addProperty("created_by_staff_name", "Mia Manager");
        create.add("first_item", item);
        // Creation needs a staff session from the PIN login; the whole answer is the assertion
        // message, so a refusal shows its body.
        JsonObject answer = local("/orders", create, staffLogin("1234"));
        assertEquals(answer.toString(), 201, answer.get("code").getAsInt());
        String orderId = answer.getAsJsonObject("order").get("order_id").getAsString();

        // Both the server holding the order and the local outbox row reaching SYNCED are required,
        // polled for up to 60 seconds.
        waitFor("order uploaded and SYNCED", () -> standIn.orders().containsKey(orderId)
                && "SYNCED".equals(db(() -> db().orderDao().getOutbox(orderId).state)), 60);
        JsonObject uploaded = standIn.orders().get(orderId);
        // The uploaded order keeps the local order_no, carries the activation's store code, and
        // sends product_id as a number.
        assertEquals(answer.getAsJsonObject("order").get("order_no").getAsString(), uploaded.get("order_no").getAsString());
        assertEquals(EnterpriseStandIn.STORE_CODE, uploaded.get("store_code").getAsString());
        assertEquals(21L, uploaded.getAsJsonArray("order_items").get(0).getAsJsonObject().get("product_id").getAsLong());
    }

    /** R6: a cash-in recorded at the main uploads to the enterprise. */
    @Test
    public void r6_cashInUploads() throws Exception {
        activatedMain();
        initialSync();
        startMain();
        String session = staffLogin("1234");
        String movementId = UUID.randomUUID().toString();
        JsonObject cashIn = new JsonObject();
        cashIn.addProperty("movement_id", movementId);
        cashIn.addProperty("type", "CASH_IN");
        cashIn.addProperty("amount", "25.00");
        cashIn.addProperty("reason", "Opening float");
        cashIn.addProperty("device_id", new ActivationStateStore(app).getOrCreateDeviceId());
        // A cash movement answers 200, where an order create answers 201.
        JsonObject recorded = local("/cash-movements", cashIn, session);
        assertEquals(recorded.toString(), 200, recorded.get("code").getAsInt());

        // Done means both the server holding the movement and the local row marked UPLOADED.
        waitFor("cash-in uploaded", () -> standIn.cashMovements().containsKey(movementId)
                && "UPLOADED".equals(db(() -> db().cashMovementDao().get(movementId).syncStatus)), 60);
        JsonObject uploaded = standIn.cashMovements().get(movementId);
        assertEquals(EnterpriseStandIn.STORE_CODE, uploaded.get("store_code").getAsString());
        assertEquals("CASH_IN", uploaded.get("type").getAsString());
        assertEquals(0, new BigDecimal("25.00").compareTo(uploaded.get("amount").getAsBigDecimal()));
        // The request carries no staff id, so the 1001 here comes from the session of the PIN 1234
        // login.
        assertEquals(1001L, uploaded.get("staff_id").getAsLong());
        CashMovementEntity row = db(() -> db().cashMovementDao().get(movementId));
        // The row also records when it was uploaded.
        assertNotNull(row.uploadedAt);
    }

    /** D1: the day-end report comes from the enterprise, computed from the orders uploaded to it. */
    @Test
    public void d1_dayEndReportOnline() throws Exception {
        // Two orders of 14.13 each give gross sales of 28.26, and their taxes of 1.63 each give
        // 3.26; both are cash, hence a count of 2.
        JsonObject query = todayWithTwoUploadedOrders();
        JsonObject answer = local("/reports/day-end", query, staffLogin("1234"));

        assertEquals(answer.toString(), 200, answer.get("code").getAsInt());
        // offline false means the report came from the enterprise, not from local data.
        assertFalse(answer.get("offline").getAsBoolean());
        JsonObject report = answer.getAsJsonObject("data");
        assertEquals(EnterpriseStandIn.STORE_CODE, report.getAsJsonObject("header").get("store_code").getAsString());
        JsonObject sales = report.getAsJsonObject("sales_summary");
        assertEquals(0, new BigDecimal("28.26").compareTo(sales.get("gross_sales").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("3.26").compareTo(sales.get("net_taxes").getAsBigDecimal()));
        JsonObject cash = report.getAsJsonArray("operating_income").get(0).getAsJsonObject();
        assertEquals("Cash", cash.get("payment_method").getAsString());
        assertEquals(2, cash.get("count").getAsInt());
    }

    /** D2: the POS transactions report lists the uploaded orders with totals (paid: tendered less change) and pagination. */
    @Test
    public void d2_transactionsReport() throws Exception {
        // With a page size of 1, one row comes back, while the pagination and totals still cover
        // both paid orders.
        JsonObject query = todayWithTwoUploadedOrders();
        query.addProperty("page_size", 1);
        JsonArray statuses = new JsonArray();
        statuses.add("paid");
        query.add("statuses", statuses);
        JsonObject answer = local("/reports/pos-transactions", query, staffLogin("1234"));

        assertEquals(answer.toString(), 200, answer.get("code").getAsInt());
        JsonObject data = answer.getAsJsonObject("data");
        assertEquals(1, data.getAsJsonArray("rows").size());
        assertEquals(2, data.getAsJsonObject("pagination").get("total_rows").getAsInt());
        assertEquals(2, data.getAsJsonObject("totals").get("order_count").getAsInt());
        assertEquals(0, new BigDecimal("28.26").compareTo(data.getAsJsonObject("totals").get("final_total").getAsBigDecimal()));
        // The paid amount is tendered less change: 20.00 − 5.87 + 14.13 = 28.26, the same as the
        // final total.
        assertEquals(0, new BigDecimal("28.26").compareTo(data.getAsJsonObject("totals").get("paid_amount").getAsBigDecimal()));
    }

    /** D4: the main's daily support log goes up through an upload URL into the bucket. */
    @Test
    public void d4_supportLogUploadReachesTheBucket() throws Exception {
        activatedMain();
        startMain();
        // The upload coordinator runs on its own schedule (every minute once started).
        String deviceId = new ActivationStateStore(app).getOrCreateDeviceId();
        // The object key must start with the store code, then the device id, then support-; the
        // 100 second limit covers the once-a-minute schedule.
        waitFor("support log in the bucket", () -> standIn.bucket().keySet().stream()
                .anyMatch(key -> key.startsWith(EnterpriseStandIn.STORE_CODE + "/" + deviceId + "/support-")), 100);
        // Every object in the bucket must be non-empty, and each of its newline-separated lines
        // must parse as a JSON object.
        for (Map.Entry<String, byte[]> object : standIn.bucket().entrySet()) {
            String text = new String(object.getValue(), StandardCharsets.UTF_8);
            assertFalse(object.getKey(), text.isEmpty());
            for (String line : text.split("\n")) JsonParser.parseString(line).getAsJsonObject();
        }
    }

    // ---- Fixture ----

    /** An activated main as the app stores one: the licence state, its device record, and the app's runtime fields. */
    private void activatedMain() throws Exception {
        // Activations.storeMain writes the licence state; the device record reuses its device id,
        // so both records name the same device.
        ActivationStateStore state = Activations.storeMain(app);
        DeviceDto device = new DeviceDto();
        device.id = 1L;
        device.storeId = EnterpriseStandIn.STORE_ID;
        device.code = EnterpriseStandIn.STORE_CODE;
        device.databaseCode = EnterpriseStandIn.DATABASE_CODE;
        device.deviceId = state.getOrCreateDeviceId();
        device.deviceName = "Front";
        device.deviceType = "pos";
        device.stationNumber = "01";
        device.boxAppEnabled = 1;
        device.status = "active";
        device.isActive = 1;
        // Saving goes through Worker.run, because Room refuses the main thread.
        Worker.run(() -> new SyncStorageRepository(app).saveRegisteredDevice(device));
    }

    /** The app's start on the stored main, as the Android host runs it: main service, runtime, enterprise MQTT. */
    private void startMain() {
        // startApp runs before runServices, and the getIsBoxApp check confirms the runtime that
        // tearDown later stops.
        host.startApp();
        host.runServices();
        assertTrue(app.getIsBoxApp());
    }

    private ReadableMap initialSync() throws Exception {
        RecordingPromise run = new RecordingPromise();
        new ActivationModule(js.context).startInitialSync(run);
        // A run whose devices task fails still resolves, as a5 shows; only a rejection fails here,
        // with its message.
        run.await(120);
        assertFalse(run.message, run.rejected());
        return (ReadableMap) run.value;
    }

    /** Uploads a paid cash order the way the order outbox does (the enterprise order client). */
    /** An activated, synced main with two cash orders of today uploaded (14.13 each; 5.87 change on one); today's query. */
    private JsonObject todayWithTwoUploadedOrders() throws Exception {
        activatedMain();
        initialSync();
        // One date string serves both uploaded orders and the query's from and to dates, so the
        // report covers exactly those orders.
        String today = LocalDate.now(ZoneId.of("America/Toronto")).toString();
        // Both orders go straight to the server before startMain, so they are on the enterprise
        // before the main's own jobs run. The first is tendered 20.00 with 5.87 change; the second
        // is paid exactly.
        uploadPaidOrder("A0001", today, "20.00", "5.87");
        uploadPaidOrder("A0002", today, "14.13", "0.00");
        startMain();
        JsonObject query = new JsonObject();
        query.addProperty("ac_time", true);
        query.addProperty("from_date", today);
        query.addProperty("to_date", today);
        return query;
    }

    private void uploadPaidOrder(String orderNo, String accountingDate, String tendered, String change) throws Exception {
        String now = OffsetDateTime.now().toString();
        String orderId = UUID.randomUUID().toString();
        // Each order is one 12.50 item plus 1.63 HST, giving a final total of 14.13; the payment
        // amount is set to the amount tendered.
        JsonObject order = JsonParser.parseString("{"
                + "\"schema_version\":\"2.5\",\"order_id\":\"" + orderId + "\",\"order_no\":\"" + orderNo + "\","
                + "\"store_code\":\"ab12\",\"order_type\":\"NORMAL\",\"order_status\":\"PAID\","
                + "\"accounting_date\":\"" + accountingDate + "\",\"created_at\":\"" + now + "\","
                + "\"last_updated_at\":\"" + now + "\",\"closed_at\":\"" + now + "\",\"currency_code\":\"CAD\","
                + "\"dining\":{\"service_type_snapshot\":\"DINE_IN\",\"table_name_snapshot\":\"T1\"},"
                + "\"order_items\":[{\"product_id\":21,\"product_name1_snapshot\":\"Burger\",\"quantity\":1,"
                + "\"item_total\":12.50,\"item_status\":\"ACTIVE\"}],"
                + "\"order_taxes\":[{\"tax_code\":\"HST\",\"tax_name_snapshot\":\"HST\",\"tax_amount\":1.63}],"
                + "\"totals\":{\"items_subtotal\":12.50,\"discount_total\":0,\"tax_total\":1.63,"
                + "\"service_charge_total\":0,\"surcharge_total\":0,\"tip_total\":0,\"cash_rounding_amount\":0,"
                + "\"final_total\":14.13,\"amount_due\":14.13,\"change_amount\":" + change + ",\"amount_collected\":14.13},"
                + "\"payments\":[{\"payment_id\":\"" + UUID.randomUUID() + "\",\"payment_sequence\":1,"
                + "\"payment_method_id\":1,\"payment_method_name_snapshot\":\"Cash\",\"payment_method_type\":\"CASH\","
                + "\"amount\":" + tendered + ",\"tendered_amount\":" + tendered + ",\"change_amount\":" + change + ","
                + "\"tip_amount\":0,\"is_revenue\":true,\"status\":\"SUCCESS\",\"paid_at\":\"" + now + "\"}],"
                + "\"refunds\":[]}").getAsJsonObject();
        // Sent synchronously with the enterprise token stored at activation; the server must
        // answer CREATED and echo back this order id.
        Response<EnterpriseOrderSyncResponse> response = EnterpriseApiClient.orders()
                .syncOrder(new ActivationStateStore(app).getEnterpriseToken(), order).execute();
        assertEquals(200, response.code());
        assertEquals("CREATED", response.body().data.operation);
        assertEquals(orderId, response.body().data.orderId);
    }

    private String staffLogin(String pin) throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("pin", pin);
        // The login itself is sent without a session header; the returned session_token authorises
        // later calls.
        JsonObject answer = local("/auth/staff/login", login, null);
        assertEquals(answer.toString(), 200, answer.get("code").getAsInt());
        return answer.get("session_token").getAsString();
    }

    /** POSTs to the main's own API on port 9999, as the JS UI does. */
    private static JsonObject local(String path, JsonObject body, String staffSession) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9999" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (staffSession != null) connection.setRequestProperty("x-staff-session", staffSession);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // For status 400 and above the error stream is read instead, so refusals still parse to
        // JSON and callers check the body's code field.
        byte[] answer = (status < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes();
        return JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private BoxAppDatabase db() {
        return BoxAppDatabase.getInstance(app);
    }

    /** A database read, off the main thread as the app's own (Room refuses the main thread). */
    private static <T> T db(Callable<T> read) {
        // Checked exceptions are wrapped, so the read can be used inside the BooleanSupplier
        // lambdas that waitFor takes.
        try {
            return Worker.call(read);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for a condition, running the main looper's posted work (events to JS go through it) meanwhile. */
    private static void waitFor(String what, BooleanSupplier condition, int seconds) throws InterruptedException {
        // Each pass idles the main looper, then tests the condition, then checks the deadline, so
        // the condition gets a last check after time runs out. With 30 seconds and a 100 ms sleep,
        // that is about 300 polls.
        long until = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > until) throw new AssertionError("Timed out waiting for " + what);
            Thread.sleep(100);
        }
    }
}
