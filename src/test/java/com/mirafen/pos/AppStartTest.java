package com.mirafen.pos;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirafen.pos.bridge.ActivationModule;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.host.Activations;
import com.mirafen.pos.host.AndroidHost;
import com.mirafen.pos.host.RecordingPromise;
import com.mirafen.pos.mqtt.SharedLocalMqttClient;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The app's start as the Android host runs it (host/AndroidHost): Robolectric creates MyApp from the manifest, the
 * launcher activity loads the React Native app (its JS side is the stand-in host/JsHost) and the services the app
 * starts are run. Stored activations sit behind the licence check: a verified, unexpired licence, stored as the app
 * stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final AndroidHost host = new AndroidHost();
    private MyApp app;
    private HttpServer mainStandIn;

    @Before
    public void setUp() {
        app = (MyApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        host.shutdown();
        if (app.getIsBoxApp()) app.stopBoxAppRuntime();
        if (mainStandIn != null) mainStandIn.stop(0);
    }

    /** A fresh install is not activated: the app and its launcher start no runtime and no service. */
    @Test
    public void freshInstallStartsNoRuntime() {
        host.launch(MainActivity.class);
        host.runServices();
        assertNull(host.service(MainBoxAppService.class));
        assertNull(host.service(MyForegroundService.class));
        assertFalse(app.getIsBoxApp());
    }

    /** S1/S2: a main's start runs its service and runtime: the HTTP API on loopback, the broker its publisher reaches. */
    @Test
    public void s1_mainStartServesItsRuntime() throws Exception {
        Activations.storeMain(app);
        host.startApp();
        host.runServices();
        assertEquals(2, shadowOf(host.service(MainBoxAppService.class)).getLastForegroundNotificationId());

        JsonObject status = JsonParser.parseString(get("http://127.0.0.1:9999/activation/status")).getAsJsonObject();
        assertTrue(status.get("activated").getAsBoolean());
        assertEquals("MAIN_BOXAPP_POS", status.get("role").getAsString());
        assertEquals("ACTIVE", status.get("licenseStatus").getAsString());

        MqttClient secondary = new MqttClient("tcp://127.0.0.1:1883", "app-start-test", new MemoryPersistence());
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        secondary.connect();
        secondary.subscribe("boxapp", 1, (topic, message) -> received.add(new String(message.getPayload(), UTF_8)));
        SharedLocalMqttClient.publish("boxapp", "device_changed");
        assertEquals("device_changed", received.poll(10, TimeUnit.SECONDS));
        secondary.disconnect();
    }

    /**
     * S3: for a secondary the service runs and each start validates and heartbeats through the main (a stand-in
     * here), again when the secondary runtime is configured anew (as completing its activation does); for a main it
     * stops itself.
     */
    @Test
    public void s3_secondaryServiceRunsOnlyForASecondary() throws Exception {
        List<String> mainCalls = startMainStandIn();
        Activations.storeSecondary(app, "127.0.0.1");
        host.startApp();
        host.runServices();
        assertEquals(3, shadowOf(host.service(MyForegroundService.class)).getLastForegroundNotificationId());
        await(() -> mainCalls.contains("/activation/device/heartbeat"));

        mainCalls.clear();
        app.configureSecondaryRuntime("127.0.0.1", 9999);
        host.runServices();
        await(() -> mainCalls.contains("/activation/device/status"));

        Activations.storeMain(app);
        app.startMyForegroundService();
        host.runServices();
        assertNull(host.service(MyForegroundService.class));
    }

    /** S4: the launcher, opened on a stored main activation, starts the main's service, which starts the runtime. */
    @Test
    public void s4_mainActivityStartsTheMainService() {
        Activations.storeMain(app);
        host.launch(MainActivity.class);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(MainBoxAppService.class.getName(),
                shadowOf(app).peekNextStartedService().getComponent().getClassName());
        host.runServices();
        assertNotNull(host.service(MainBoxAppService.class));
        assertTrue(app.getIsBoxApp());
    }

    /** S5: the launcher registers the app's native modules; an activation change and upload lines reach JS as events. */
    @Test
    public void s5_activationChangeReachesJs() throws Exception {
        Activations.storeMain(app);
        host.launch(MainActivity.class);
        assertEquals(new HashSet<>(Arrays.asList("Activation", "AppConfig", "AuditLogExport", "CustomerDisplay",
                "MenuCatalog", "MqttEvents", "NativePermissions", "RuntimeSettings", "Troubleshooting", "PrinterSetup",
                "PaymentTerminalSetup")), host.modules().keySet());
        assertSame(host.modules().get("MqttEvents"), MyApp.mqttEventModule);

        RecordingPromise promise = new RecordingPromise();
        ((ActivationModule) host.modules().get("Activation")).completeMainActivation(promise);
        assertFalse(promise.await(5).rejected());
        DiagnosticLog.upload("LOG_UPLOAD_SUCCEEDED", "app-start-test");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.js().count("activationStateChanged"));
        assertEquals(1, host.js().count("posUploadDiagnostic"));
    }

    /** A main POS's HTTP API as a secondary calls it, answering every call as a bound, allowed device would get. */
    private List<String> startMainStandIn() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        mainStandIn = HttpServer.create(new InetSocketAddress("127.0.0.1", 9999), 0);
        mainStandIn.createContext("/", exchange -> {
            calls.add(exchange.getRequestURI().getPath());
            byte[] body = "{\"code\":200,\"msg\":\"ok\",\"allowed\":true,\"deviceStatus\":\"active\"}".getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mainStandIn.start();
        return calls;
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }
}
