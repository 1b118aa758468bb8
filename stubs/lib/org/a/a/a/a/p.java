package org.a.a.a.a;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Library adapter: Paho 1.2.5's MqttException under the name the sources import; it keeps the
 * reason code and cause of the exception it wraps.
 */
public class p extends MqttException {

    public p(MqttException cause) {
        super(cause.getReasonCode(), cause.getCause());
    }
}
