/*
 * Keeps one MQTT connection to the Enterprise broker per process, subscribed to the store topics
 * of the activated database, and turns each incoming event into a device re-validation or an
 * incremental data refresh. start() creates the shared instance, and its init() queues
 * connectAndSubscribe on a single-thread executor. Network work runs on that executor: connecting,
 * reconnect attempts, device validation, version reconciliation and heartbeats. A main-looper
 * Handler only times the 5-second reconnect loop, the hourly heartbeat and delayed invalidation
 * retries. The started flag is checked by queued tasks and timers, so a stop or a cleared
 * activation turns pending work into no-ops. After a successful data refresh, notifyDataCommitted
 * informs the React Native side and local peers.
 */
package com.mirafen.pos.mqtt;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.WritableMap;
import com.mirafen.pos.BoxApp.helpers.DeviceSnapshotCache;
import com.mirafen.pos.MainBoxAppService;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.activation.ActivationDeviceStateMapper;
import com.mirafen.pos.activation.HeartbeatFailures;
import com.mirafen.pos.activation.dto.DeviceDto;
import com.mirafen.pos.activation.dto.DevicesResponse;
import com.mirafen.pos.activation.repository.EnterpriseActivationRepository;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.diagnostics.NetworkCapture;
import com.mirafen.pos.network.EnterpriseTokenRefresher;
import com.mirafen.pos.network.EnterpriseTrafficAuditRecorder;
import com.mirafen.pos.sync.incremental.IncrementalSyncCoordinator;
import com.mirafen.pos.sync.incremental.SyncInvalidation;
import com.mirafen.pos.sync.local.LocalDataChangedMessage;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Instance state is touched from three threads: the executor, the main looper and Paho's callback
 * thread. For that reason the loop and lifecycle flags are volatile, and their transitions go
 * through synchronized methods.
 */
public class BoxAPPMqttManager {
    private static final String TAG = "EnterpriseMqttManager";
    /**
     * Role value handed to the device mapper when a validated device snapshot is stored.
     */
    private static final String ROLE_MAIN_BOXAPP_POS = "MAIN_BOXAPP_POS";
    /**
     * The ssl scheme makes Paho open a TLS socket to the broker.
     */
    private static final String BROKER_URI = "ssl://broker.example:8883";
    /**
     * Throttle for reconciliation while reconnects keep failing. Attempts come roughly every 5
     * seconds, but versions are compared at most once per minute.
     */
    private static final long DISCONNECTED_RECONCILIATION_INTERVAL_MS = 60_000L;
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, so the periodic heartbeat fires once an hour.
     */
    private static final long CLOUD_HEARTBEAT_INTERVAL_MS = 60L * 60L * 1000L;
    /**
     * Delay before the single second refresh of an invalidation that asks for a consistency retry.
     */
    private static final long INVALIDATION_CONSISTENCY_RETRY_MS = 5_000L;
    /**
     * Each suffix becomes the topic "<databaseCode>/<suffix>". For example, database code "D1"
     * gives "D1/menuChanged". eventFromTopic later strips the prefix back off to get the event
     * name.
     */
    private static final String[] STORE_TOPICS = {
            "deviceChanged",
            "userChanged",
            "menuChanged",
            "categoryChanged",
            "productChanged",
            "modifierChanged",
            "posSettingsChanged",
            "storeProfileChanged",
            "taxChanged",
            "storeLayoutChanged",
            "notification"
    };

    /**
     * Read without locks by the static helpers, which copy it into a local first. A concurrent
     * stop() can then not null it between their checks.
     */
    private static BoxAPPMqttManager sharedInstance;

    /**
     * A repeated call returns early inside init while started is true. An instance that stopped
     * itself through markStopped is reused, and init starts it again with a fresh executor.
     */
    public static synchronized void start() {
        if (sharedInstance == null) {
            sharedInstance = new BoxAPPMqttManager();
        }
        sharedInstance.init();
    }

    /**
     * Dropping the reference after disconnect means the next start() builds an instance with reset
     * flags and no stale client.
     */
    public static synchronized void stop() {
        if (sharedInstance != null) {
            sharedInstance.disconnect();
            sharedInstance = null;
        }
    }

    /**
     * Reports the current Enterprise MQTT socket state as seen by the Paho client.
     *
     * @return {@code true} only when the Enterprise MQTT client is connected.
     */
    public static boolean isEnterpriseConnected() {
        BoxAPPMqttManager manager = sharedInstance;
        // A null manager or a missing client both report false, so callers need no separate
        // started check.
        MqttClient client = manager == null ? null : manager.enterpriseClient;
        return client != null && client.isConnected();
    }

