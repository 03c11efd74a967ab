/*
 * Stand-in for the push vendor's fork of the Eclipse Paho MQTT client (mpush.eclipse.paho.client.mqttv3,
 * not served; the push library calls it under shrunk member names): hands on to the served
 * org.eclipse.paho:org.eclipse.paho.client.mqttv3.
 */
package mpush.eclipse.paho.client.mqttv3;

public interface MqttCallback {
    void connectionLost(Throwable cause);

    void messageArrived(MqttTopic topic, MqttMessage message);

    /** ackId: the message id to acknowledge when acknowledgements are manual. */
    void messageArrived(MqttTopic topic, MqttMessage message, String ackId);

    void deliveryComplete(MqttDeliveryToken token);

    void pingResponse();
}
