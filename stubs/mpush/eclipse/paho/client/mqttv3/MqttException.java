/*
 * Stand-in for the push vendor's fork of the Eclipse Paho MQTT client (mpush.eclipse.paho.client.mqttv3,
 * not served; the push library calls it under shrunk member names): hands on to the served
 * org.eclipse.paho:org.eclipse.paho.client.mqttv3.
 */
package mpush.eclipse.paho.client.mqttv3;

/** Unchecked in the fork. C: the reason code (a CONNACK return code for a refused connection). */
public class MqttException extends RuntimeException {
    public final int C;

    public MqttException(int reasonCode, Throwable cause) {
        super("MQTT reason " + reasonCode, cause);
        this.C = reasonCode;
    }
}