    /**
     * Runs one version reconciliation on the manager's own executor, so it waits behind any
     * connect, validation or heartbeat task already queued. Returns null when no started manager
     * with a live executor exists. If the wait exceeds timeoutMs, future.get throws
     * TimeoutException and the task is not cancelled. Failures inside the task surface as
     * ExecutionException.
     */
    public static IncrementalSyncCoordinator.Result syncNow(long timeoutMs) throws Exception {
        BoxAPPMqttManager manager = sharedInstance;
        ExecutorService executor = manager == null ? null : manager.executorService;
        if (manager == null || !manager.started || executor == null || executor.isShutdown()) {
            return null;
        }
        Future<IncrementalSyncCoordinator.Result> future = executor.submit(() -> {
            // Creates the store and coordinator if connectAndSubscribe has not assigned them, so
            // this task does not depend on how far connection setup got.
            manager.ensureStateHelpers();
            manager.ensureIncrementalSyncCoordinator();
            IncrementalSyncCoordinator.Result result =
                    manager.incrementalSyncCoordinator.reconcileVersions(
                            manager.stateStore.getEnterpriseToken(),
                            manager.stateStore.getOrCreateDeviceId());
            // Only a successful run that changed data is broadcast; success with nothing changed
            // notifies no one.
            if (result.success && result.changed) {
                manager.notifyDataCommitted("manual sync", result.refreshedModules);
            }
            return result;
        });
        return future.get(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Reconsiders Enterprise MQTT connectivity after a network becomes usable.
     *
     * <p>Non-blocking: the check is posted to the main handler. If the client exists and is not
     * connected, the reconnect loop is (re)started immediately.
     */
    public static synchronized void networkAvailable() {
        BoxAPPMqttManager manager = sharedInstance;
        if (manager == null || !manager.started) {
            return;
        }
        manager.handler.post(() -> {
            // Checked again on the main thread because stop() can run between the post and its
            // execution.
            if (!manager.started) {
                return;
            }
            MqttClient existingClient = manager.enterpriseClient;
            // A null client means setup never built one or it was already closed; a connected
            // client needs no reconnect.
            if (existingClient == null || existingClient.isConnected()) {
                return;
            }
            // Setting the flag directly, instead of calling startReconnectLoop, skips that
            // method's 5-second delay. Removing queued ticks first leaves exactly one tick pending
            // rather than two.
            manager.isReconnectLoopRunning = true;
            manager.handler.removeCallbacks(manager.reconnectRunnable);
            manager.handler.post(manager.reconnectRunnable);
        });
    }

    /**
     * Bound to the main looper, so timer callbacks only check flags and hand blocking work to the
     * executor.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Assigned in connectAndSubscribe, or lazily by ensureStateHelpers when another path runs
     * first.
     */
    private ActivationStateStore stateStore;
    private EnterpriseActivationRepository repository;
    /**
     * Created in connectAndSubscribe or lazily by ensureIncrementalSyncCoordinator.
     */
    private IncrementalSyncCoordinator incrementalSyncCoordinator;
    /**
     * Null until connectAndSubscribe builds it, and null again after closeClient.
     */
    private MqttClient enterpriseClient;
    /**
     * Reused for every reconnect attempt; the attempt overwrites the password with the stored
     * token before connecting.
     */
    private MqttConnectOptions connectionOptions;
    /**
     * A single thread serialises all blocking work of this class, so connects, validations and
     * syncs never overlap each other.
     */
    private ExecutorService executorService;
    /**
     * Ensures at most one reconnect attempt is queued or running. It is set before the hand-off to
     * the executor and cleared in the attempt's finally or on rejection.
     */
    private final AtomicBoolean reconnectPending = new AtomicBoolean();
    /**
     * Starts at 0, so the first failed reconnect always reconciles. After that, runs are at least
     * one minute apart.
     */
    private volatile long lastDisconnectedReconciliationAt;
    /**
     * Set on the first connectComplete and never cleared, so every later connect of this instance
     * is logged and audited as a reconnect.
     */
    private volatile boolean hasConnected;
    private volatile boolean isReconnectLoopRunning = false;
    private volatile boolean isHeartbeatLoopRunning = false;
    private volatile boolean started = false;

    /**
     * Main-thread tick of the reconnect loop. It stops the loop once the client is gone or
     * connected; otherwise it queues one connect attempt. The attempt's finally schedules the next
     * tick 5 seconds after the attempt ends, so attempts are spaced by their own duration plus 5
     * seconds, not at a fixed rate.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (!started || !isReconnectLoopRunning) {
                return;
            }
            MqttClient client = enterpriseClient;
            if (client == null || client.isConnected()) {
                stopReconnectLoop();
                return;
            }
            // An attempt is still in flight; its finally block will schedule the next tick.
            if (!reconnectPending.compareAndSet(false, true)) {
                return;
            }
            ExecutorService executor = executorService;
            if (executor == null || executor.isShutdown()) {
                reconnectPending.set(false);
                return;
            }
            try {
                executor.execute(() -> {
                    try {
                        MqttClient enterpriseClient = BoxAPPMqttManager.this.enterpriseClient;
                        // Re-checked on the executor because stop() or a successful connect may
                        // have happened while this task waited in the queue.
                        if (!started || enterpriseClient == null || enterpriseClient.isConnected()) {
                            return;
                        }
                        Log.i(TAG, "Trying Enterprise MQTT reconnect...");
                        String token = stateStore == null ? null : stateStore.getEnterpriseToken();
                        // Always reconnect with the current activation token.
                        if (!isBlank(token)) {
                            // A blank stored token leaves the previous password in the options.
                            connectionOptions.setPassword(token.toCharArray());
                        }
                        // Blocks the executor for up to the 10-second connection timeout. On
                        // success, connectComplete runs and stops this loop.
                        enterpriseClient.connect(connectionOptions);
                    } catch (MqttException e) {
                        EnterpriseTrafficAuditRecorder.recordMqttConnection(
                                "RECONNECT_FAILED",
                                true,
                                e);
                        Log.e(TAG, "Enterprise MQTT reconnect failed", e);
                        // 统一入口：遇到 Not authorized
                        if (e.getReasonCode() ==
                                MqttException.REASON_CODE_FAILED_AUTHENTICATION
                                || e.getReasonCode() ==
                                MqttException.REASON_CODE_NOT_AUTHORIZED) {
                            // Only authentication and authorization reason codes trigger a token
                            // refresh; network or timeout failures just retry.
                            String refreshToken = stateStore == null
                                    ? null
                                    : stateStore.getEnterpriseToken();
                            EnterpriseTokenRefresher.refresh(refreshToken);
                        }
                        // Runs inline on the executor before the finally block; its own one-minute
                        // throttle keeps it from running on every 5-second attempt.
                        reconcileWhileMqttUnavailable();
                    } finally {
                        reconnectPending.set(false);
                        // Rescheduling is done on the main thread, so the flag check and
                        // removeCallbacks happen on the same thread as networkAvailable's handling
                        // of the loop.
                        handler.post(() -> {
                            if (started && isReconnectLoopRunning) {
                                handler.removeCallbacks(reconnectRunnable);
                                handler.postDelayed(reconnectRunnable, 5_000L);
                            }
                        });
                    }
                });
            } catch (RejectedExecutionException e) {
                reconnectPending.set(false);
            }
        }
    };

    /**
     * Reschedules itself hourly while the heartbeat flag is set. The heartbeat itself is queued on
     * the executor, so this tick never blocks the main thread.
     */
    private final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (!started || !isHeartbeatLoopRunning) {
                return;
            }
            sendCloudHeartbeat("periodic");
            handler.postDelayed(this, CLOUD_HEARTBEAT_INTERVAL_MS);
        }
    };

