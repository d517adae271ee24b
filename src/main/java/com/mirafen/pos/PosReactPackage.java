package com.mirafen.pos;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.mirafen.pos.bridge.ActivationModule;
import com.mirafen.pos.bridge.AppConfigModule;
import com.mirafen.pos.bridge.AuditLogExportModule;
import com.mirafen.pos.bridge.CustomerDisplayModule;
import com.mirafen.pos.bridge.MenuCatalogModule;
import com.mirafen.pos.bridge.MqttEventModule;
import com.mirafen.pos.bridge.NativePermissionsModule;
import com.mirafen.pos.bridge.PaymentTerminalSetupModule;
import com.mirafen.pos.bridge.PrinterSetupModule;
import com.mirafen.pos.bridge.RuntimeSettingsModule;
import com.mirafen.pos.bridge.TroubleshootingModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's native modules for JS. The MqttEvents module is handed to MyApp, through which native
 * code sends its events to JS.
 */
public class PosReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        MqttEventModule mqttEvents = new MqttEventModule(reactContext);
        MyApp.mqttEventModule = mqttEvents;
        return Arrays.asList(
                new ActivationModule(reactContext),
                new AppConfigModule(reactContext),
                new AuditLogExportModule(reactContext),
                new CustomerDisplayModule(reactContext),
                new MenuCatalogModule(reactContext),
                mqttEvents,
                new NativePermissionsModule(reactContext),
                new RuntimeSettingsModule(reactContext),
                new TroubleshootingModule(reactContext),
                new PrinterSetupModule(reactContext),
                new PaymentTerminalSetupModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
