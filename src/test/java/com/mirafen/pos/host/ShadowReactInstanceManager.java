package com.mirafen.pos.host;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ReactRoot;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host stand-in for React Native's JS runtime, which is native and can't run on a JVM. The React context is created at
 * once on a {@link JsHost} (events to JS are recorded there) with the native modules of the app's plain ReactPackages;
 * the lazy (Turbo) packages create theirs only when JS asks for them, and there is no JS. No JS app is started in the
 * root view. Lifecycle calls (resume, pause, destroy of the host activity) stay React Native's own.
 */
@Implements(ReactInstanceManager.class)
public class ShadowReactInstanceManager {
    @RealObject private ReactInstanceManager realManager;
    private JsHost js;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();

    /** The JS stand-in of the app's React context, or null before one was created. */
    public static JsHost js(ReactInstanceManager manager) {
        return ((ShadowReactInstanceManager) Shadow.extract(manager)).js;
    }

    /** The app's native modules by their JS name. */
    public static Map<String, NativeModule> modules(ReactInstanceManager manager) {
        return ((ShadowReactInstanceManager) Shadow.extract(manager)).modules;
    }

    @Implementation
    protected void createReactContextInBackground() {
        if (js != null) return;
        js = new JsHost(RuntimeEnvironment.getApplication());
        List<ReactPackage> packages = ReflectionHelpers.getField(realManager, "mPackages");
        for (ReactPackage reactPackage : packages) {
            if (reactPackage instanceof TurboReactPackage || reactPackage instanceof LazyReactPackage) continue;
            for (NativeModule module : reactPackage.createNativeModules(js.context)) modules.put(module.getName(), module);
        }
    }

    @Implementation
    protected ReactContext getCurrentReactContext() {
        return js == null ? null : js.context;
    }

    @Implementation
    protected void attachRootView(ReactRoot reactRoot) {
    }

    @Implementation
    protected void detachRootView(ReactRoot reactRoot) {
    }

    /** As React Native's: the modules are invalidated and the context destroyed. */
    @Implementation
    protected void destroy() {
        if (js == null) return;
        for (NativeModule module : modules.values()) module.invalidate();
        modules.clear();
        js.context.destroy();
        js = null;
    }
}
