package com.mirafen.pos;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

/**
 * The launcher activity: hosts the React Native UI (theme Theme.AndroidPOS.Starting, from the
 * manifest's application theme).
 */
public class MainActivity extends ReactActivity {

    /**
     * The name the JS bundle registers its root component under (AppRegistry).
     */
    @Override
    protected String getMainComponentName() {
        return "MiraFenPOS";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().checkNotificationPermission();
        MainBoxAppService.explainBatterySettings(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A start the system refused while the app was in the background is retried once it is
        // visible; a no-op while the service runs or when this device is not a main POS.
        MainBoxAppService.ensureStarted(this);
    }
}
