/*
 * Stand-in for the push vendor's fork of the Eclipse Paho MQTT client (mpush.eclipse.paho.client.mqttv3,
 * not served; the push library calls it under shrunk member names): hands on to the served
 * org.eclipse.paho:org.eclipse.paho.client.mqttv3.
 */
package mpush.eclipse.paho.client.mqttv3.logging;

/** The fork's log switches: r0 = debug on, q0 = level (0 all ... 999 none). */
public class LoggerConfig {
    public static boolean r0;
    public static int q0 = 999;
}
