package org.a.a.a.a;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * Library adapter: Paho 1.2.5's MqttConnectOptions under the name the sources import.
 */
public class n extends MqttConnectOptions {

    public void a(String userName) {
        setUserName(userName);
    }

    public void a(char[] password) {
        setPassword(password);
    }

    /** Connection timeout in seconds. */
    public void a(int seconds) {
        setConnectionTimeout(seconds);
    }

    /** Keep-alive interval in seconds. */
    public void b(int seconds) {
        setKeepAliveInterval(seconds);
    }

    public void a(boolean cleanSession) {
        setCleanSession(cleanSession);
    }

    public void b(boolean automaticReconnect) {
        setAutomaticReconnect(automaticReconnect);
    }
}
