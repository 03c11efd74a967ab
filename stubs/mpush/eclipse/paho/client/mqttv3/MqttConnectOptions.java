/*
 * Stand-in for the push vendor's fork of the Eclipse Paho MQTT client (mpush.eclipse.paho.client.mqttv3,
 * not served; the push library calls it under shrunk member names): hands on to the served
 * org.eclipse.paho:org.eclipse.paho.client.mqttv3.
 */
package mpush.eclipse.paho.client.mqttv3;

public class MqttConnectOptions {
    /** clean session */
    public boolean f = true;
    /** keep-alive interval, seconds */
    public int a = 60;
    /** seconds to wait for the broker's ping answer */
    public int b = 10;
    /** connection timeout, seconds */
    public int g = 30;
    /** password */
    public char[] d;
    String userName;

    /** Sets the user name. */
    public void a(String userName) {
        this.userName = userName;
    }
}
