package com.bravivan.dpns.mqtt;

import android.content.Context;
import android.os.Handler;

import org.a.a.a.a.c_2;
import org.a.a.a.a.e;
import org.a.a.a.a.g;
import org.a.a.a.a.k;
import org.a.a.a.a.n;
import org.a.a.a.a.p;
import org.a.a.a.a.q;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The library's MQTT client, over Paho's MqttAsyncClient with its state in memory. Paho's
 * callbacks reach the k and c_2 given to it on the app's main thread, and Paho's exceptions come
 * out as p. Subscribing, unsubscribing and disconnecting return once the broker has answered.
 */
public class MqttAndroidClient {

    private final MqttAsyncClient client;
    private final Handler mainHandler;

    public MqttAndroidClient(Context context, String serverURI, String clientId) throws p {
        mainHandler = new Handler(context.getMainLooper());
        try {
            client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        } catch (MqttException exception) {
            throw new p(exception);
        }
    }

    public void setCallback(final k callback) {
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                mainHandler.post(() -> callback.connectionLost(cause));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                q received = new q(message);
                mainHandler.post(() -> callback.messageArrived(topic, received));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                mainHandler.post(() -> callback.deliveryComplete(new e()));
            }
        });
    }

    public void connect(n options, Object userContext, final c_2 listener) throws p {
        try {
            client.connect(options, userContext, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    mainHandler.post(() -> listener.onSuccess(new g()));
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    mainHandler.post(() -> listener.onFailure(new g(), exception));
                }
            });
        } catch (MqttException exception) {
            throw new p(exception);
        }
    }

    public void subscribe(String topic, int qos) throws p {
        complete(() -> client.subscribe(topic, qos));
    }

    public void subscribe(String[] topics, int[] qos) throws p {
        complete(() -> client.subscribe(topics, qos));
    }

    public void unsubscribe(String topic) throws p {
        complete(() -> client.unsubscribe(topic));
    }

    public void unsubscribe(String[] topics) throws p {
        complete(() -> client.unsubscribe(topics));
    }

    public void disconnect() throws p {
        complete(() -> client.disconnect());
    }

    public void close() throws p {
        try {
            client.close();
        } catch (MqttException exception) {
            throw new p(exception);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    private interface Action {
        IMqttToken start() throws MqttException;
    }

    /** Starts an action and returns once the broker has answered it. */
    private static void complete(Action action) throws p {
        try {
            action.start().waitForCompletion();
        } catch (MqttException exception) {
            throw new p(exception);
        }
    }
}
