/*
 * Starts and stops one process-wide embedded MQTT broker on port 1883 of every IPv4 interface, the
 * same port MDNSServer advertises. Both methods synchronize on the class. The static field serves
 * both as the running flag and as the handle stopMQTTServer needs.
 */
package com.mirafen.pos.BoxApp.server;

import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.diagnostics.LocalBrokerCapture;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.util.Collections;
import java.util.Properties;

/**
 * Embedded Moquette MQTT broker.
 */
public class BoxAppMQTT {

    private static Server mqttServer;

    public synchronized static void startMQTTServer() {
        if (mqttServer != null) return; // 防止重复启动
        try {
            // 强制使用 IPv4
            System.setProperty("java.net.preferIPv4Stack", "true");

            mqttServer = new Server();

            Properties properties = new Properties();
            properties.setProperty("port", "1883");
            properties.setProperty("host", "0.0.0.0");
            properties.setProperty("allow_anonymous", "true");
            properties.setProperty("telemetry_enabled", "false");

            IConfig config = new MemoryConfig(properties);
            // LocalBrokerCapture is passed as the sole interceptor handler when the broker starts.
            mqttServer.startServer(
                    config,
                    Collections.singletonList(new LocalBrokerCapture())
            );

            System.out.println("Moquette MQTT server started on port 1883");

        } catch (IOException e) {
            DiagnosticLog.event("MQTT_BROKER_FAILED", "BOXAPP_POS_MQTT",
                    "start broker", e);
            // Clearing the field lets a later start call retry instead of returning early.
            mqttServer = null;
            e.printStackTrace();
        }
    }

    public synchronized static void stopMQTTServer() {
        if (mqttServer == null) return;
        mqttServer.stopServer();
        // Clearing the field after stopping lets startMQTTServer build a fresh server.
        mqttServer = null;
    }
}