    /**
     * Synchronization together with the started check means concurrent calls launch only one
     * connection. Each start gets a new single-thread executor.
     */
    public synchronized void init() {
        if (started) {
            Log.i(TAG, "Enterprise MQTT already started");
            return;
        }
        started = true;
        executorService = Executors.newSingleThreadExecutor();
        executorService.submit(this::connectAndSubscribe);
    }

    /**
     * Connects over MQTTS on port {@code 8883}: username is the store code, password is the
     * Enterprise activation token, clean session is disabled, and the client id is the
     * activation {@code deviceId}.
     */
    private void connectAndSubscribe() {
        try {
            MyApp app = MyApp.getInstance();
            // Replaces any helper created lazily earlier, so each connection run reads fresh
            // activation state.
            stateStore = new ActivationStateStore(app.getApplicationContext());
            repository = new EnterpriseActivationRepository();

            String token = stateStore.getEnterpriseToken();
            String storeCode = stateStore.getStoreCode();
            String databaseCode = stateStore.getDatabaseCode();
            String clientId = stateStore.getOrCreateDeviceId();
            // All four values are required. If any is missing, markStopped shuts the executor down
            // and no reconnect loop is started, so the manager stays idle until started again.
            if (isBlank(token) || isBlank(storeCode) || isBlank(databaseCode) || isBlank(clientId)) {
                Log.w(TAG, "Enterprise MQTT skipped; activation token, database/store code, or deviceId is missing");
                markStopped();
                return;
            }

            // Created only after the activation check passes; other paths create it lazily if they
            // run without it.
            incrementalSyncCoordinator = new IncrementalSyncCoordinator(app.getApplicationContext());

            app.setEnterpriseToken(token);
            app.setStoreCode(storeCode);

            // The client id is the activation device id, and MemoryPersistence keeps in-flight QoS
            // state only in memory, so it is lost if the process dies.
            enterpriseClient = new MqttClient(BROKER_URI, clientId, new MemoryPersistence());

            MqttConnectOptions options = new MqttConnectOptions();
            // With clean session off, the broker keeps this client id's subscriptions and QoS 1
            // messages across disconnects. Automatic reconnect is off because reconnectRunnable
            // retries and refreshes the password itself.
            options.setCleanSession(false);
            options.setAutomaticReconnect(false);
            // Ten-second connect timeout and a 60-second keep-alive, both in seconds as Paho
            // expects.
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(60);
            options.setUserName(storeCode);
            options.setPassword(token.toCharArray());
            connectionOptions = options;

            enterpriseClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // Ignores a connect that completes after stop() or after the activation was
                    // cleared.
                    if (!started) return;
                    boolean reconnected = hasConnected;
                    hasConnected = true;
                    EnterpriseTrafficAuditRecorder.recordMqttConnection(
                            reconnected ? "RECONNECTED" : "CONNECTED", reconnected, null);
                    try {
                        // Subscribes again on every connect, not just the first.
                        subscribeToStoreTopics(databaseCode);
                        Log.i(TAG, "Enterprise MQTT connected: " + serverURI);
                        // Queued in this order on the single thread, so device validation always
                        // finishes before the version reconciliation starts.
                        runOnExecutor(() -> validateDeviceAfterMqtt(reconnected ? "reconnected" : "connected"));
                        // The token and clientId captured by this lambda are those read when the
                        // client was built; reconnects reuse them rather than rereading the store.
                        runOnExecutor(() -> reconcileDataAfterConnect(token, clientId, reconnected));
                        // A no-op when the loop already runs, which it does after any earlier
                        // connect, because connection loss does not stop it.
                        startHeartbeatLoop();
                    } catch (MqttException e) {
                        EnterpriseTrafficAuditRecorder.recordMqttConnection(
                                "SUBSCRIBE_FAILED", reconnect, e);
                        Log.e(TAG, "Enterprise MQTT subscribe failed", e);
                        // Drop the connection on the executor and reconnect, so the next connect
                        // subscribes again.
                        stopReconnectLoop();
                        runOnExecutor(() -> {
                            MqttClient client = enterpriseClient;
                            try {
                                if (client != null && client.isConnected()) {
                                    client.disconnect();
                                }
                            } catch (MqttException disconnectError) {
                                Log.e(TAG, "Enterprise MQTT disconnect after subscribe failure failed",
                                        disconnectError);
                            }
                            startReconnectLoop();
                        });
                        return;
                    }
                    // Reached only when subscribing succeeded.
                    stopReconnectLoop();
                }

                @Override
                public void connectionLost(Throwable cause) {
                    EnterpriseTrafficAuditRecorder.recordMqttConnection(
                            "CONNECTION_LOST", false,
                            cause == null ? new MqttException(MqttException.REASON_CODE_CONNECTION_LOST) : cause);
                    Log.e(TAG, "Enterprise MQTT connection lost: "
                            + (cause == null ? "unknown" : cause.getMessage()), cause);
                    MainBoxAppService.logState(MyApp.getInstance(), "mqtt-connection-lost");
                    // Only the reconnect loop is started here; the heartbeat loop keeps running
                    // while disconnected.
                    startReconnectLoop();
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // Runs on Paho's callback thread; handleMessage only parses and queues work,
                    // so the callback returns quickly.
                    handleMessage(topic, message);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    Log.i(TAG, "Enterprise MQTT delivery complete");
                }
            });

            enterpriseClient.connect(options);
        } catch (MqttException e) {
            EnterpriseTrafficAuditRecorder.recordMqttConnection("CONNECT_FAILED", false, e);
            Log.e(TAG, "Enterprise MQTT connect failed", e);
            startReconnectLoop();
        }
    }

    /**
     * Subscriptions use QoS 1. The first failing topic throws out of the loop, and connectComplete
     * then drops the connection so the next connect resubscribes to every topic.
     */
    private void subscribeToStoreTopics(String databaseCode) throws MqttException {
        for (String topicSuffix : STORE_TOPICS) {
            String topic = databaseCode + "/" + topicSuffix;
            enterpriseClient.subscribe(topic, 1);
            DiagnosticLog.event("MQTT_SUBSCRIBED", "ENTERPRISE_MQTT", topic, null);
            Log.i(TAG, "Subscribed to " + topic);
        }
    }

    private void handleMessage(String topic, MqttMessage message) {
        byte[] payloadBytes = message.getPayload();
        // Raw bytes are captured before decoding, so diagnostics see exactly what arrived.
        NetworkCapture.mqtt(
                "ENTERPRISE_MQTT",
                "RECEIVED",
                topic,
                payloadBytes,
                message.getQos(),
                message.isRetained(),
                message.isDuplicate(),
                "Enterprise");
        // UTF-8 decoding never throws; malformed bytes become replacement characters.
        String payload = new String(payloadBytes, StandardCharsets.UTF_8);
        String event = eventFromTopic(topic);
        EnterpriseTrafficAuditRecorder.recordMqttMessage(
                event, payloadBytes.length, message.getQos(), message.isRetained(),
                message.isDuplicate());
        Log.i(TAG, "Enterprise MQTT message event=" + event + ", topic=" + topic
                + ", bytes=" + payloadBytes.length);
        // The React Native event fires for every topic, before any refresh finishes, so listeners
        // see the message ahead of the data commit.
        if (MyApp.mqttEventModule != null) {
            MyApp.mqttEventModule.emitEnterpriseMqttMessage(event, topic, payload);
        }

        // deviceChanged is never parsed as a sync invalidation; it only triggers device
        // validation.
        if ("deviceChanged".equals(event)) {
            runOnExecutor(() -> validateDeviceAfterMqtt(event));
            return;
        }

        SyncInvalidation invalidation = SyncInvalidation.parse(event, payload);
        // When the parsed invalidation needs no refresh, handling ends after the emit above.
        if (invalidation.requiresRefresh()) {
            runOnExecutor(() -> refreshAfterInvalidation(invalidation));
            if (invalidation.requiresConsistencyRetry()) {
                // Retry the refresh once after a short delay to pick up late server-side commits.
                handler.postDelayed(() -> runOnExecutor(() -> refreshAfterInvalidation(invalidation)),
                        INVALIDATION_CONSISTENCY_RETRY_MS);
            }
        }
    }

    /**
     * Failure is only logged; no retry is scheduled, and the hourly heartbeat reconciliation is
     * the next chance to catch missed changes.
     */
    private void reconcileDataAfterConnect(String token, String deviceId, boolean reconnected) {
        try {
            ensureIncrementalSyncCoordinator();
            IncrementalSyncCoordinator.Result result =
                    incrementalSyncCoordinator.reconcileVersions(token, deviceId);
            if (!result.success) {
                Log.w(TAG, "Version reconciliation failed after "
                        + (reconnected ? "reconnect" : "connect") + ": " + result.errorMessage);
                return;
            }
            if (result.changed) {
                notifyDataCommitted("version reconciliation", result.refreshedModules);
            }
        } catch (RuntimeException e) {
            // Data reconciliation is best-effort; log and keep the executor alive.
            Log.e(TAG, "Version reconciliation crashed", e);
        }
    }

    private void refreshAfterInvalidation(SyncInvalidation invalidation) {
        try {
            ensureStateHelpers();
            ensureIncrementalSyncCoordinator();
            // Token and device id are reread here, unlike after connect, so a token refreshed
            // since connecting is used.
            String token = stateStore.getEnterpriseToken();
            String deviceId = stateStore.getOrCreateDeviceId();
            if (isBlank(token) || isBlank(deviceId)) {
                Log.w(TAG, "Ignoring " + invalidation.event + "; token or deviceId is missing");
                return;
            }
            IncrementalSyncCoordinator.Result result =
                    incrementalSyncCoordinator.refreshInvalidation(token, deviceId, invalidation);
            if (!result.success) {
                Log.w(TAG, "Refresh after " + invalidation.event + " failed: " + result.errorMessage);
                return;
            }
            if (result.changed) {
                notifyDataCommitted(invalidation.event, result.refreshedModules);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Refresh after " + invalidation.event + " crashed", e);
        }
    }

    /**
     * The React Native side is notified before local peers. The modules are serialized and parsed
     * back, and the payload is published on the "boxapp" topic only if that parse returns
     * non-null.
     */
    private void notifyDataCommitted(String reason, Collection<String> modules) {
        if (MyApp.mqttEventModule != null) {
            MyApp.mqttEventModule.emitDataUpdated();
        }
        String payload = LocalDataChangedMessage.toJson(modules);
        if (LocalDataChangedMessage.parse(payload) != null) {
            // Forward the refreshed modules to local peers.
            SharedLocalMqttClient.publish("boxapp", payload);
        }
        Log.i(TAG, "Committed Enterprise refresh after " + reason + ": " + modules);
    }

    /**
     * Validates the current device against the Enterprise device list after an MQTT event.
     *
     * <ul>
     *   <li>Current device returned with an active status: update license window and snapshot.</li>
     *   <li>Current device returned with an inactive status: clear local activation.</li>
     *   <li>Current device missing from the list: clear local activation.</li>
     * </ul>
     */
    private void validateDeviceAfterMqtt(String triggerEvent) {
        try {
            ensureStateHelpers();
            String token = stateStore.getEnterpriseToken();
            String storeCode = stateStore.getStoreCode();
            String deviceId = stateStore.getOrCreateDeviceId();
            if (isBlank(token) || isBlank(storeCode) || isBlank(deviceId)) {
                Log.w(TAG, "Ignoring " + triggerEvent + "; token, store code, or deviceId is missing");
                return;
            }

            // Any exception from the fetch skips every branch below, so network errors never clear
            // activation.
            DevicesResponse response = fetchAndCacheDevices(token, storeCode, triggerEvent);
            DeviceDto current = response.findDevice(deviceId);
            if (current == null) {
                clearActivationAndNotify(triggerEvent + ": current device was not returned by getDevices");
                return;
            }
            String status = current.status;
            if (ActivationDeviceStateMapper.isInactive(status)) {
                clearActivationAndNotify(triggerEvent + ": current device status is " + status);
                return;
            }
            // The license window and snapshot are updated only for an active device; inactive or
            // missing devices take the clearing branches above.
            stateStore.updateLicenseWindow(current.endDate, current.graceDays, response.stamp);

            WritableMap activeDevice = stateStore.updateDeviceSnapshot(
                    ActivationDeviceStateMapper.toValues(
                            current,
                            ROLE_MAIN_BOXAPP_POS,
                            token,
                            null,
                            9999,
                            deviceId));
            if (MyApp.mqttEventModule != null) {
                MyApp.mqttEventModule.emitActivationStateChanged(activeDevice);
            }
            Log.i(TAG, "Device validation after " + triggerEvent + " passed for deviceId=" + deviceId);
            // Local peers are told to refresh only after validation passed; a cleared activation
            // tells them nothing here.
            notifyLocalDevicesChanged(triggerEvent);
            try {
                // A failed heartbeat here is only logged. Unlike sendCloudHeartbeat, it does not
                // trigger another validation.
                repository.heartbeat(token, deviceId);
            } catch (Exception heartbeatError) {
                Log.w(TAG, "Heartbeat after " + triggerEvent + " failed: "
                        + heartbeatError.getMessage());
            }
        } catch (Exception e) {
            Log.e(TAG, "Device validation after " + triggerEvent + " failed", e);
        }
    }

    /**
     * The snapshot cache is written on every successful fetch, before the caller inspects the
     * device. Exceptions from getDevices reach the caller unchanged.
     */
    private DevicesResponse fetchAndCacheDevices(String token, String storeCode, String triggerEvent)
            throws Exception {
        DevicesResponse response = repository.getDevices(token);
        DeviceSnapshotCache.save(response, storeCode);
        Log.i(TAG, "Cached Enterprise device snapshot after " + triggerEvent);
        return response;
    }

    /**
     * Publishes a local {@code device_changed} message so peers refresh their device list.
     */
    private void notifyLocalDevicesChanged(String triggerEvent) {
        SharedLocalMqttClient.publish("boxapp", "device_changed");
        Log.i(TAG, "Published local device change notification after " + triggerEvent);
    }

    /**
     * Queued on the executor. Order: heartbeat, then a license-window check, then, only for the
     * hourly "periodic" reason, version reconciliation. The "connected" call skips reconciliation
     * because connectComplete has already queued one.
     */
    private void sendCloudHeartbeat(String reason) {
        runOnExecutor(() -> {
            try {
                ensureStateHelpers();
                String token = stateStore.getEnterpriseToken();
                String deviceId = stateStore.getOrCreateDeviceId();
                if (isBlank(token) || isBlank(deviceId)) {
                    Log.w(TAG, "BoxApp heartbeat skipped; token or deviceId is missing");
                    return;
                }
                repository.heartbeat(token, deviceId);
                Log.i(TAG, "BoxApp cloud heartbeat sent: " + reason
                        + ", deviceId=" + deviceId);
                refreshLicenseWindow(token, deviceId, reason);
                if ("periodic".equals(reason)) {
                    // MQTT invalidation is primary; hourly version compare is a safety net.
                    reconcileDataVersionsFallback(token, deviceId);
                }
            } catch (Exception e) {
                Log.w(TAG, "BoxApp cloud heartbeat failed: " + reason
                        + ", " + e.getMessage());
                if (HeartbeatFailures.indicatesDeviceGone(e)) {
                    // The heartbeat suggests the device was removed; re-validate it.
                    validateDeviceAfterMqtt("heartbeat device-not-found");
                }
            }
        });
    }

    /**
     * Any missing or inactive device escalates to full validation, which fetches the list again
     * and may clear activation. Exceptions are logged only, so a heartbeat that already succeeded
     * is not reported as failed.
     */
    private void refreshLicenseWindow(String token, String deviceId, String triggerEvent) {
        try {
            String storeCode = stateStore.getStoreCode();
            if (isBlank(storeCode)) return;
            // License window data comes from getDevices(), so read device state after the heartbeat.
            DevicesResponse response = fetchAndCacheDevices(token, storeCode, triggerEvent + " license check");
            DeviceDto current = response.findDevice(deviceId);
            if (current == null || ActivationDeviceStateMapper.isInactive(current.status)) {
                validateDeviceAfterMqtt(triggerEvent + " license check");
                return;
            }
            stateStore.updateLicenseWindow(current.endDate, current.graceDays, response.stamp);
        } catch (Exception e) {
            Log.w(TAG, "License window refresh failed after " + triggerEvent
                    + ": " + e.getMessage());
        }
    }

    /**
     * Hourly version reconciliation: refreshes only the modules whose versions changed.
     */
    private void reconcileDataVersionsFallback(String token, String deviceId) {
        // RuntimeException is caught so the heartbeat task finishes; failures wait for the next
        // hourly run.
        try {
            ensureIncrementalSyncCoordinator();
            IncrementalSyncCoordinator.Result result =
                    incrementalSyncCoordinator.reconcileVersions(token, deviceId);
            if (!result.success) {
                Log.w(TAG, "Hourly data-version reconciliation failed: " + result.errorMessage);
                return;
            }
            if (result.changed) {
                notifyDataCommitted("hourly data-version reconciliation", result.refreshedModules);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Hourly data-version reconciliation crashed", e);
        }
    }

    /**
     * Order matters: caches and stored activation are cleared and the runtime stopped before the
     * UI gets the cleared state. Only then are the client and executor shut down. This normally
     * runs on the executor thread itself; shutdown lets the current task finish, and the started
     * check in runOnExecutor's wrapper skips queued tasks.
     */
    private void clearActivationAndNotify(String reason) {
        ensureStateHelpers();
        DeviceSnapshotCache.clear();
        WritableMap cleared = stateStore.clearActivation();
        MyApp.getInstance().stopBoxAppRuntime();
        // Also reset cached secondary runtime choices.
        MyApp.getInstance().clearSecondaryRuntime();
        Log.w(TAG, "Cleared local activation: " + reason);
        if (MyApp.mqttEventModule != null) {
            MyApp.mqttEventModule.emitActivationStateChanged(cleared);
        }
        stopClientAfterActivationCleared();
    }

    /**
     * Lazily fills helpers for paths that can run before or without connectAndSubscribe assigning
     * them.
     */
    private void ensureStateHelpers() {
        if (stateStore == null) {
            stateStore = new ActivationStateStore(MyApp.getInstance().getApplicationContext());
        }
        if (repository == null) {
            repository = new EnterpriseActivationRepository();
        }
    }

    private void ensureIncrementalSyncCoordinator() {
        if (incrementalSyncCoordinator == null) {
            incrementalSyncCoordinator = new IncrementalSyncCoordinator(
                    MyApp.getInstance().getApplicationContext());
        }
    }

    /**
     * Returns the text after the first slash: "D1/menuChanged" gives "menuChanged" and "a/b/c"
     * gives "b/c". A topic with no slash, or ending right after its first slash such as "abc/", is
     * returned whole.
     */
    private String eventFromTopic(String topic) {
        int slash = topic.indexOf("/");
        return slash >= 0 && slash + 1 < topic.length() ? topic.substring(slash + 1) : topic;
    }

    private boolean isBlank(String value) {
        // Whitespace-only strings count as blank, so "  " is treated like a missing token.
        return value == null || value.trim().isEmpty();
    }

    /**
     * Silently drops the task when stopped, when the executor is shut down, or when execution is
     * rejected. started is checked again when the task actually runs.
     */
    private void runOnExecutor(Runnable task) {
        ExecutorService executor = executorService;
        if (!started || executor == null || executor.isShutdown()) return;
        try {
            executor.execute(() -> {
                if (started) task.run();
            });
        } catch (RejectedExecutionException ignored) {
        }
    }

    /**
     * Throttled by wall-clock time. With the last run at 0, a failure at 65,000 ms runs, since
     * 65,000 ≥ 60,000, and one at 70,000 ms is skipped.
     */
    private void reconcileWhileMqttUnavailable() {
        long now = System.currentTimeMillis();
        if (now - lastDisconnectedReconciliationAt < DISCONNECTED_RECONCILIATION_INTERVAL_MS) {
            return;
        }
        // Stamped before the work starts, so a crash or failed sync still counts toward the
        // one-minute spacing.
        lastDisconnectedReconciliationAt = now;
        try {
            ensureStateHelpers();
            ensureIncrementalSyncCoordinator();
            String token = stateStore.getEnterpriseToken();
            String deviceId = stateStore.getOrCreateDeviceId();
            if (isBlank(token) || isBlank(deviceId)) return;
            IncrementalSyncCoordinator.Result result =
                    incrementalSyncCoordinator.reconcileVersions(token, deviceId);
            if (!result.success) {
                Log.w(TAG, "Disconnected data reconciliation failed: " + result.errorMessage);
                return;
            }
            if (result.changed) {
                notifyDataCommitted("MQTT-disconnected reconciliation", result.refreshedModules);
            }
        } catch (RuntimeException e) {
            // Log and continue so the reconnect loop keeps running.
            Log.e(TAG, "Disconnected data reconciliation crashed", e);
        }
    }

    /**
     * Idempotent; the first tick runs 5 seconds later, and each finished attempt schedules the
     * next.
     */
    private synchronized void startReconnectLoop() {
        if (!isReconnectLoopRunning) {
            isReconnectLoopRunning = true;
            Log.i(TAG, "Starting Enterprise MQTT reconnect loop in 5 seconds");
            handler.postDelayed(reconnectRunnable, 5_000L);
        }
    }

    /**
     * Clearing the flag also stops a tick that is already in flight, because its finally block
     * only reschedules while the flag is set.
     */
    private synchronized void stopReconnectLoop() {
        if (isReconnectLoopRunning) {
            isReconnectLoopRunning = false;
            handler.removeCallbacks(reconnectRunnable);
            Log.i(TAG, "Stopped Enterprise MQTT reconnect loop");
        }
    }

    /**
     * One heartbeat is sent immediately, and heartbeatRunnable then repeats every hour.
     */
    private synchronized void startHeartbeatLoop() {
        if (isHeartbeatLoopRunning) return;
        isHeartbeatLoopRunning = true;
        // Send one heartbeat immediately, then every hour.
        sendCloudHeartbeat("connected");
        handler.postDelayed(heartbeatRunnable, CLOUD_HEARTBEAT_INTERVAL_MS);
        Log.i(TAG, "Started BoxApp cloud heartbeat loop");
    }

    /**
     * Removing the callback cancels only the pending tick; a heartbeat already queued on the
     * executor still runs if started is true.
     */
    private synchronized void stopHeartbeatLoop() {
        if (!isHeartbeatLoopRunning) return;
        isHeartbeatLoopRunning = false;
        handler.removeCallbacks(heartbeatRunnable);
        Log.i(TAG, "Stopped BoxApp cloud heartbeat loop");
    }

    /**
     * Used when activation data is incomplete. It leaves sharedInstance in place, so a later
     * start() can reuse this object.
     */
    private synchronized void markStopped() {
        started = false;
        stopReconnectLoop();
        stopHeartbeatLoop();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }

    /**
     * Also clears sharedInstance, so syncNow and networkAvailable find no manager until start() is
     * called again.
     */
    private synchronized void stopClientAfterActivationCleared() {
        started = false;
        stopReconnectLoop();
        stopHeartbeatLoop();
        closeClient();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        if (sharedInstance == this) {
            sharedInstance = null;
        }
    }

    /**
     * shutdownNow interrupts the running task and discards queued ones, unlike the graceful
     * shutdown used by the other stop paths.
     */
    public synchronized void disconnect() {
        started = false;
        stopReconnectLoop();
        stopHeartbeatLoop();
        closeClient();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
    }

    /**
     * Disconnects only when connected and then closes. If that fails, it forces a disconnect and
     * closes again. The finally block always nulls the field, so a later reconnect tick finds no
     * client and stops the loop.
     */
    private void closeClient() {
        if (enterpriseClient == null) return;
        try {
            boolean connected = enterpriseClient.isConnected();
            if (connected) {
                enterpriseClient.disconnect();
            }
            enterpriseClient.close();
            if (connected) {
                EnterpriseTrafficAuditRecorder.recordMqttConnection(
                        "DISCONNECTED", false, null);
            }
            Log.i(TAG, "Enterprise MQTT client disconnected");
        } catch (MqttException e) {
            EnterpriseTrafficAuditRecorder.recordMqttConnection(
                    "DISCONNECT_FAILED", false, e);
            Log.e(TAG, "Error disconnecting Enterprise MQTT client", e);
            try {
                if (enterpriseClient.isConnected()) {
                    enterpriseClient.disconnectForcibly();
                }
                enterpriseClient.close();
            } catch (MqttException closeError) {
                Log.e(TAG, "Error closing Enterprise MQTT client", closeError);
            }
        } finally {
            enterpriseClient = null;
        }
    }
}
