/*
 * Connects this secondary POS to the BoxApp's MQTT broker, reacts to the broker's messages, and
 * keeps an hourly cloud heartbeat and an incremental data refresh going while the device validates
 * as an activated secondary. init() records the instance for syncNow, creates a single-thread
 * executor and connects on it; connectComplete then subscribes, validates and starts the heartbeat
 * and a refresh. Blocking work (validation, heartbeat, refresh) goes to the executor, while the
 * reconnect, heartbeat and refresh-retry timers are posted to a main-looper handler. Transport
 * failures queue one health-check validation at a time, and disconnect() stops every loop, shuts
 * the executor down and closes the client.
 */
package com.mirafen.pos.mqtt;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mirafen.pos.MyApp;
import com.mirafen.pos.activation.SecondaryActivationValidator;
import com.mirafen.pos.activation.dto.SecondaryHeartbeatRequest;
import com.mirafen.pos.activation.repository.LocalActivationRepository;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.catalog.selection.MenuSelectionMessage;
import com.mirafen.pos.catalog.selection.MenuSelectionRuntime;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.diagnostics.NetworkCapture;
import com.mirafen.pos.sync.local.LocalDataChangedMessage;
import com.mirafen.pos.sync.local.LocalSyncRepository;
import com.mirafen.pos.sync.orchestration.SecondaryIncrementalSyncCoordinator;
import com.mirafen.pos.sync.persistence.SyncModules;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class POSMqttManager {
    private static final String TAG = "POSMqttManager";
    private static final String ROLE_SECONDARY_POS = "SECONDARY_POS";
    /**
     * One hour: 60 * 60 * 1000 = 3,600,000 ms between periodic heartbeats.
     */
    private static final long CLOUD_HEARTBEAT_INTERVAL_MS = 60L * 60L * 1000L;
    private static final long SECONDARY_REFRESH_RETRY_MAX_MS = 60_000L;
    /**
     * Set by init() and cleared by disconnect() only while it still points at this instance;
     * volatile so syncNow() on another thread sees the latest value.
     */
    private static volatile POSMqttManager sharedInstance;
    private MqttClient posClient;
    private ExecutorService executorService;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean isReconnectLoopRunning = false;
    private LocalActivationRepository repository;
    private ActivationStateStore stateStore;
    private SecondaryIncrementalSyncCoordinator incrementalSyncCoordinator;
    private volatile boolean isHeartbeatLoopRunning = false;
    private volatile boolean isSecondaryRefreshRetryScheduled = false;
    /**
     * Consecutive failed refreshes since the last success; it is the backoff exponent and is read
     * and written only inside synchronized methods.
     */
    private int secondaryRefreshRetryAttempt = 0;
    /**
     * True while a health-check validation is queued or running, so a burst of transport errors
     * collapses into a single check.
     */
    private final AtomicBoolean healthCheckPending = new AtomicBoolean();

    /**
     * Runs on the main looper every 5 seconds while the reconnect loop is active, and ends the
     * chain itself once the client is connected or gone.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (posClient == null || posClient.isConnected()) {
                Log.i(TAG, "Reconnected or client null, stop reconnect loop");
                stopReconnectLoop();
                return;
            }
            try {
                Log.i(TAG, "Trying to reconnect...");
                posClient.reconnect();
            } catch (MqttException e) {
                Log.e(TAG, "Reconnect attempt failed", e);
                DiagnosticLog.event("MQTT_CONNECTION", "BOXAPP_POS_MQTT", "RECONNECT_FAILED", e);
                markBoxAppUnavailable("MQTT reconnect failed");
            }
            // Reposts whether or not the attempt threw, so the chain ends only through
            // stopReconnectLoop(), either from the check above or from connectComplete.
            handler.postDelayed(this, 5000);
        }
    };


    /**
     * The flag is cleared under the lock before the refresh is queued, so a failure in this retry
     * can schedule the next attempt instead of finding one still marked pending.
     */
    private final Runnable secondaryRefreshRetryRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (POSMqttManager.this) {
                isSecondaryRefreshRetryScheduled = false;
            }
            runOnExecutor(() -> refreshSecondaryData(
                    "secondary-refresh-retry",
                    SyncModules.SECONDARY_REFRESHABLE_MODULES));
        }
    };

    /**
     * The flag is checked on the main thread and again on the executor because the loop can be
     * stopped between posting and running; the next post happens only after a successful
     * validation and send, so each period starts when the previous send finishes.
     */
    private final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isHeartbeatLoopRunning) {
                return;
            }
            runOnExecutor(() -> {
                if (!isHeartbeatLoopRunning) {
                    return;
                }
                if (!validateCurrentSecondaryDevice()) {
                    stopHeartbeatLoop();
                    return;
                }
                sendCloudHeartbeatThroughBoxApp("periodic");
                handler.postDelayed(heartbeatRunnable, CLOUD_HEARTBEAT_INTERVAL_MS);
            });
        }
    };

    /**
     * Runs a refresh of every secondary-refreshable module on the manager's executor and blocks
     * the caller up to timeoutMs. Returns null with no live manager or executor, and also when
     * refreshSecondaryData's own preconditions fail; a timeout throws from get() while the task
     * keeps running. Because the executor has one thread, the call first waits behind any queued
     * work such as a pending connect.
     */
    public static SecondaryIncrementalSyncCoordinator.Result syncNow(long timeoutMs) throws Exception {
        POSMqttManager manager = sharedInstance;
        ExecutorService executor = manager == null ? null : manager.executorService;
        if (executor == null || executor.isShutdown()) {
            return null;
        }
        return executor.submit(() -> manager.refreshSecondaryData("manual sync", SyncModules.SECONDARY_REFRESHABLE_MODULES))
                .get(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void init() {
        sharedInstance = this;
        executorService = Executors.newSingleThreadExecutor();
        // The connect is queued rather than run inline so init() returns at once; every later
        // callback task lands on this same executor.
        executorService.submit(this::connectAndSubscribe); // Initial async connect
    }

    /**
     * Runs this device's validation again on the executor and, when it passes, the heartbeat loop.
     */
    public void revalidate() {
        runOnExecutor(() -> {
            if (validateCurrentSecondaryDevice()) {
                startHeartbeatLoop();
            } else {
                stopHeartbeatLoop();
            }
        });
    }

    /**
     * Runs on the executor. The callback is installed before connect() so that connectComplete
     * fires for the first connection as well as for Paho's automatic reconnects. Every failure
     * path both asks for a health check and starts the manual reconnect loop.
     */
    private void connectAndSubscribe() {
        try {
            ensureStateHelpers();
            String boxAppIp = MyApp.getInstance().getBoxAppIp();
            if (isBlank(boxAppIp)) {
                markBoxAppUnavailable("BoxApp IP is missing");
                return;
            }
            String brokerUrl = "tcp://" + boxAppIp + ":1883";
            posClient = new MqttClient(brokerUrl, MqttClient.generateClientId(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            // With a clean session the broker keeps no subscriptions across connections, which is
            // why connectComplete subscribes again every time.
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);

            posClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    Log.i(TAG, "Connected to MQTT broker" + (reconnect ? " (reconnected)" : ""));
                    DiagnosticLog.event("MQTT_CONNECTION", "BOXAPP_POS_MQTT",
                            "CONNECTED", null);
                    try {
                        String topicName = MyApp.getInstance().getBoxAPPName();
                        posClient.subscribe(topicName, 1);
                        DiagnosticLog.event(
                                "MQTT_SUBSCRIBED",
                                "LOCAL_MQTT",
                                topicName,
                                null);

                        // Validation and refresh make network calls, so they run on the executor
                        // instead of blocking Paho's callback thread; the refresh picks up changes
                        // missed while the link was down, and the reason string tells a first
                        // connect from a reconnect.
                        runOnExecutor(() -> {
                            if (validateCurrentSecondaryDevice()) {
                                startHeartbeatLoop();
                                refreshSecondaryData(
                                        reconnect ? "mqtt-reconnect" : "mqtt-connect",
                                        SyncModules.SECONDARY_REFRESHABLE_MODULES);
                            } else {
                                stopHeartbeatLoop();
                            }
                        });

                        Log.i(TAG, "Subscribed to BoxApp topic: " + topicName);
                    } catch (MqttException e) {
                        Log.e(TAG, "Subscribe failed on reconnect", e);
                        DiagnosticLog.event("MQTT_CONNECTION", "BOXAPP_POS_MQTT",
                                "SUBSCRIBE_FAILED", e);
                        markBoxAppUnavailable("MQTT subscribe failed");
                    }
                    // Runs even when the subscribe failed, since the transport itself is connected
                    // at this point.
                    stopReconnectLoop();
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Log.e(TAG, "Connection lost: " + (cause == null ? "unknown" : cause.getMessage()));
                    DiagnosticLog.event("MQTT_CONNECTION", "BOXAPP_POS_MQTT",
                            "CONNECTION_LOST", cause);
                    // The heartbeat stays stopped until a later connectComplete validates the
                    // device again.
                    markBoxAppUnavailable("MQTT connection lost");
                    stopHeartbeatLoop();
                    startReconnectLoop();
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    NetworkCapture.mqtt(
                            "LOCAL_MQTT",
                            "RECEIVED",
                            topic,
                            message.getPayload(),
                            message.getQos(),
                            message.isRetained(),
                            message.isDuplicate(),
                            "BoxApp");
                    DiagnosticLog.event(
                            "MQTT_RECEIVED",
                            "BOXAPP_POS_MQTT",
                            topic,
                            null);
                    // Dropped messages are not queued, so anything that arrives while the app is
                    // initializing data is lost apart from the diagnostics above.
                    if (MyApp.getInstance().getIsInitializingData()) return;
                    String msg = new String(message.getPayload(), StandardCharsets.UTF_8);

                    // Only the topic "boxapp" is acted on; any other topic stops here after being
                    // logged.
                    if (!"boxapp".equals(topic)) return;

                    // The exact strings are matched first, then the two parsers are tried in
                    // order: a data-changed message refreshes just the modules it names, otherwise
                    // a menu-selection message is applied, and anything neither parser accepts is
                    // ignored.
                    if ("device_changed".equals(msg)) {
                        runOnExecutor(() -> {
                            if (validateCurrentSecondaryDevice()) {
                                startHeartbeatLoop();
                            } else {
                                stopHeartbeatLoop();
                            }
                        });
                    } else if ("sold_out_changed".equals(msg)) {
                        // A sold-out change only notifies the event module; it starts no sync.
                        if (MyApp.mqttEventModule != null)
                            MyApp.mqttEventModule.emitDataUpdated();
                    } else {
                        LocalDataChangedMessage dataChanged = LocalDataChangedMessage.parse(msg);
                        if (dataChanged != null) {
                            runOnExecutor(() -> refreshSecondaryData("mqtt-data-changed", dataChanged.modules));
                            return;
                        }
                        MenuSelectionMessage selection = MenuSelectionMessage.parse(msg);
                        if (selection != null) {
                            MenuSelectionRuntime.applyMqtt(
                                    MyApp.getInstance().getApplicationContext(),
                                    selection,
                                    "mqtt-menu-selected");
                        }
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    Log.i(TAG, "Delivery complete");
                }
            });

            posClient.connect(options);

        } catch (MqttException e) {
            Log.e(TAG, "Failed to connect/subscribe", e);
            DiagnosticLog.event("MQTT_CONNECTION", "BOXAPP_POS_MQTT",
                    "CONNECT_FAILED", e);
            markBoxAppUnavailable("MQTT connect failed");
            stopHeartbeatLoop();
            startReconnectLoop();
        }
    }

    private boolean validateCurrentSecondaryDevice() {
        return SecondaryActivationValidator.validate();
    }

    /**
     * Sets no state of its own: it queues one validation whose result is discarded, and
     * compareAndSet lets only the first of concurrent callers queue it. The finally block clears
     * the flag even if validation throws, so later failures can still trigger a check.
     */
    private void markBoxAppUnavailable(String reason) {
        Log.w(TAG, "Checking BoxApp health after transport issue: " + reason);
        if (!healthCheckPending.compareAndSet(false, true)) {
            return;
        }
        runOnExecutor(() -> {
            try {
                validateCurrentSecondaryDevice();
            } finally {
                healthCheckPending.set(false);
            }
        });
    }

    /**
     * Sends only for an activated device in the secondary role. A missing device id or BoxApp IP
     * triggers a health check, and a failed send is only logged, so the next attempt is the next
     * periodic run.
     */
    private void sendCloudHeartbeatThroughBoxApp(String reason) {
        ensureStateHelpers();
        if (!stateStore.isActivated() || !ROLE_SECONDARY_POS.equals(stateStore.getRole())) {
            return;
        }
        String deviceId = stateStore.getOrCreateDeviceId();
        String boxAppIp = stateStore.getBoxAppIp();
        int boxAppPort = stateStore.getBoxAppPort();
        if (isBlank(deviceId) || isBlank(boxAppIp)) {
            markBoxAppUnavailable("secondary heartbeat skipped; deviceId or BoxApp IP is missing");
            return;
        }
        try {
            repository.heartbeatSecondaryDevice(
                    boxAppIp,
                    boxAppPort,
                    new SecondaryHeartbeatRequest(deviceId));
            Log.i(TAG, "Secondary cloud heartbeat sent via BoxApp: "
                    + reason + ", deviceId=" + deviceId);
        } catch (Exception e) {
            Log.w(TAG, "Secondary cloud heartbeat failed via BoxApp: "
                    + reason + ", " + e.getMessage());
        }
    }

    /**
     * Returns null when the device isn't activated, the initial sync isn't complete, the role
     * isn't secondary, or the device id, BoxApp IP or sync run id is blank. The coordinator is
     * built on first use and reused. A failure schedules a backoff retry and returns the failed
     * result; a success resets the backoff, notifies the event module if data changed, and
     * reconciles the menu selection when a catalog module was refreshed.
     */
    private SecondaryIncrementalSyncCoordinator.Result refreshSecondaryData(
            String reason,
            Collection<String> modules) {
        ensureStateHelpers();
        if (!stateStore.isActivated() || !stateStore.isInitialSyncComplete()
                || !ROLE_SECONDARY_POS.equals(stateStore.getRole())) {
            return null;
        }
        String deviceId = stateStore.getOrCreateDeviceId();
        String boxAppIp = stateStore.getBoxAppIp();
        int boxAppPort = stateStore.getBoxAppPort();
        String syncRunId = stateStore.getSecondarySyncRunId();
        if (isBlank(deviceId) || isBlank(boxAppIp) || isBlank(syncRunId)) {
            Log.w(TAG, "Secondary refresh skipped; activation sync identity is missing");
            return null;
        }
        if (incrementalSyncCoordinator == null) {
            incrementalSyncCoordinator = new SecondaryIncrementalSyncCoordinator(
                    MyApp.getInstance().getBoxAppDatabase(),
                    new LocalSyncRepository());
        }
        SecondaryIncrementalSyncCoordinator.Result result =
                incrementalSyncCoordinator.refreshModules(
                        boxAppIp,
                        boxAppPort,
                        deviceId,
                        syncRunId,
                        modules);
        if (!result.success) {
            Log.w(TAG, "Secondary refresh failed after " + reason
                    + ": " + result.errorMessage);
            scheduleSecondaryRefreshRetry();
            return result;
        }
        cancelSecondaryRefreshRetry();
        if (result.changed && MyApp.mqttEventModule != null) {
            MyApp.mqttEventModule.emitDataUpdated();
        }
        // disjoint() is false when the two collections share an element, so reconciliation runs if
        // at least one refreshed module is also a catalog module.
        if (!Collections.disjoint(result.refreshedModules, SyncModules.CATALOG_MODULES)) {
            MenuSelectionRuntime.reconcileAsync(
                    MyApp.getInstance().getApplicationContext(),
                    reason + "-selection");
        }
        Log.i(TAG, "Secondary data reconciled after " + reason
                + ": changed=" + result.changed
                + ", modules=" + result.refreshedModules);
        return result;
    }

    /**
     * Delay = min(5000 * 2^min(attempt, 3), 60000): attempts 0, 1, 2 wait 5 s, 10 s and 20 s, and
     * every later attempt waits 40 s. While a retry is pending, further failures return early and
     * do not advance the attempt count.
     */
    private synchronized void scheduleSecondaryRefreshRetry() {
        if (isSecondaryRefreshRetryScheduled) {
            return;
        }
        long delayMs = Math.min(
                5_000L * (1L << Math.min(secondaryRefreshRetryAttempt, 3)),
                SECONDARY_REFRESH_RETRY_MAX_MS);
        secondaryRefreshRetryAttempt++;
        isSecondaryRefreshRetryScheduled = true;
        handler.postDelayed(secondaryRefreshRetryRunnable, delayMs);
        Log.i(TAG, "Scheduled secondary refresh retry in " + delayMs + "ms");
    }

    /**
     * Called after a successful refresh and from disconnect(); resetting the counter makes the
     * next failure start again at 5 seconds.
     */
    private synchronized void cancelSecondaryRefreshRetry() {
        if (isSecondaryRefreshRetryScheduled) {
            handler.removeCallbacks(secondaryRefreshRetryRunnable);
        }
        isSecondaryRefreshRetryScheduled = false;
        secondaryRefreshRetryAttempt = 0;
    }

    /**
     * Creates the state store and repository on first need, so each path that reads them calls
     * this first.
     */
    private void ensureStateHelpers() {
        if (stateStore == null) {
            stateStore = new ActivationStateStore(MyApp.getInstance().getApplicationContext());
        }
        if (repository == null) {
            repository = new LocalActivationRepository();
        }
    }

    /**
     * Whitespace-only values count as missing.
     */
    private boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Synchronized and flag-guarded because both the Paho callback thread and the executor call
     * it, and a second chain would double the reconnect rate; the first attempt comes 5 seconds
     * later.
     */
    private synchronized void startReconnectLoop() {
        if (!isReconnectLoopRunning) {
            isReconnectLoopRunning = true;
            Log.i(TAG, "Starting reconnect loop in 5 seconds");
            handler.postDelayed(reconnectRunnable, 5000);
        }
    }

    private synchronized void stopReconnectLoop() {
        if (isReconnectLoopRunning) {
            isReconnectLoopRunning = false;
            handler.removeCallbacks(reconnectRunnable);
            Log.i(TAG, "Stopped reconnect loop");
        }
    }

    /**
     * The first heartbeat is sent straight away on the executor and the next one after an hour
     * through heartbeatRunnable. The flag is set before posting so that the runnable's checks
     * pass.
     */
    private synchronized void startHeartbeatLoop() {
        if (isHeartbeatLoopRunning) {
            return;
        }
        isHeartbeatLoopRunning = true;
        runOnExecutor(() -> sendCloudHeartbeatThroughBoxApp("connected"));
        handler.postDelayed(heartbeatRunnable, CLOUD_HEARTBEAT_INTERVAL_MS);
        Log.i(TAG, "Started secondary cloud heartbeat loop");
    }

    /**
     * Removing the callbacks cancels the next hourly post; the cleared flag makes an
     * already-queued heartbeatRunnable return without sending.
     */
    private synchronized void stopHeartbeatLoop() {
        if (!isHeartbeatLoopRunning) {
            return;
        }
        isHeartbeatLoopRunning = false;
        handler.removeCallbacks(heartbeatRunnable);
        Log.i(TAG, "Stopped secondary cloud heartbeat loop");
    }

    /**
     * Creates a new single-thread executor when there is none or it was shut down, so tasks
     * submitted after disconnect() still run, on that new executor.
     */
    private void runOnExecutor(Runnable task) {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.submit(task);
    }

    /**
     * Clearing the shared instance first makes syncNow() return null. The timers are stopped
     * before the executor is shut down, and shutdownNow() drops queued tasks and interrupts the
     * running one.
     */
    public void disconnect() {
        if (sharedInstance == this) {
            sharedInstance = null;
        }
        stopReconnectLoop();
        stopHeartbeatLoop();
        cancelSecondaryRefreshRetry();  // 确保主动断开也清掉
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
        // The client is disconnected while it is connected, and closed in every case.
        if (posClient != null) {
            try {
                // The callback is detached first so that nothing this client reports during
                // shutdown can restart the loops or queue more work.
                posClient.setCallback(null);
                if (posClient.isConnected()) {
                    try {
                        posClient.disconnect();
                    } catch (MqttException e) {
                        Log.w(TAG, "Graceful MQTT disconnect failed, forcing", e);
                        // Falls back to a forcible disconnect so that close() below still runs.
                        posClient.disconnectForcibly();
                    }
                }
                posClient.close();
                Log.i(TAG, "MQTT client disconnected");
            } catch (MqttException e) {
                Log.e(TAG, "Error disconnecting MQTT client", e);
                DiagnosticLog.event("MQTT_CONNECTION", "BOXAPP_POS_MQTT",
                        "DISCONNECT_FAILED", e);
            }
        }
    }
}
