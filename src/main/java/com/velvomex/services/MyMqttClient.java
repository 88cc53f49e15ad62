/*
 * Extends the Paho MqttAsyncClient so the most recently constructed instance, the last registered
 * callback and two connection flags live in static fields that other code can read without holding
 * a reference. Each constructor passes its arguments on to MqttAsyncClient and then registers
 * itself as the shared instance. Calling setMqttAndroidClient(null) also drops the stored
 * callback. The class also exposes the protected comms field and a pingreq that queues an MQTT
 * PINGREQ without waiting for a reply.
 */
package com.velvomex.services;

import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import org.eclipse.paho.client.mqttv3.internal.HighResolutionTimer;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttPingReq;

public class MyMqttClient extends MqttAsyncClient {

  private static MqttCallbackExtended mqttCallbackExtended;
  private static MyMqttClient mqttAndroidClient;

  /**
   * These constants are the intended values of connectionState; setCurrentConnectionState accepts
   * any int without checking it.
   */
  public static final int CONN_PENDING = 0;
  public static final int CONN_CONNECTING = 1;
  public static final int CONN_CONNECTED = 2;
  public static final int CONN_RECONNECTING = 3;
  /**
   * This class never changes connecting or connectionState itself; they change only through the
   * static setters.
   */
  private static boolean connecting;
  private static int connectionState;

  public static boolean isConnecting() {
    return connecting;
  }

  public static void setConnecting(boolean connecting) {
    MyMqttClient.connecting = connecting;
  }

  public static int getCurrentConnectionState() {
    return connectionState;
  }

  public static void setCurrentConnectionState(int connectionState) {
    MyMqttClient.connectionState = connectionState;
  }

  public MyMqttClient(String serverURI, String clientId) throws MqttException {
    super(serverURI, clientId);
    // Registers the client as soon as it is constructed, before any connect, so the last client
    // built replaces any earlier one.
    mqttAndroidClient = this;
  }

  public MyMqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
    super(serverURI, clientId, persistence);
    mqttAndroidClient = this;
  }

  public MyMqttClient(String serverURI, String clientId, MqttClientPersistence persistence, MqttPingSender pingSender) throws MqttException {
    super(serverURI, clientId, persistence, pingSender);
    mqttAndroidClient = this;
  }

  public MyMqttClient(String serverURI, String clientId, MqttClientPersistence persistence, MqttPingSender pingSender, ScheduledExecutorService executorService) throws MqttException {
    super(serverURI, clientId, persistence, pingSender, executorService);
    mqttAndroidClient = this;
  }

  public MyMqttClient(String serverURI, String clientId, MqttClientPersistence persistence, MqttPingSender pingSender, ScheduledExecutorService executorService, HighResolutionTimer highResolutionTimer) throws MqttException {
    super(serverURI, clientId, persistence, pingSender, executorService, highResolutionTimer);
    mqttAndroidClient = this;
  }

  public synchronized static MyMqttClient getMqttAndroidClient() {
    return mqttAndroidClient;
  }

  /**
   * Synchronizes on the class with the getter. Clearing the client also clears the callback, so a
   * stale callback is not handed out alongside no client.
   */
  public synchronized static void setMqttAndroidClient(MyMqttClient androidMqttClient) {
    MyMqttClient.mqttAndroidClient = androidMqttClient;
    if (androidMqttClient == null) {
      mqttCallbackExtended = null;
    }
  }

  public static MqttCallbackExtended getMqttCallbackExtended() {
    return mqttCallbackExtended;
  }

  public ClientComms getClientComms() {
    return comms;
  }

  public void pingreq() throws Exception {
    // Does nothing while comms is null. Otherwise the PINGREQ is queued through sendNoWait, with a
    // fresh token tied to this client id.
    if (comms != null) {
      MqttDeliveryToken token = new MqttDeliveryToken(getClientId());
      MqttPingReq pingReq = new MqttPingReq();
      comms.sendNoWait(pingReq, token);
    }
  }

  /**
   * Stores the callback and registers it with this client.
   */
  public void setMqttCallback(MqttCallbackExtended callback) {
    // The callback is kept statically so getMqttCallbackExtended can return it, and it is also
    // registered with this client.
    MyMqttClient.mqttCallbackExtended = callback;
    setCallback(callback);
  }
}
