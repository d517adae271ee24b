package com.mirafen.pos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.host.Activations;
import com.mirafen.pos.host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.enterprise.EnterpriseStandIn;

/**
 * Starts the app as the Android host does (Robolectric; outside hosts are the stand-ins of stubs/) and keeps it
 * running until stopped: {@code mvn -q test -Dtest=RunApp -Dtest.redirectOutput=false} starts it as a fresh install,
 * with {@code -DrunApp=main} on a stored main activation (HTTP on 9999, MQTT on 1883), and prints what started.
 * The test run leaves it out (pom.xml); -Dtest=RunApp names it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        String mode = System.getProperty("runApp", "fresh");
        EnterpriseStandIn.start();
        AndroidHost host = new AndroidHost();
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        if (mode.equals("main")) {
            Activations.storeMain(app);
            host.startApp();
        }
        host.launch(MainActivity.class);
        host.runServices();

        ActivationStateStore state = new ActivationStateStore(app);
        System.out.println("MiraFen POS started: activation " + (state.isRegistered() ? state.getRole() : "none"));
        System.out.println("  BoxApp runtime: " + (app.getIsBoxApp() ? "HTTP 127.0.0.1:9999, MQTT 1883" : "not started"));
        System.out.println("  main service: " + (host.service(MainBoxAppService.class) != null)
                + ", secondary service: " + (host.service(MyForegroundService.class) != null));
        System.out.println("  native modules for JS: " + host.modules().keySet());
        System.out.flush();
        while (true) {
            host.runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(200);
        }
    }
}
