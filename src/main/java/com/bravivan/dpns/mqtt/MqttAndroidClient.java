/*
 * Adapts a Paho asynchronous MQTT client for an Android app. Connect results and the connection
 * callbacks are re-posted to the main looper. Subscribe, unsubscribe and disconnect instead block
 * the calling thread until the broker answers. All methods share the one MqttAsyncClient made in
 * the constructor. Paho refuses close while the client is connected, so disconnect comes before
 * it.
 */
package com.bravivan.dpns.mqtt;

import android.content.Context;
import android.os.Handler;

import com.bravivan.dpns.utils.LogUtils;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The library's MQTT client, over Paho's MqttAsyncClient with its state in memory. Paho's
 * callbacks reach the MqttCallback and IMqttActionListener given to it on the app's main thread.
 * Subscribing, unsubscribing and disconnecting return once the broker has answered.
 */
public class MqttAndroidClient {

    private final MqttAsyncClient client;
    private final Handler mainHandler;

    public MqttAndroidClient(Context context, String serverURI, String clientId) throws MqttException {
        // The handler is bound to the main looper, so each posted callback runs on the app's UI
        // thread, whichever Paho thread raised it.
        mainHandler = new Handler(context.getMainLooper());
        // MemoryPersistence keeps in-flight QoS 1 and 2 state only in memory, so that state is
        // lost with the process.
        client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
    }

    public void setCallback(final MqttCallback callback) {
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                // Posting returns at once, so the app's handler never holds up Paho's thread, and
                // the cause is passed on unchanged.
                mainHandler.post(() -> callback.connectionLost(cause));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // The app's exception is caught and logged on the main thread. Because the post
                // itself returned normally, Paho has already treated the message as delivered and
                // never sees the failure.
                mainHandler.post(() -> {
                    try {
                        callback.messageArrived(topic, message);
                    } catch (Exception exception) {
                        LogUtils.e(MqttAndroidClient.class.getName(), "messageArrived error", exception);
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                mainHandler.post(() -> callback.deliveryComplete(token));
            }
        });
    }

    public void connect(MqttConnectOptions options, Object userContext, final IMqttActionListener listener)
            throws MqttException {
        // The listener is wrapped so that success or failure arrives on the main thread.
        // userContext goes to Paho as given.
        client.connect(options, userContext, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                mainHandler.post(() -> listener.onSuccess(asyncActionToken));
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                mainHandler.post(() -> listener.onFailure(asyncActionToken, exception));
            }
        });
    }

    public void subscribe(String topic, int qos) throws MqttException {
        // waitForCompletion blocks until the broker acknowledges and throws MqttException if the
        // subscription fails. Called on the main thread, it stalls the UI for that time.
        client.subscribe(topic, qos).waitForCompletion();
    }

    public void subscribe(String[] topics, int[] qos) throws MqttException {
        // Each topic pairs with the qos at the same index, so both arrays must have the same
        // length.
        client.subscribe(topics, qos).waitForCompletion();
    }

    public void unsubscribe(String topic) throws MqttException {
        client.unsubscribe(topic).waitForCompletion();
    }

    public void unsubscribe(String[] topics) throws MqttException {
        client.unsubscribe(topics).waitForCompletion();
    }

    public void disconnect() throws MqttException {
        // Returns only once the disconnect has completed, after which close may be called.
        client.disconnect().waitForCompletion();
    }

    public void close() throws MqttException {
        // Frees the client's resources; the client cannot connect again after this.
        client.close();
    }

    public boolean isConnected() {
        return client.isConnected();
    }
}
