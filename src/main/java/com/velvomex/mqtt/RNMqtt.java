package com.velvomex.mqtt;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * A client that connect started, kept by RnMqttModule under the client id that its events report.
 */
public class RNMqtt {

    private final MqttAsyncClient client;

    public RNMqtt(MqttAsyncClient client) {
        this.client = client;
    }

    /**
     * Connects again at once with the options of the last connect.
     */
    public void reconnect() {
        try {
            client.reconnect();
        } catch (MqttException e) {
            Logger.Error("MQTT : Reconnect failed " + e.getMessage());
        }
    }
}
