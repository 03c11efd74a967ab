/*
 * Stand-in for the push vendor's fork of the Eclipse Paho MQTT client (mpush.eclipse.paho.client.mqttv3,
 * not served; the push library calls it under shrunk member names): hands on to the served
 * org.eclipse.paho:org.eclipse.paho.client.mqttv3.
 */
package mpush.eclipse.paho.client.mqttv3.persist;

/** In-memory persistence of in-flight messages (the argument is the fork's capacity hint). */
public class MemoryPersistence {
    final org.eclipse.paho.client.mqttv3.persist.MemoryPersistence paho = new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence();

    public MemoryPersistence(int size) {
    }

    public org.eclipse.paho.client.mqttv3.persist.MemoryPersistence paho() {
        return paho;
    }
}
