package com.mirafen.pos;

import static com.mirafen.pos.host.MainPos.json;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirafen.pos.BoxApp.helpers.DeviceSnapshotCache;
import com.mirafen.pos.activation.ActivationDeviceStateMapper;
import com.mirafen.pos.activation.dto.DeviceDto;
import com.mirafen.pos.activation.dto.DevicesResponse;
import com.mirafen.pos.activation.dto.SecondaryDeviceStatusResponse;
import com.mirafen.pos.activation.dto.SecondaryHeartbeatRequest;
import com.mirafen.pos.activation.repository.LocalActivationRepository;
import com.mirafen.pos.auth.NativeActionGrants;
import com.mirafen.pos.bridge.ActivationModule;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.bridge.MenuCatalogModule;
import com.mirafen.pos.bridge.MqttEventModule;
import com.mirafen.pos.catalog.selection.MenuSelectionStore;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.diagnostics.SupportLogUploadClient;
import com.mirafen.pos.host.Activations;
import com.mirafen.pos.host.JsHost;
import com.mirafen.pos.host.MainPos;
import com.mirafen.pos.host.RecordingPromise;
import com.mirafen.pos.host.SecondaryDevice;
import com.mirafen.pos.host.Worker;
import com.mirafen.pos.mqtt.BoxAPPMqttManager;
import com.mirafen.pos.network.ApiException;
import com.mirafen.pos.payment.wizarpos.WizarPosTerminalConfiguration;
import com.mirafen.pos.payment.wizarpos.WizarPosTerminalStore;
import com.mirafen.pos.printer.PrinterConfiguration;
import com.mirafen.pos.printer.PrinterSetupStore;
import com.mirafen.pos.sync.persistence.SyncStorageRepository;
import com.mirafen.pos.sync.persistence.SyncWriteMetadata;
import com.mirafen.pos.sync.persistence.entity.DeviceEntities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import stubs.enterprise.EnterpriseStandIn;

