/*
 * Application entry point that sets up React Native, shared HTTP logging and diagnostics, then
 * brings the device up in one of two roles taken from stored activation state. A main device runs
 * the local runtime: foreground service, MQTT broker, mDNS advertising, an HTTP API on port 9999
 * and the sync coordinators. A secondary device only points its base URL at a main device's host
 * and starts a foreground service. Role state lives in instance fields read through getters, and
 * startBoxAppRuntime, stopBoxAppRuntime, configureSecondaryRuntime and clearSecondaryRuntime are
 * synchronized so role changes do not interleave.
 */
package com.mirafen.pos;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.BoxApp.server.BoxAppMQTT;
import com.mirafen.pos.BoxApp.server.MDNSServer;
import com.mirafen.pos.BoxApp.server.MyHttpServer;
import com.mirafen.pos.auth.ManagerApprovalRegistry;
import com.mirafen.pos.auth.StaffSessionRegistry;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.bridge.MqttEventModule;
import com.mirafen.pos.cash.CashMovementSyncCoordinator;
import com.mirafen.pos.catalog.selection.MenuSelectionRuntime;
import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.diagnostics.SupportLogUploadCoordinator;
import com.mirafen.pos.mqtt.BoxAPPMqttManager;
import com.mirafen.pos.mqtt.SharedLocalMqttClient;
import com.mirafen.pos.network.EnterpriseTrafficAuditRecorder;
import com.mirafen.pos.network.FailureLoggingInterceptor;
import com.mirafen.pos.network.NetworkTraceInterceptor;
import com.mirafen.pos.order.audit.AuditLogRetentionCoordinator;
import com.mirafen.pos.order.sync.OrderSyncCoordinator;
import com.mirafen.pos.order.work.OrderWorkIntentCoordinator;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MyApp extends Application implements ReactApplication {

    private static final String TAG = "MyApp";
    private static final int BOXAPP_HTTP_PORT = 9999;
    private static final String ROLE_MAIN_BOXAPP_POS = "MAIN_BOXAPP_POS";
    private static final String ROLE_SECONDARY_POS = "SECONDARY_POS";

    /**
     * Assigned in onCreate, so getInstance returns null for any caller that runs before the
     * application has been created.
     */
    private static MyApp instance;
    public static MqttEventModule mqttEventModule;

    private String enterPriseURL;
    private String baseUrl;
    private String boxAPPName;
    private String enterpriseToken;
    private String storeCode;
    private String accessToken;
    private String boxAppName;
    private String deviceID;
    /**
     * Starts true and is cleared only after onCreate has finished hydrating from activation state,
     * so readers can tell whether startup restoration is still in progress.
     */
    private boolean isInitializingData = true;
    private String boxAppIp;
    private BoxAppDatabase boxAppDatabase;
    private boolean isBoxApp = false;
    /**
     * Records only whether this class last started or stopped MyForegroundService. It is not
     * updated if the service stops by itself.
     */
    private boolean serviceStarted = false;
    /**
     * Guards startBoxAppRuntime so the runtime is built once. It is reset both by
     * stopBoxAppRuntime and by a failed HTTP server start, which allows a retry.
     */
    private boolean boxAppRuntimeStarted = false;

    private MyHttpServer boxAppHttpServer;
    private MDNSServer mdnsServer;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support is off, so no development server connection is attempted.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.asList(new MainReactPackage(), new PosReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here rather than in onCreate so diagnostic logging is ready before any of the
        // onCreate steps run.
        DiagnosticLog.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Native libraries must be loadable before React Native or anything else touches them.
        SoLoader.init(this, false);
        DiagnosticLog.refreshDeviceIdentity(this);

        // Set before hydration so getInstance already returns this object during the startup work
        // that follows.
        instance = this;
        // The factory is used for every OkHttp client React Native builds. Per OkHttp semantics,
        // the application interceptor sees each call once, while the network interceptor sees each
        // request actually sent on the network.
        OkHttpClientProvider.setOkHttpClientFactory(() ->
                OkHttpClientProvider.createClientBuilder()
                        .addInterceptor(new FailureLoggingInterceptor("POS_HTTP"))
                        .addNetworkInterceptor(new NetworkTraceInterceptor("POS_HTTP"))
                        .build());

        // Loads the time-zone data for the java.time backport before any date code runs.
        AndroidThreeTen.init(this);

        initAppDirectories();
        hydrateRuntimeFromActivationState();
        setIsInitializingData(false);
        SupportLogUploadCoordinator.start();
    }

    private void initAppDirectories() {
        // Absolute paths under the app's private data directory. mkdirs also creates missing
        // parents, and its boolean result is not checked, so a failure here passes silently.
        File posPicDir = new File("/data/data/com.mirafen.pos/files/pos/pic/");
        if (!posPicDir.exists()) {
            posPicDir.mkdirs();
        }

        File boxAppPicDir = new File("/data/data/com.mirafen.pos/files/boxapp/pic/");
        if (!boxAppPicDir.exists()) {
            boxAppPicDir.mkdirs();
        }
    }

    /**
     * Copies non-blank store code and token into memory, then picks a role. Main needs
     * registration, the MAIN role and both values non-blank. Secondary needs only registration and
     * the SECONDARY role. For example, a registered MAIN device with a blank token fails the first
     * test and also the second, so no runtime starts.
     */
    private void hydrateRuntimeFromActivationState() {
        ActivationStateStore store = new ActivationStateStore(getApplicationContext());
        String storedStoreCode = store.getStoreCode();
        String storedToken = store.getEnterpriseToken();
        String role = store.getRole();

        if (!isBlank(storedStoreCode)) {
            setStoreCode(storedStoreCode);
        }
        if (!isBlank(storedToken)) {
            setEnterpriseToken(storedToken);
        }

        if (store.isRegistered() && ROLE_MAIN_BOXAPP_POS.equals(role) && !isBlank(storedStoreCode) && !isBlank(storedToken)) {
            startBoxAppRuntime();
            BoxAPPMqttManager.start();
            MenuSelectionRuntime.reconcileAsync(getApplicationContext(), "startup");
            return;
        }

        if (store.isRegistered() && ROLE_SECONDARY_POS.equals(role)) {
            // The stored host may be blank; configureSecondaryRuntime then returns without
            // changing anything.
            String boxAppHost = store.getBoxAppIp();
            int boxAppPort = store.getBoxAppPort();
            configureSecondaryRuntime(boxAppHost, boxAppPort);
            MenuSelectionRuntime.reconcileAsync(getApplicationContext(), "startup");
        }
    }

    public static MyApp getInstance() {
        return instance;
    }

    public synchronized void startBoxAppRuntime() {
        // Runs before the started check, so every call keeps the service running even when the
        // rest of the runtime is already up.
        MainBoxAppService.ensureStarted(this);
        if (boxAppRuntimeStarted) {
            return;
        }

        // Clears staff sessions and manager approvals so none carry over into the newly started
        // runtime.
        StaffSessionRegistry.getInstance().revokeAll();
        ManagerApprovalRegistry.getInstance().revokeAll();

        boxAppDatabase = BoxAppDatabase.getInstance(this);
        isBoxApp = true;
        boxAppRuntimeStarted = true;
        EnterpriseTrafficAuditRecorder.flushPending();
        setEnterPriseURL();
        setBoxAPPName("boxapp");
        // May be null when no non-loopback IPv4 address is found; it is stored as is.
        String localIp = getLocalIpAddress();
        setBoxAppIp(localIp);
        // The device reaches its own API through loopback, so base URL users work the same on main
        // and secondary devices.
        setBaseUrl("http://localhost:" + BOXAPP_HTTP_PORT + "/");

        BoxAppMQTT.startMQTTServer();

        mdnsServer = new MDNSServer(getApplicationContext());
        mdnsServer.startMDNS();

        // Only the HTTP server start is inside the try. The coordinators start only after it
        // succeeds, so they never run without the local API.
        boxAppHttpServer = new MyHttpServer(BOXAPP_HTTP_PORT);
        try {
            boxAppHttpServer.start();
            SharedLocalMqttClient.init();
            OrderSyncCoordinator.start();
            CashMovementSyncCoordinator.start();
            OrderWorkIntentCoordinator.start();
            AuditLogRetentionCoordinator.start();
            Log.i(TAG, "BoxApp runtime started on port " + BOXAPP_HTTP_PORT);
        } catch (IOException e) {
            // Rolls back the flags, mDNS and MQTT broker so a later call can retry. The service,
            // database, names and URL fields stay as already set.
            boxAppRuntimeStarted = false;
            isBoxApp = false;
            boxAppHttpServer = null;
            mdnsServer.stopMDNS();
            mdnsServer = null;
            BoxAppMQTT.stopMQTTServer();
            Log.e(TAG, "BoxApp server failed to start: " + e.getMessage(), e);
            DiagnosticLog.event("SERVER_START_FAILED", "BOXAPP_POS_API_SERVER", "start HTTP server", e);
        }
    }

    public synchronized void stopBoxAppRuntime() {
        // Runs every step unconditionally, so calling it when the runtime was never started is
        // tolerated. The null checks below keep repeated calls from stopping the servers twice.
        stopService(new Intent(this, MainBoxAppService.class));
        StaffSessionRegistry.getInstance().revokeAll();
        ManagerApprovalRegistry.getInstance().revokeAll();
        OrderSyncCoordinator.stop();
        CashMovementSyncCoordinator.stop();
        OrderWorkIntentCoordinator.stop();
        AuditLogRetentionCoordinator.stop();

        if (boxAppHttpServer != null) {
            boxAppHttpServer.stop();
            boxAppHttpServer = null;
        }

        if (mdnsServer != null) {
            mdnsServer.stopMDNS();
            mdnsServer = null;
        }

        SharedLocalMqttClient.disconnect();
        BoxAppMQTT.stopMQTTServer();
        BoxAPPMqttManager.stop();

        boxAppRuntimeStarted = false;
        isBoxApp = false;
    }

    public synchronized void configureSecondaryRuntime(String boxAppHost, int port) {
        // A blank host leaves the current IP, base URL and service untouched.
        if (isBlank(boxAppHost)) {
            return;
        }
        // Fall back to the default BoxApp port when none is stored
        int resolvedPort = port > 0 ? port : BOXAPP_HTTP_PORT;
        String trimmedHost = boxAppHost.trim();
        String baseUrlValue = "http://" + trimmedHost + ":" + resolvedPort + "/";

        setBoxAppIp(trimmedHost);
        setBaseUrl(baseUrlValue);
        setBoxAPPName("boxapp");
        // Started on every call, so a running service also validates again (e.g. once activation
        // completes).
        startMyForegroundService();
    }

    public synchronized void clearSecondaryRuntime() {
        // Leaves isBoxApp and the main runtime untouched; only the secondary connection state is
        // cleared.
        setBoxAppIp(null);
        setBaseUrl(null);
        stopMyForegroundService();
        SharedLocalMqttClient.disconnect();
    }

    public BoxAppDatabase getBoxAppDatabase() {
        // Lazily fetched so callers get a database even before or without startBoxAppRuntime.
        if (boxAppDatabase == null) {
            boxAppDatabase = BoxAppDatabase.getInstance(this);
        }
        return boxAppDatabase;
    }

    public boolean getIsBoxApp() { return isBoxApp; }

    public String getEnterpriseToken() { return enterpriseToken; }

    public void setEnterpriseToken(String enterpriseToken) { this.enterpriseToken = enterpriseToken; }

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public String getAccessToken() { return accessToken; }

    public String getBoxAPPName() { return boxAPPName; }

    public void setBoxAPPName(String boxAPPName) {
        this.boxAPPName = boxAPPName;
    }

    public String getEnterPriseURL() { return enterPriseURL; }

    public void setEnterPriseURL() {
        this.enterPriseURL = "ssl://saas.vendor.example:8883";
    }

    public String getBoxAppName() { return boxAppName; }

    public void setBoxAppName(String boxAppName) {
        this.boxAppName = boxAppName;
    }

    public String getBaseUrl() { return baseUrl; }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean getIsInitializingData() { return isInitializingData; }

    public void setIsInitializingData(boolean initializingData) {
        this.isInitializingData = initializingData;
    }

    public String getBoxAppIp() { return boxAppIp; }

    public void setBoxAppIp(String boxAppIp) {
        this.boxAppIp = boxAppIp;
    }

    public String getDeviceID() {
        // Reads ANDROID_ID on every call, so the value given to setDeviceID is never what this
        // returns.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void setDeviceID(String deviceID) { this.deviceID = deviceID; }

    public void startMyForegroundService() {
        Intent serviceIntent = new Intent(this, MyForegroundService.class);
        // From Android O on, a service started this way must call startForeground shortly after
        // starting, or the platform stops the app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
        serviceStarted = true;
    }

    public void stopMyForegroundService() {
        Intent serviceIntent = new Intent(this, MyForegroundService.class);
        stopService(serviceIntent);
        serviceStarted = false;
    }

    public void safeStartForegroundService() {
        // Relies only on the local flag, so it may skip the start even if the service has since
        // died.
        if (serviceStarted) return;
        startMyForegroundService();
    }

    public void checkNotificationPermission() {
        boolean notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!notificationsEnabled) {
            Intent intent = new Intent();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            }
            // Needed because the activity is launched from the application context, which has no
            // task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Log.d("Notification", "enabled");
        }
    }

    public String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in enumeration order, which the system
            // decides, so with several active interfaces any of them may win.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to resolve local IP address", e);
        }
        return null;
    }

    private boolean isBlank(String value) {
        // Whitespace-only strings count as blank, the same as null or empty.
        return value == null || value.trim().isEmpty();
    }
}
