package org.a.a.a.a;

/**
 * Library adapter: the MQTT client callback (Paho's MqttCallback, with the adapters' types).
 */
public interface k {

    void connectionLost(Throwable cause);

    void messageArrived(String topic, q message);

    void deliveryComplete(e token);
}
