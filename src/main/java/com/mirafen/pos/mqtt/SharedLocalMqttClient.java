/*
 * Keeps one process-wide Paho client that publishes to the MQTT broker on this device's loopback
 * address and does nothing with incoming messages. init() creates and connects it under a lock,
 * publish() sends at QoS 1 only while it is connected, and disconnect() closes it and clears the
 * reference. The callbacks only record connection and delivery diagnostics.
 */
package com.mirafen.pos.mqtt;

import android.util.Log;

import com.mirafen.pos.diagnostics.DiagnosticLog;
import com.mirafen.pos.diagnostics.NetworkCapture;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class SharedLocalMqttClient {
    private static final String TAG = "SharedLocalMqttClient";
    /**
     * Shared static client; init() changes it under lock, while publish() and disconnect() read it
     * without taking the lock.
     */
    private static MqttClient client;
    private static final Object lock = new Object();

    public static void init() {
        synchronized (lock) {
            // No-op while connected. Otherwise the old client is closed and a new one replaces it.
            if (client != null && client.isConnected()) return;
            // A disconnected previous client is forcibly disconnected and closed before being
            // replaced, so its automatic reconnect does not keep running next to the new client.
            if (client != null) closeQuietly(client);

            try {
                // The main's own broker, on loopback: its LAN address may be missing or change.
                String brokerUrl = "tcp://127.0.0.1:1883";
                // Each client gets a newly generated id, so the new client's id is not the one the
                // closed client used.
                client = new MqttClient(brokerUrl, MqttClient.generateClientId(), new MemoryPersistence());
                client.setCallback(new MqttCallbackExtended() {
                    @Override
                    public void connectComplete(boolean reconnect, String serverURI) {
                        DiagnosticLog.event(
                                "MQTT_CONNECTION",
                                "BOXAPP_POS_MQTT",
                                reconnect
                                        ? "PUBLISHER_RECONNECTED"
                                        : "PUBLISHER_CONNECTED",
                                null);
                    }

                    @Override
                    public void connectionLost(Throwable cause) {
                        DiagnosticLog.event(
                                "MQTT_CONNECTION",
                                "BOXAPP_POS_MQTT",
                                "PUBLISHER_CONNECTION_LOST",
                                cause);
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) {
                        // 不处理收到的消息
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {
                        DiagnosticLog.event(
                                "MQTT_DELIVERY_COMPLETE",
                                "LOCAL_MQTT",
                                "message_id=" + token.getMessageId(),
                                null);
                    }
                });

                MqttConnectOptions options = new MqttConnectOptions();
                options.setCleanSession(true);
                options.setAutomaticReconnect(true);
                // connect() blocks until it succeeds or throws. On failure the new client stays
                // assigned but unconnected, so publish() drops messages until the next init()
                // closes it and tries again.
                client.connect(options);
                Log.i(TAG, "共享 MQTT 发送客户端已连接");
            } catch (MqttException e) {
                Log.e(TAG, "连接局域网 MQTT 失败", e);
                DiagnosticLog.event("MQTT_CONNECTION",
                        "BOXAPP_POS_MQTT",
                        "CONNECT_FAILED", e);
            }
        }
    }

    /**
     * Publishes only while connected. Otherwise the message is logged and dropped, with no
     * queuing. "Submitted" means the client accepted the message; deliveryComplete later records
     * its message id.
     */
    public static void publish(String topic, String message) {
        try {
            if (client != null && client.isConnected()) {
                // getBytes() without an argument encodes with the platform default charset.
                MqttMessage msg = new MqttMessage(message.getBytes());
                // QoS 1: the broker must acknowledge the message, and it may arrive more than
                // once.
                msg.setQos(1);
                client.publish(topic, msg);
                NetworkCapture.mqtt(
                        "LOCAL_MQTT",
                        "PUBLISH_SUBMITTED",
                        topic,
                        msg.getPayload(),
                        msg.getQos(),
                        msg.isRetained(),
                        msg.isDuplicate(),
                        "Local broker");
                DiagnosticLog.event("MQTT_PUBLISH_SUBMITTED",
                        "BOXAPP_POS_MQTT", topic, null);
                Log.i(TAG, "已发送消息到 topic: " + topic);
            } else {
                Log.w(TAG, "共享 MQTT 客户端未连接，发送失败");
                DiagnosticLog.event("MQTT_CONNECTION", "BOXAPP_POS_MQTT",
                        "PUBLISH_FAILED_DISCONNECTED", null);
            }
        } catch (MqttException e) {
            Log.e(TAG, "发送失败", e);
            DiagnosticLog.event("MQTT_CONNECTION",
                    "BOXAPP_POS_MQTT",
                    "PUBLISH_FAILED", e);
        }
    }

    /**
     * With a connected client it disconnects gracefully and then closes; if that throws, the catch
     * below runs and the reference is kept.
     */
    public static void disconnect() {
        try {
            // The client is closed whether or not it is connected, and the reference is cleared,
            // so a later init() builds a new one without closing it again.
            if (client != null && client.isConnected()) {
                client.disconnect();
                client.close();
            } else if (client != null) {
                closeQuietly(client);
            }
            client = null;
        } catch (MqttException e) {
            Log.e(TAG, "断开 MQTT 连接失败", e);
            DiagnosticLog.event("MQTT_CONNECTION",
                    "BOXAPP_POS_MQTT",
                    "DISCONNECT_FAILED", e);
        }
    }

    /**
     * Never throws: an error from the forcible disconnect is ignored, for example when the client
     * is already down, and an error from close is only logged.
     */
    private static void closeQuietly(MqttClient c) {
        try {
            c.disconnectForcibly();
        } catch (MqttException ignored) {
        }
        try {
            c.close();
        } catch (MqttException e) {
            Log.w(TAG, "关闭旧 MQTT 客户端失败", e);
        }
    }
}
