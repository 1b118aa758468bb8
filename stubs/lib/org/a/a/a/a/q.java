package org.a.a.a.a;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Library adapter: a message received from the broker, a copy of Paho 1.2.5's MqttMessage under
 * the name the sources import.
 */
public class q extends MqttMessage {

    public q(MqttMessage message) {
        super(message.getPayload());
        setQos(message.getQos());
        setRetained(message.isRetained());
        setDuplicate(message.isDuplicate());
    }
}
