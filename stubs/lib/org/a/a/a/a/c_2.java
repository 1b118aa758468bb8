package org.a.a.a.a;

/**
 * Library adapter: an MQTT action listener (Paho's IMqttActionListener, with the adapters' types).
 */
public interface c_2 {

    void onSuccess(g asyncActionToken);

    void onFailure(g asyncActionToken, Throwable exception);
}
