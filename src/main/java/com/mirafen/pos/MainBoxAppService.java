/*
 * Keeps a foreground service alive on a device registered in the main POS role, holding a partial
 * CPU wake lock and a high-performance Wi-Fi lock so the device can keep serving other devices
 * while its screen is off. ensureStarted launches it only when the activation store reports
 * registration with that role. onCreate enters the foreground, then takes the locks and registers
 * a default-network callback and a power broadcast receiver, while onStartCommand starts the app
 * runtime and MQTT manager. onDestroy undoes each step, guarded by state set in onCreate, and
 * explainBatterySettings shows a one-time dialog pointing to battery optimization settings.
 */
package com.mirafen.pos;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.cash.CashMovementSyncCoordinator;
import com.mirafen.pos.mqtt.BoxAPPMqttManager;
import com.mirafen.pos.order.sync.OrderSyncCoordinator;

public final class MainBoxAppService extends Service {
    private static final String TAG = "MainBoxAppService";
    private static final String CHANNEL = "MAIN_BOXAPP_RUNTIME";
    /**
     * Static and volatile because ensureStarted reads it without an instance, from any thread. It
     * is set in onCreate and cleared in onDestroy, so it also stays true while an ineligible
     * instance is stopping, and ensureStarted does nothing until onDestroy has run.
     */
    private static volatile boolean running;
    private PowerManager.WakeLock cpuLock;
    private WifiManager.WifiLock wifiLock;
    private ConnectivityManager connectivity;
    /**
     * These flags record which registrations were made, so onDestroy unregisters only those; an
     * instance stopped early by the eligibility check leaves both false.
     */
    private boolean receiverRegistered;
    private boolean networkRegistered;

    /**
     * Returns without starting when an instance is already running or the role check fails. On API
     * 26+ startForegroundService obliges the service to call startForeground promptly, which
     * onCreate does before any other setup.
     */
    public static void ensureStarted(Context context) {
        if (running || !eligible(context)) return;
        try {
            Intent intent = new Intent(context, MainBoxAppService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent);
            else context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            // Background start restrictions can throw here; the start is skipped and only logged,
            // so a later call has to retry it.
            Log.w(TAG, "Main service start deferred until app is visible", e);
        }
    }

