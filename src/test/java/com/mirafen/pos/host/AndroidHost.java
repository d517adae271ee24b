package com.mirafen.pos.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays the Android host's part under Robolectric, which creates the Application the manifest names (a fresh install)
 * before a test body runs and only records the services the app starts and stops: this runs the app's start again on
 * the data stored since (as the next process start would), launches activities, and creates, starts and destroys the
 * services the app asks for.
 */
public final class AndroidHost {
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;

    /** The app's start (Application.onCreate) on the data stored since Robolectric created it. */
    public void startApp() {
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Launches the activity to resumed and visible. */
    public <A extends Activity> ActivityController<A> launch(Class<A> activity) {
        return Robolectric.buildActivity(activity).setup();
    }

    /** Delivers the service stops and starts the app has asked for, until none are left. */
    public void runServices() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        while (true) {
            Intent stop = app.getNextStoppedService();
            if (stop != null) {
                destroy(stop.getComponent().getClassName());
                continue;
            }
            Intent start = app.getNextStartedService();
            if (start == null) return;
            String name = start.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(serviceClass(name), start).create();
                services.put(name, controller);
            }
            controller.withIntent(start).startCommand(0, ++startId);
            if (Shadows.shadowOf(controller.get()).isStoppedBySelf()) destroy(name);
        }
    }

    /** The running service of that class, or null. */
    public <S extends Service> S service(Class<S> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    /** The JS stand-in of the app's React instance (created when the launcher activity loads the app). */
    public JsHost js() {
        return ShadowReactInstanceManager.js(reactInstanceManager());
    }

    /** The app's native modules by their JS name. */
    public Map<String, NativeModule> modules() {
        return ShadowReactInstanceManager.modules(reactInstanceManager());
    }

    /** Ends the run: the running services are destroyed and the React instance is torn down. */
    public void shutdown() {
        for (String name : new ArrayList<>(services.keySet())) destroy(name);
        ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().clear();
    }

    private void destroy(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) controller.destroy();
    }

    private static ReactInstanceManager reactInstanceManager() {
        Application app = RuntimeEnvironment.getApplication();
        return ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
    }

    private static Class<? extends Service> serviceClass(String name) {
        try {
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
