/*
 * Keeps a registered main POS device's background service alive and nudges pending order and cash
 * movement uploads on a repeating alarm. schedule arms the alarm, and onReceive handles each tick.
 * Once the stored activation is no longer a registered MAIN_BOXAPP_POS device, onReceive cancels
 * the same alarm.
 */
package com.mirafen.pos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.cash.CashMovementSyncCoordinator;
import com.mirafen.pos.order.sync.OrderSyncCoordinator;

public final class UploadWatchdogReceiver extends BroadcastReceiver {

  private static final String ACTION = "com.mirafen.pos.UPLOAD_WATCHDOG";
  /**
   * Together with the action and target class, this code identifies the PendingIntent, so
   * scheduling and cancelling refer to one alarm.
   */
  private static final int REQUEST_CODE = 12;

  /**
   * Schedules an inexact repeating alarm every 15 minutes. On each tick, if the device is still
   * registered as MAIN_BOXAPP_POS, the receiver calls {@link MainBoxAppService#ensureStarted} and
   * kicks order and cash movement sync.
   */
  public static void schedule(Context context) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager == null) {
      return;
    }
    // The first tick comes 15 × 60 × 1000 = 900000 ms after the call. The inexact interval lets
    // the system batch ticks, and the wakeup clock fires even while the device sleeps.
    alarmManager.setInexactRepeating(
        AlarmManager.ELAPSED_REALTIME_WAKEUP,
        SystemClock.elapsedRealtime() + 15L * 60L * 1000L,
        15L * 60L * 1000L,
        pendingIntent(context));
  }

  private static PendingIntent pendingIntent(Context context) {
    Intent intent = new Intent(context, UploadWatchdogReceiver.class).setAction(ACTION);
    return PendingIntent.getBroadcast(
        context, REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null || !ACTION.equals(intent.getAction())) {
      return;
    }
    Context appContext = context.getApplicationContext();
    ActivationStateStore state = new ActivationStateStore(appContext);
    if (!state.isRegistered() || !"MAIN_BOXAPP_POS".equals(state.getRole())) {
      // Not a registered MAIN device: cancel the alarm.
      AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
      if (alarmManager != null) {
        // The cancel only matches because pendingIntent rebuilds the same action, class and
        // request code used when scheduling.
        alarmManager.cancel(pendingIntent(appContext));
      }
      return;
    }
    MainBoxAppService.ensureStarted(appContext);
    OrderSyncCoordinator.kick();
    CashMovementSyncCoordinator.kick();
  }
}
