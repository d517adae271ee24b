/*
 * Turns Moquette broker callbacks into diagnostic events typed MQTT_<name> in area
 * LOCAL_MQTT_BROKER, and hands each received publish payload to NetworkCapture.mqtt with its
 * topic, QoS, retain, duplicate and client details.
 */
package com.mirafen.pos.diagnostics;

import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptAcknowledgedMessage;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;

/** Logs Moquette broker events and received publishes to the diagnostic log. */
public final class LocalBrokerCapture extends AbstractInterceptHandler {
  /**
   * Identifier under which the broker registers this interceptor.
   */
  @Override public String getID() { return "unified-device-log"; }
  @Override public void onConnect(InterceptConnectMessage message) { event("CONNECTED", message.getClientID()); }
  @Override public void onDisconnect(InterceptDisconnectMessage message) { event("DISCONNECTED", message.getClientID()); }
  @Override public void onConnectionLost(InterceptConnectionLostMessage message) { event("CONNECTION_LOST", message.getClientID()); }
  @Override public void onSubscribe(InterceptSubscribeMessage message) { event("SUBSCRIBED", message.getClientID() + " " + message.getTopicFilter()); }
  @Override public void onUnsubscribe(InterceptUnsubscribeMessage message) { event("UNSUBSCRIBED", message.getClientID() + " " + message.getTopicFilter()); }
  @Override public void onMessageAcknowledged(InterceptAcknowledgedMessage message) { event("ACKNOWLEDGED", "packet=" + message.getPacketID() + " topic=" + message.getTopic()); }
  @Override public void onSessionLoopError(Throwable error) { DiagnosticLog.event("MQTT_SESSION_LOOP_ERROR", "LOCAL_MQTT_BROKER", "session loop", error); }
  @Override public void onPublish(InterceptPublishMessage message) {
    try {
      // Copies the readable bytes from readerIndex without advancing it; the finally releases the
      // payload buffer even when capture throws.
      byte[] payload = new byte[message.getPayload().readableBytes()];
      message.getPayload().getBytes(message.getPayload().readerIndex(), payload);
      NetworkCapture.mqtt("LOCAL_MQTT_BROKER", "RECEIVED", message.getTopicName(), payload, message.getQos().value(), message.isRetainFlag(), message.isDupFlag(), message.getClientID());
    } finally { message.getPayload().release(); }
  }
  /**
   * Connection and subscription events pass no throwable; only the session-loop error attaches
   * one.
   */
  private void event(String type, String details) { DiagnosticLog.event("MQTT_" + type, "LOCAL_MQTT_BROKER", details, null); }
}