    /**
     * Eligible only when registered and the stored role is exactly "MAIN_BOXAPP_POS"; equals is
     * called on the literal, so a null role yields false instead of throwing.
     */
    private static boolean eligible(Context context) {
        ActivationStateStore store = new ActivationStateStore(context);
        return store.isRegistered() && "MAIN_BOXAPP_POS".equals(store.getRole());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older versions the channel id passed to
        // the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(
                    CHANNEL, "Main POS connection", NotificationManager.IMPORTANCE_LOW));
        }
        // Distinct request codes keep the two PendingIntents from replacing each other; both are
        // immutable.
        PendingIntent open = PendingIntent.getActivity(this, 10,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent settings = PendingIntent.getActivity(this, 11,
                new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
                PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_android_pos_notification)
                .setContentTitle("Android POS Main POS is running")
                .setContentText("Serving POS devices and printers").setContentIntent(open)
                .setOngoing(true).addAction(0, "Battery settings", settings).build();
        // Going foreground before the eligibility check meets the startForegroundService
        // obligation even when the service is about to stop itself. From API 29 the
        // connected-device foreground type is declared; the notification id is 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) startForeground(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        else startForeground(2, notification);
        running = true;
        // Checked again because registration may have changed since ensureStarted; returning here
        // skips all lock and callback setup, which onDestroy tolerates through its null and flag
        // checks.
        if (!eligible(this)) { stopSelf(); return; }

        cpuLock = ((PowerManager) getSystemService(POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MiraFen:MainBoxApp");
        // Not reference-counted, so the single release in onDestroy frees the lock regardless of
        // how many times acquire ran.
        cpuLock.setReferenceCounted(false); cpuLock.acquire();
        // When no WifiManager is available the Wi-Fi lock stays null and only the CPU lock is
        // held.
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifi != null) {
            wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                    "MiraFen:MainBoxApp");
            wifiLock.setReferenceCounted(false); wifiLock.acquire();
        }
        connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // The default-network callback follows whichever network the system currently uses as
            // default, so a switch between networks arrives as lost/available events.
            connectivity.registerDefaultNetworkCallback(networkCallback); networkRegistered = true;
        }
        // Screen, unlock, idle and power-save broadcasts are only logged through logState, giving
        // a trail of power transitions next to the network events.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON); filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        // On API 33+ the receiver is registered as not exported, so other apps cannot deliver
        // these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(powerReceiver, filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(powerReceiver, filter);
        receiverRegistered = true;
        UploadWatchdogReceiver.schedule(this);
        logState(this, "service-started");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY keeps the system from recreating a service that must not run; the
        // eligible path returns START_STICKY so a killed service is recreated and this method runs
        // again, calling both start methods again.
        if (!eligible(this)) { stopSelf(); return START_NOT_STICKY; }
        MyApp app = MyApp.getInstance();
        if (app == null) {
            Log.e(TAG, "Application runtime is not initialized; deferring service start");
            stopSelf(); return START_NOT_STICKY;
        }
        app.startBoxAppRuntime(); BoxAPPMqttManager.start(); return START_STICKY;
    }

    /**
     * Returns early when not eligible, when no PowerManager exists, when the app is already
     * exempt, or when the dialog was shown before. The flag is saved before the dialog is built,
     * so it appears at most once even if dismissed without action.
     */
    public static void explainBatterySettings(Activity activity) {
        if (!eligible(activity)) return;
        PowerManager power = (PowerManager) activity.getSystemService(POWER_SERVICE);
        if (power == null || power.isIgnoringBatteryOptimizations(activity.getPackageName())) return;
        SharedPreferences prefs = activity.getSharedPreferences("main_runtime", MODE_PRIVATE);
        if (prefs.getBoolean("battery_explanation_shown", false)) return;
        prefs.edit().putBoolean("battery_explanation_shown", true).apply();

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sizes are given in dp and multiplied by density; at density 2.0 the 20 dp padding
        // becomes 40 px and the corner radius 20 px.
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(10 * density);
        content.setBackground(background);

        TextView title = new TextView(activity);
        title.setText("Keep Main POS available");
        title.setTextColor(Color.rgb(27, 27, 27));
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        content.addView(title);

        TextView body = new TextView(activity);
        body.setText("This tablet serves other POS devices and printers while its screen is off. "
                + "In battery optimization settings, choose All apps, find Android POS, and allow "
                + "it to run without battery optimization. This uses more battery; keep the Main "
                + "POS plugged in during service.");
        body.setTextColor(Color.rgb(70, 64, 57));
        body.setTextSize(15);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.setMargins(0, (int) (14 * density), 0, (int) (18 * density));
        content.addView(body, bodyParams);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView later = batteryButton(activity, "Later", false, density);
        TextView open = batteryButton(activity, "Open battery settings", true, density);
        // Width 0 with weight 1 on both buttons splits the row equally; the second button adds a
        // 14 dp left margin as the gap.
        buttons.addView(later, new LinearLayout.LayoutParams(0,
                (int) (48 * density), 1));
        LinearLayout.LayoutParams settingsParams = new LinearLayout.LayoutParams(0,
                (int) (48 * density), 1);
        settingsParams.setMargins((int) (14 * density), 0, 0, 0);
        buttons.addView(open, settingsParams);
        content.addView(buttons);

        later.setOnClickListener(v -> dialog.dismiss());
        open.setOnClickListener(v -> {
            dialog.dismiss();
            // The dialog is dismissed first so it does not linger over the activity when the user
            // returns from settings.
            activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        });
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Width is the smaller of 480 dp and the screen width minus 48 dp; on an 800 px screen
            // at density 2.0 that is min(960, 704) = 704 px.
            int maxWidth = (int) Math.min(480 * density,
                    activity.getResources().getDisplayMetrics().widthPixels - 48 * density);
            window.setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        // Apply the width again after show() so it is not overridden by the dialog defaults
        if (window != null) {
            int maxWidth = (int) Math.min(480 * density,
                    activity.getResources().getDisplayMetrics().widthPixels - 48 * density);
            window.setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The primary style is a dark fill with bold white text; the secondary style is white with a
     * grey stroke of max(1, density) px, so the border is at least one pixel on low-density
     * screens.
     */
    private static TextView batteryButton(Activity activity, String label, boolean primary,
            float density) {
        TextView button = new TextView(activity);
        button.setText(label);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(primary ? Color.WHITE : Color.rgb(27, 27, 27));
        if (primary) button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(primary ? Color.rgb(27, 27, 27) : Color.WHITE);
        buttonBackground.setCornerRadius(6 * density);
        if (!primary) buttonBackground.setStroke((int) Math.max(1, density),
                Color.rgb(218, 218, 218));
        button.setBackground(buttonBackground);
        button.setClickable(true);
        return button;
    }

    /**
     * validated holds the last seen validation state of the default network; onAvailable and
     * onLost reset it so the next validated capability update counts as a transition.
     */
    private final ConnectivityManager.NetworkCallback networkCallback =
            new ConnectivityManager.NetworkCallback() {
                private boolean validated;
                @Override public void onAvailable(Network network) {
                    validated = false; logState(MainBoxAppService.this, "network-available");
                    // MQTT is notified as soon as a network appears, before validation, and again
                    // when validation arrives.
                    BoxAPPMqttManager.networkAvailable();
                }
                @Override public void onCapabilitiesChanged(Network network,
                        NetworkCapabilities capabilities) {
                    // For updates reading unvalidated, validated, validated, only the second
                    // triggers MQTT, order and cash-movement resync.
                    boolean nowValidated = capabilities.hasCapability(
                            NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                    // Resync only on the transition to a validated network
                    if (nowValidated && !validated) {
                        BoxAPPMqttManager.networkAvailable();
                        OrderSyncCoordinator.networkRestored();
                        CashMovementSyncCoordinator.networkRestored();
                    }
                    validated = nowValidated;
                }
                @Override public void onLost(Network network) {
                    validated = false; logState(MainBoxAppService.this, "network-lost");
                }
            };

    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // Uses the receiving context and the broadcast action as the log reason; nothing else
            // is changed.
            logState(context, intent.getAction());
        }
    };

    /**
     * Reads power and network state at call time and logs it on one line; each flag reports false
     * when its system service is missing, and network and validated are false when no capabilities
     * are returned for the active network.
     */
    public static void logState(Context context, String reason) {
        PowerManager power = (PowerManager) context.getSystemService(POWER_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        Log.i(TAG, reason + " screenOn=" + (power != null && power.isInteractive())
                + " idle=" + (power != null && power.isDeviceIdleMode())
                + " powerSave=" + (power != null && power.isPowerSaveMode())
                + " batteryExempt=" + (power != null
                && power.isIgnoringBatteryOptimizations(context.getPackageName()))
                + " network=" + (caps != null)
                + " validated=" + (caps != null && caps.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_VALIDATED)));
    }

    @Override public void onDestroy() {
        // Each registration is undone only if its flag is set, and locks are released only while
        // held, so an instance that stopped itself in onCreate passes through safely.
        if (networkRegistered) connectivity.unregisterNetworkCallback(networkCallback);
        if (receiverRegistered) unregisterReceiver(powerReceiver);
        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        if (cpuLock != null && cpuLock.isHeld()) cpuLock.release();
        // Cleared after the locks are released, so a following ensureStarted can start a new
        // instance.
        running = false;
        MyApp app = MyApp.getInstance();
        // The shared runtime is stopped only when the application reports it is in box-app mode.
        if (app != null && app.getIsBoxApp()) app.stopBoxAppRuntime();
        Log.i(TAG, "Main service stopped; power locks released");
        super.onDestroy();
    }

    /**
     * Binding is not supported; returning null makes the service start-only.
     */
    @Override public IBinder onBind(Intent intent) { return null; }
}
