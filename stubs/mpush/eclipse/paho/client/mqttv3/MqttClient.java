/*
 * Stand-in for the push vendor's fork of the Eclipse Paho MQTT client (mpush.eclipse.paho.client.mqttv3,
 * not served; the push library calls it under shrunk member names): hands on to the served
 * org.eclipse.paho:org.eclipse.paho.client.mqttv3.
 */
package mpush.eclipse.paho.client.mqttv3;

import mpush.eclipse.paho.client.mqttv3.internal.ClientComms;
import mpush.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;

public class MqttClient {
    /** The connection. */
    public final ClientComms d;
    private final MqttAsyncClient client;
    private long timeoutMs = 30000;
    private MqttCallback pingCallback;

    public MqttClient(String serverUri, String clientId, MemoryPersistence persistence) {
        this(serverUri, clientId, persistence, false);
    }

    /** manualAck: PUBACKs are sent by the caller through d.c(new MqttPubAck(id)). */
    public MqttClient(String serverUri, String clientId, MemoryPersistence persistence, boolean manualAck) {
        try {
            client = new MqttAsyncClient(serverUri, clientId, persistence.paho());
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e.getReasonCode(), e);
        }
        client.setManualAcks(manualAck);
        d = new ClientComms(client);
    }

    public void setCallback(final MqttCallback callback) {
        client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                d.c = false;
                callback.connectionLost(cause);
            }

            @Override
            public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
                callback.messageArrived(new MqttTopic(topic), new MqttMessage(message.getPayload()), String.valueOf(message.getId()));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                callback.deliveryComplete(new MqttDeliveryToken());
            }
        });
        pingCallback = callback;
    }

    /** Connects. */
    public void a(MqttConnectOptions options) {
        org.eclipse.paho.client.mqttv3.MqttConnectOptions o = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();
        o.setCleanSession(options.f);
        o.setKeepAliveInterval(options.a);
        o.setConnectionTimeout(options.g);
        if (options.userName != null) {
            o.setUserName(options.userName);
        }
        if (options.d != null) {
            o.setPassword(options.d);
        }
        o.setAutomaticReconnect(false);
        timeoutMs = options.g * 1000L;
        try {
            client.connect(o).waitForCompletion(timeoutMs);
            d.c = client.isConnected();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            d.c = false;
            throw new MqttException(e.getReasonCode(), e);
        }
    }

    /** Subscribes. */
    public void f(String topic, int qos) {
        try {
            client.subscribe(topic, qos).waitForCompletion(timeoutMs);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e.getReasonCode(), e);
        }
    }

    /** Disconnects, waiting at most quiesceMs for work in progress, and closes. */
    public void b(long quiesceMs) {
        d.c = false;
        try {
            if (client.isConnected()) {
                client.disconnect(quiesceMs).waitForCompletion(timeoutMs);
            }
            client.close();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e.getReasonCode(), e);
        }
    }

    /** Pings the broker if the connection has been idle; the callback hears the answer. */
    public void e() {
        try {
            client.checkPing(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    if (pingCallback != null) {
                        pingCallback.pingResponse();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                }
            });
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e.getReasonCode(), e);
        }
    }
}