/**
 * A secondary POS working against a main, as two devices in one process: the main's runtime serves on 127.0.0.1
 * (host/MainPos, store synced from the enterprise stand-in, whose licence server always refuses) and the secondary's
 * code runs as the second device (host/SecondaryDevice: its own preferences, so its own activation state; one
 * MyApp and one Room database for both). Where the app tells the two roles apart by MyApp.isBoxApp, which one
 * process cannot hold for both, the secondary's side is covered up to the request its modules send to the main.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecondaryDevice.Preferences.class)
public class SecondaryJobsTest {
    private static final String MAIN = "127.0.0.1";
    private static final String RUN_ID = "6f1c1d2e-5a9b-4c3d-8e7f-0a1b2c3d4e5f";

    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    private final JsHost js = new JsHost(app);
    private MainPos pos;
    private String secondaryId;

    @Before
    public void setUp() {
        MyApp.mqttEventModule = new MqttEventModule(js.context);
    }

    @After
    public void tearDown() throws Exception {
        if (pos != null) pos.stop();
        MyApp.mqttEventModule = null;
    }

    /**
     * A3/A4: the secondary finds the main (by address and over mDNS) and its registration, relayed by the main, meets
     * the licence server's refusal: nothing is saved on either device. The main's device endpoints: status as the
     * secondary reads it, device status failing closed while the licence server refuses and answered from the main's
     * cached snapshot while it is unreachable, and the heartbeat relayed with the main's token.
     */
    @Test
    public void a3_a4_secondaryFindsTheMainWhichAnswersForItsDevices() throws Exception {
        pos = MainPos.start(null);
        secondaryId = secondary(() -> new ActivationStateStore(app).getOrCreateDeviceId());
        assertNotEquals(pos.deviceId, secondaryId);
        ActivationModule activation = new ActivationModule(js.context);

        ReadableMap main = (ReadableMap) secondaryCall(p -> activation.checkBoxApp(MAIN, 9999, p)).value;
        assertTrue(main.getBoolean("activated"));
        assertEquals("MAIN_BOXAPP_POS", main.getString("role"));
        assertEquals(EnterpriseStandIn.STORE_CODE, main.getString("storeCode"));
        assertEquals(1, main.getInt("protocolVersion"));

        RecordingPromise found = new RecordingPromise();
        SecondaryDevice.run(() -> {
            activation.discoverBoxApp(found);
            // The main's registered service, resolved at its loopback address.
            ShadowNsdManager nsd = shadowOf((NsdManager) app.getSystemService(Context.NSD_SERVICE));
            NsdServiceInfo key = new NsdServiceInfo();
            key.setServiceName("boxapp-server");
            key.setServiceType("_http._tcp.");
            NsdServiceInfo service = nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(key));
            service.setHost(InetAddress.getByName(MAIN));
            for (NsdManager.DiscoveryListener listener : nsd.getDiscoveryListeners("_http._tcp.")) {
                listener.onServiceFound(service);
            }
            for (NsdManager.ResolveListener listener : nsd.getResolveListeners(service)) {
                listener.onServiceResolved(service);
            }
        });
        ReadableMap discovered = (ReadableMap) found.await(10).value;
        assertTrue(discovered.getBoolean("found"));
        assertEquals(MAIN, discovered.getString("hostIp"));
        assertEquals(9999, discovered.getInt("port"));

        RecordingPromise registered = secondaryCall(p -> activation.activateSecondaryDevice(MAIN, 9999, "Bar", p));
        assertEquals("ACTIVATION_SECONDARY_ERROR", registered.code);
        assertTrue(registered.message, registered.message.contains(EnterpriseStandIn.REFUSAL));
        assertFalse(secondary(() -> new ActivationStateStore(app).isRegistered()));
        assertNull(secondary(() -> new ActivationStateStore(app).getRole()));
        assertNull(Worker.call(() -> pos.db().syncDataDao().getDevice(secondaryId)));

        LocalActivationRepository toMain = new LocalActivationRepository();
        DeviceSnapshotCache.save(verifiedDevices(), EnterpriseStandIn.STORE_CODE);
        ApiException refused = assertThrows(ApiException.class,
                () -> toMain.checkSecondaryDeviceStatus(MAIN, 9999, secondaryId));
        assertEquals(Integer.valueOf(502), refused.getApiCode());
        ApiException heartbeat = assertThrows(ApiException.class,
                () -> toMain.heartbeatSecondaryDevice(MAIN, 9999, new SecondaryHeartbeatRequest(secondaryId)));
        assertTrue(heartbeat.getMessage(), heartbeat.getMessage().contains(EnterpriseStandIn.REFUSAL));

        pos.enterprise.stop();
        SecondaryDeviceStatusResponse status = toMain.checkSecondaryDeviceStatus(MAIN, 9999, secondaryId);
        assertTrue(status.allowed);
        assertEquals("active", status.deviceStatus);
        assertEquals("ACTIVE", status.licenseStatus);
        assertEquals("Bar", status.device.deviceName);
    }

    /**
     * A6: registered through the main, the secondary pulls the eleven modules from the main's snapshots and reports
     * each; completing its activation starts its service, which validates through the main (from the main's cached
     * device snapshot while the licence server is unreachable) and starts the heartbeat (gaps shell.md C2). Once
     * deactivated, the main serves it no snapshots.
     */
    @Test
    public void a6_secondaryInitialSyncThenActivationStartsTheHeartbeat() throws Exception {
        pos = MainPos.start(null);
        secondaryId = secondary(() -> new ActivationStateStore(app).getOrCreateDeviceId());
        DevicesResponse devices = verifiedDevices();
        Worker.run(() -> new SyncStorageRepository(app).saveDevices(devices,
                new SyncWriteMetadata("verified", 1L, devices.stamp)));
        DeviceSnapshotCache.save(devices, EnterpriseStandIn.STORE_CODE);
        registered();
        ActivationModule activation = new ActivationModule(js.context);

        ReadableMap sync = (ReadableMap) secondaryCall(activation::startSecondaryInitialSync).value;
        assertEquals(sync.toString(), "SUCCEEDED", sync.getString("status"));
        assertEquals(11, sync.getInt("completedTasks"));
        assertTrue(Worker.call(() -> pos.db().syncStateDao().getDeviceSyncState(secondaryId)).initialSyncComplete);
        waitFor("secondaryInitialSyncProgress sent to JS", () -> js.count("secondaryInitialSyncProgress") > 0, 5);

        pos.enterprise.stop();
        int heartbeats = logCount("\"path\":\"/activation/device/heartbeat\"");
        RecordingPromise completed = secondaryCall(activation::completeSecondaryActivation);
        assertTrue(completed.message, ((ReadableMap) completed.value).getBoolean("activated"));
        SecondaryDevice.run(pos.host::runServices);
        waitFor("the secondary's heartbeat at the main",
                () -> logCount("\"path\":\"/activation/device/heartbeat\"") > heartbeats, 30);
        assertEquals("ACTIVE", secondary(() -> new ActivationStateStore(app).buildActivationStateMap()
                .getString(ActivationStateStore.KEY_LICENSE_STATUS)));

        // A device the licence server lists as deactivated gets no more snapshots.
        DeviceDto deactivated = secondaryDevice();
        deactivated.status = "deactivated";
        Worker.run(() -> new SyncStorageRepository(app).saveRegisteredDevice(deactivated));
        pos.call("GET", "/sync/snapshot/menu?deviceId=" + secondaryId, null, null);
        assertEquals(403, pos.status);
    }

    /**
     * A8/C2/C3: the started secondary follows the main's broker: a menu selected on the main applies on the secondary,
     * a sold-out change reaches its JS, and a product change the main syncs (data_changed) refreshes it from the
     * main's snapshots.
     */
    @Test
    public void a8_c2_c3_secondaryFollowsTheMainsBroker() throws Exception {
        pos = MainPos.start(settings -> settings.addProperty("enableSoldOutControl", 1));
        activatedSecondary();
        int subscriptions = logCount("MQTT_SUBSCRIBED");
        SecondaryDevice.run(() -> {
            pos.host.startApp();
            pos.host.runServices();
        });
        waitFor("the secondary subscribed on the main's broker", () -> logCount("MQTT_SUBSCRIBED") > subscriptions, 30);

        NativeActionGrants.install("selectMenu", grant("selectMenu", array("81")));
        RecordingPromise selected = new RecordingPromise();
        new MenuCatalogModule(js.context).selectMenu("81", selected);
        assertTrue(String.valueOf(selected.await(10).value), ((ReadableMap) selected.value).getBoolean("ok"));
        waitFor("menu 81 selected on the secondary",
                () -> "81".equals(secondary(() -> new MenuSelectionStore(app).get().selectedMenuId)), 10);

        int updates = js.count("posDataUpdated");
        JsonObject soldOut = pos.post("/catalog/sold-out", json("{'entity_type':'PRODUCT','entity_id':22,'sold_out':true}"));
        assertEquals(soldOut.toString(), 200, pos.status);
        assertTrue(soldOut.get("changed").getAsBoolean());
        // The main's own refresh, then the secondary's on sold_out_changed.
        waitFor("posDataUpdated on both devices", () -> js.count("posDataUpdated") >= updates + 2, 10);

        Long before = Worker.call(() -> pos.db().syncStateDao().getModuleState("product").version);
        pos.enterprise.change("product", "21", body ->
                body.getAsJsonArray("products").get(0).getAsJsonObject().addProperty("name1", "Cheeseburger"));
        BoxAPPMqttManager.syncNow(30_000);
        // The secondary's product version, as it applied and reported it, is the main's new one.
        waitFor("the secondary refreshed the product module", () -> Worker.call(() -> {
            Long version = pos.db().syncStateDao().getModuleState("product").version;
            for (DeviceEntities.DeviceModuleVersionEntity row
                    : pos.db().syncStateDao().getDeviceModuleVersions(secondaryId)) {
                if ("product".equals(row.dataModule)) return !version.equals(before) && version.equals(row.version);
            }
            return false;
        }), 30);
    }

    /**
     * P3/R3/T1/T3/D4: the secondary's native calls through the main. A grant the main issues is consumed from the
     * secondary (once); its printer assignment and terminal assignment go through the main; a remote card purchase
     * is prepared on the main under the secondary's terminal lease; its support log goes up through the main.
     */
    @Test
    public void p3_r3_t1_t3_d4_secondaryCallsGoThroughTheMain() throws Exception {
        pos = MainPos.start(null);
        activatedSecondary();

        JsonObject consume = json("{'action':'testPrinter','args':['p1']}");
        consume.addProperty("grant_token", grant("testPrinter", array("p1")));
        assertEquals(200, pos.call("POST", "/permissions/native/consume", consume, null).get("code").getAsInt());
        assertEquals(403, pos.call("POST", "/permissions/native/consume", consume, null).get("code").getAsInt());

        long now = System.currentTimeMillis();
        new PrinterSetupStore(app).upsert(new PrinterConfiguration("p1", "Bar receipt", "Epson", "TM-U220II",
                "EPSON_TM_U220II", MAIN, 9100, null, Collections.singletonList("RECEIPT"), Collections.emptyList(), 1,
                true, true, false, null, now, Collections.emptyList(), false, null, false, null));
        JsonObject state = forward("printer-assignments", "getPrinterAssignmentState", array(secondaryId))
                .getAsJsonObject("state");
        assertFalse(state.get("isMain").getAsBoolean());
        JsonObject receipt = json("{'receiptPrinterId':'p1','summaryPrinterId':''}");
        receipt.addProperty("deviceId", secondaryId);
        receipt.add("revision", state.get("revision"));
        JsonArray save = new JsonArray();
        save.add(receipt);
        state = forward("printer-assignments", "savePrinterAssignments", save).getAsJsonObject("state");
        assertEquals("p1", state.get("receiptPrinterId").getAsString());
        assertEquals(state.get("revision").getAsLong(), receipt.get("revision").getAsLong() + 1);

        new WizarPosTerminalStore(app).upsert(new WizarPosTerminalConfiguration("t1", "Counter", MAIN, 6031, false,
                null, Collections.emptyList(), null, null, now));
        JsonObject terminal = forward("payment-terminals", "assignPaymentTerminal", array("t1"))
                .getAsJsonArray("state").get(0).getAsJsonObject();
        assertTrue(terminal.toString(), terminal.getAsJsonArray("assignedDeviceIds").toString().contains(secondaryId));

        JsonObject order = pos.newOrder(MainPos.burger("b1"));
        order.addProperty("device_id", secondaryId);
        JsonObject created = pos.answered(201, pos.post("/orders", order));
        String orderId = created.get("order_id").getAsString();
        JsonObject lease = json("{'terminal_id':'t1','order_id':'" + orderId + "','request_id':'" + UUID.randomUUID()
                + "'}");
        lease.addProperty("device_id", secondaryId);
        lease = pos.post("/payment-terminals/lease/acquire", lease);
        assertEquals(lease.toString(), "ACQUIRED", lease.get("status").getAsString());
        JsonObject purchase = json("{'orderId':'" + orderId + "','terminalConfigurationId':'t1','paymentMethodId':'2',"
                + "'paymentMethodName':'Card','paymentType':'CREDIT_CARD'}");
        purchase.add("terminalLeaseId", lease.get("lease_id"));
        purchase.add("terminalLeaseExpiresAt", lease.get("expires_at"));
        purchase.addProperty("amountMinor", 1250);
        purchase.add("expectedRevision", created.get("revision"));
        JsonArray args = new JsonArray();
        args.add(purchase);
        args.add(UUID.randomUUID().toString());
        JsonObject prepared = forward("purchase-operation", "prepareRemoteTerminalPurchase", args);
        assertEquals(prepared.toString(), 200, prepared.get("code").getAsInt());
        assertEquals(secondaryId, prepared.getAsJsonObject("attempt").get("originDeviceId").getAsString());

        String today = LocalDate.now(ZoneOffset.UTC).toString();
        byte[] log = ("{\"type\":\"SECONDARY_TEST\",\"device_id\":\"" + secondaryId + "\"}\n").getBytes(UTF_8);
        SecondaryDevice.run(() -> new SupportLogUploadClient().uploadViaBoxApp("http://" + MAIN + ":9999",
                secondaryId, today, log.length, new ByteArrayInputStream(log)));
        String prefix = EnterpriseStandIn.STORE_CODE + "/" + secondaryId + "/support-" + today;
        Map.Entry<String, byte[]> uploaded = pos.enterprise.bucket().entrySet().stream()
                .filter(object -> object.getKey().startsWith(prefix)).findFirst().orElseThrow(AssertionError::new);
        assertArrayEquals(log, uploaded.getValue());
    }

    // ---- Fixture ----

    /** The secondary's device record as the licence server lists it. */
    private DeviceDto secondaryDevice() {
        DeviceDto device = new DeviceDto();
        device.id = 2L;
        device.storeId = EnterpriseStandIn.STORE_ID;
        device.code = EnterpriseStandIn.STORE_CODE;
        device.databaseCode = EnterpriseStandIn.DATABASE_CODE;
        device.deviceId = secondaryId;
        device.deviceName = "Bar";
        device.deviceType = "pos";
        device.stationNumber = "02";
        device.boxAppEnabled = 0;
        device.status = "active";
        device.isActive = 1;
        device.endDate = Activations.utc(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
        device.graceDays = 7;
        return device;
    }

    /** The store's device list as the licence server last verified it (before this test), main and secondary. */
    private DevicesResponse verifiedDevices() throws Exception {
        DevicesResponse devices = new DevicesResponse();
        devices.code = 200;
        devices.msg = "success";
        devices.stamp = Activations.utc(System.currentTimeMillis());
        DeviceDto main = secondaryDevice();
        main.id = 1L;
        main.deviceId = pos.deviceId;
        main.deviceName = "Front";
        main.stationNumber = "01";
        main.boxAppEnabled = 1;
        devices.data = Arrays.asList(main, secondaryDevice());
        return devices;
    }

    /**
     * A registration the main accepted (the licence server here only refuses): on the main its device row and sync
     * state for the run, on the secondary its state as activateSecondaryDevice saves it.
     */
    private void registered() throws Exception {
        Worker.run(() -> new SyncStorageRepository(app).resetRegisteredDeviceSync(secondaryDevice(), RUN_ID));
        SecondaryDevice.run(() -> {
            Map<String, Object> values = ActivationDeviceStateMapper.toValues(secondaryDevice(), "SECONDARY_POS",
                    null, MAIN, 9999, secondaryId);
            values.put(ActivationStateStore.KEY_SECONDARY_SYNC_RUN_ID, RUN_ID);
            new ActivationStateStore(app).saveFromValues(values);
        });
    }

    /** A secondary registered, initially synced and activated through the main, as the app stores it on both. */
    private void activatedSecondary() throws Exception {
        secondaryId = secondary(() -> new ActivationStateStore(app).getOrCreateDeviceId());
        registered();
        SecondaryDevice.run(() -> {
            ActivationStateStore state = new ActivationStateStore(app);
            state.markInitialSyncComplete();
            state.markActivationComplete();
        });
    }

    /** A manager's grant for a native action, issued by the main as the secondary's JS asks for it. */
    private String grant(String action, JsonArray args) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("action", action);
        request.add("args", args);
        JsonObject answer = pos.post("/permissions/native", request);
        assertEquals(answer.toString(), 200, pos.status);
        return answer.get("grant_token").getAsString();
    }

    /** A granted native action as the secondary's modules forward it to the main: {action, device_id, grant_token, args}. */
    private JsonObject forward(String route, String action, JsonArray args) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("action", action);
        body.addProperty("device_id", secondaryId);
        body.addProperty("grant_token", grant(action, args));
        body.add("args", args);
        JsonObject answer = pos.call("POST", "/permissions/native/" + route, body, null);
        assertEquals(answer.toString(), 200, pos.status);
        return answer;
    }

    private static JsonArray array(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    private static <T> T secondary(Callable<T> work) {
        try {
            return SecondaryDevice.call(work);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A module method called by the secondary's JS, settled. */
    private static RecordingPromise secondaryCall(Consumer<RecordingPromise> method) throws Exception {
        RecordingPromise promise = new RecordingPromise();
        SecondaryDevice.run(() -> method.accept(promise));
        return promise.await(60);
    }

    /** How often a fragment occurs in the process's diagnostic log (the main's broker and HTTP server write to it). */
    private static int logCount(String fragment) {
        try {
            String log = DiagnosticLog.read();
            int count = 0;
            for (int at = log.indexOf(fragment); at >= 0; at = log.indexOf(fragment, at + 1)) count++;
            return count;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits for a condition, running the main looper's posted work (events to JS go through it) meanwhile. */
    private static void waitFor(String what, Condition condition, int seconds) throws Exception {
        long until = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return;
            if (System.currentTimeMillis() > until) throw new AssertionError("Timed out waiting for " + what);
            Thread.sleep(200);
        }
    }
}
