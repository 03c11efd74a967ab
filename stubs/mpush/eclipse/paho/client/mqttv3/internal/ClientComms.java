/*
 * Stand-in for the push vendor's fork of the Eclipse Paho MQTT client (mpush.eclipse.paho.client.mqttv3,
 * not served; the push library calls it under shrunk member names): hands on to the served
 * org.eclipse.paho:org.eclipse.paho.client.mqttv3.
 */
package mpush.eclipse.paho.client.mqttv3.internal;

import mpush.eclipse.paho.client.mqttv3.MqttException;
import mpush.eclipse.paho.client.mqttv3.internal.wire.MqttPubAck;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;

/** The client's connection: c = connected; c(msg) sends a wire message. */
public class ClientComms {
    public volatile boolean c;
    private final MqttAsyncClient client;

    public ClientComms(MqttAsyncClient client) {
        this.client = client;
    }

    public void c(MqttPubAck message) {
        try {
            client.messageArrivedComplete(message.messageId, 1);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e.getReasonCode(), e);
        }
    }
}
