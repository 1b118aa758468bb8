/*
 * Keeps one MQTT client for push delivery and runs connect, subscribe, unsubscribe and disconnect
 * on it. init stores the host and credentials from PushConnectOptions, and connect builds the
 * client once, installs a MqttMessageCallback and starts an asynchronous connect. Subscribe,
 * unsubscribe and disconnect throw NullPointerException until init has run. connect does the same,
 * except in international mode, where it does nothing. Subscribe and unsubscribe also do nothing
 * while no client exists. Results and failures go to the DpnsMqttCallback registered on
 * DpnsMqttManager, if there is one, and destory disconnects, releases the push database and clears
 * the shared instance.
 */
package com.bravivan.dpns.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bravivan.dpns.DpnsMqttManager;
import com.bravivan.dpns.model.PushConnectOptions;
import com.bravivan.dpns.mqtt.MqttAndroidClient;
import com.bravivan.dpns.utils.LogUtils;
import com.bravivan.dpns.utils.SharedPreferencesUtils;
import com.bravivan.dpns.utils.Utils;
import com.bravivan.dpns.utils.sqlite.PushSqlite;

import java.security.NoSuchAlgorithmException;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

public class MqttInitManeger {

    private String LOG_TAG = MqttInitManeger.class.getName();

    private Context mContext;
    private PushConnectOptions pushOptions;
    private boolean isConnectSuccess;
    private String host;
    private String userName;
    private String passWord;
    /**
     * Built lazily by connect and reused by later calls; it is set back to null only by a
     * disconnect whose close succeeded, so the next connect builds a new one.
     */
    private MqttAndroidClient mqttAndroidClient;


    /**
     * Shared instance made on first getInstance call and cleared by destory; after that the next
     * getInstance builds a fresh instance with no options.
     */
    private static MqttInitManeger mqttInitManeger;


    public static MqttInitManeger getInstance() {
        if (mqttInitManeger == null) {
            mqttInitManeger = new MqttInitManeger(DpnsMqttManager.getInstance().getContext());
        }

        return mqttInitManeger;
    }

    public MqttInitManeger(Context context) {
        this.mContext = DpnsMqttManager.getInstance().getContext();
        initResources();
    }


    /**
     * Only copies the settings and opens no connection. A null options argument throws
     * NullPointerException here.
     */
    public void init(PushConnectOptions options) {
        pushOptions = options;
        this.host = options.getHost();
        this.userName = options.getUserName();
        this.passWord = options.getPassword();
    }

    private void initResources() {


    }

    public void connect() {
        // In international mode this returns before the options check, so no client is created and
        // later subscribe and unsubscribe calls return without effect.
        if (DpnsMqttManager.getInstance().isInternational()) return;
        if (pushOptions == null) {
            throw new NullPointerException("the pushOptions can't be null");
        }
        try {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(userName);
            // A null password makes toCharArray throw NullPointerException, which the
            // MqttException handler below does not catch, so it reaches the caller.
            options.setPassword(passWord.toCharArray());
            options.setKeepAliveInterval(30);
            options.setConnectionTimeout(20);
            // With clean session off the broker keeps subscriptions and pending QoS 2 messages for
            // this client id across reconnects, which is why the id should stay the same from run
            // to run.
            options.setCleanSession(false);
            // Paho then reconnects on its own after a lost connection, using these same options.
            options.setAutomaticReconnect(true);
            String clientId = SharedPreferencesUtils.getInstance().getString("dpns_client_id");
            try {
                clientId = Utils.getMqttPushClientId();
            } catch (NoSuchAlgorithmException e) {
                // This fallback id changes on every call, so a session the broker kept for an
                // earlier id is not resumed under it.
                clientId = "dpns-push-clientId-" + System.currentTimeMillis();
                e.printStackTrace();
            }
            // A random id is built and saved under dpns_client_id only when the generated id is
            // empty. For example, a draw of 0.5 on model X gives "50000.0-X-".
            if (TextUtils.isEmpty(clientId)) {
                clientId = "" + Math.random() * 100000 + "-" + Build.MODEL + "-";
                SharedPreferencesUtils.getInstance().putString("dpns_client_id", clientId);
            }
            // Host and client id are fixed when the client is first built; new options from init
            // take effect only after disconnect has dropped the client.
            if (mqttAndroidClient == null) {
                mqttAndroidClient = new MqttAndroidClient(mContext, host, clientId);
            }
            //callback
            mqttAndroidClient.setCallback(new MqttMessageCallback(mContext, "dpnsClientHandle") {
                @Override
                public void connectionLost(Throwable cause) {
                    super.connectionLost(cause);
                    LogUtils.e(LOG_TAG, "mqtt connect lost............", cause);
                    if (DpnsMqttManager.getInstance().getDpnsMqttCallback() != null) {
                        DpnsMqttManager.getInstance().getDpnsMqttCallback().connectionLost(cause);
                    }
                }
            });

            //connect
            mqttAndroidClient.connect(options, null, new IMqttActionListener() {

                @Override
                public void onSuccess(IMqttToken mqttToken) {
                    LogUtils.d(LOG_TAG, "mqtt connect success................");
                    if (DpnsMqttManager.getInstance().getDpnsMqttCallback() != null) {
                        DpnsMqttManager.getInstance().getDpnsMqttCallback().pushConnectSuccess(mqttToken);
                    }
                }

                @Override
                public void onFailure(IMqttToken mqttToken, Throwable exception) {
                    LogUtils.e(LOG_TAG, "mqtt connect failed", exception);
                    if (DpnsMqttManager.getInstance().getDpnsMqttCallback() != null) {
                        DpnsMqttManager.getInstance().getDpnsMqttCallback().pushConnectFailed(exception);
                    }
                }
            });
        } catch (MqttException exception) {
            // Only an MqttException thrown while starting the attempt lands here; failures after
            // the attempt has started go to onFailure instead.
            isConnectSuccess = false;
            LogUtils.e(LOG_TAG, "mqtt connect error", exception);
            if (DpnsMqttManager.getInstance().getDpnsMqttCallback() != null) {
                DpnsMqttManager.getInstance().getDpnsMqttCallback().pushConnectFailed(exception);
            }
        }
    }

    /**
     * Unlike subscribeToTopic, this rejects a null or empty array with a RuntimeException before
     * touching the client.
     */
    public void subscribeToTopics(String[] topic) {
        if (pushOptions == null) {
            throw new NullPointerException("the pushOptions can't be null");
        }
        if (topic == null || topic.length <= 0) {
            throw new RuntimeException("the subscribeToTopics can't be null or empty");
        }
        try {
            // Before connect has built the client, or after disconnect, the call returns without
            // subscribing and without any callback.
            if (mqttAndroidClient == null) return;
            if (mqttAndroidClient != null) {
                // Every topic is requested at QoS 2 (exactly once), so three topics give qos {2,
                // 2, 2}, one entry per topic in the same order.
                int[] qos = new int[topic.length];//每个 topic 对应的 qos
                for (int i = 0; i < topic.length; i++) {
                    qos[i] = 2;
                }
                LogUtils.i(LOG_TAG, "sub topic[" + topic + "]");
                // No action listener is passed, so only an exception thrown by the call itself
                // reaches subscribeTopicsFailed; outcomes after it returns are not reported.
                mqttAndroidClient.subscribe(topic, qos);
            }
        } catch (MqttException exception) {
            LogUtils.e(LOG_TAG, "Exception whilst subscribing [" + topic + "]", exception);
            if (DpnsMqttManager.getInstance().getDpnsMqttCallback() != null) {
                DpnsMqttManager.getInstance().getDpnsMqttCallback().subscribeTopicsFailed(topic, exception);
            }

        }
    }

    /**
     * Subscribes a single topic at QoS 2; the topic is passed to the client unchecked, and
     * failures are reported as in subscribeToTopics.
     */
    public void subscribeToTopic(String topic) {
        if (pushOptions == null) {
            throw new NullPointerException("the pushOptions can't be null");
        }
        try {
            if (mqttAndroidClient == null) return;
            if (mqttAndroidClient != null) {
                LogUtils.i(LOG_TAG, "sub topic[" + topic + "]");
                mqttAndroidClient.subscribe(topic, 2);
            }

        } catch (MqttException exception) {
            LogUtils.e(LOG_TAG, "Exception whilst subscribing [" + topic + "]", exception);
            if (DpnsMqttManager.getInstance().getDpnsMqttCallback() != null) {
                DpnsMqttManager.getInstance().getDpnsMqttCallback().subscribeTopicFailed(topic, exception);
            }

        }
    }

    /**
     * Before connect() has created the client, or after disconnect(), this returns silently
     * without a callback, as subscribeToTopic does.
     */
    public void unsubscribeTopic(String topic) {
        if (pushOptions == null) {
            throw new NullPointerException("the pushOptions can't be null");
        }
        try {
            if (mqttAndroidClient == null) return;
            mqttAndroidClient.unsubscribe(topic);
        } catch (MqttException exception) {
            LogUtils.e(LOG_TAG, "unsubscribeTopic [" + topic + " error", exception);
            if (DpnsMqttManager.getInstance().getDpnsMqttCallback() != null) {
                DpnsMqttManager.getInstance().getDpnsMqttCallback().unsubscribeTopicFailed(topic, exception);
            }
        }
    }

    /**
     * Like unsubscribeTopic, this returns silently while there is no client.
     */
    public void unsubscribeTopics(String[] topic) {
        if (pushOptions == null) {
            throw new NullPointerException("the pushOptions can't be null");
        }
        try {
            if (mqttAndroidClient == null) return;
            mqttAndroidClient.unsubscribe(topic);
        } catch (MqttException exception) {
            LogUtils.e(LOG_TAG, "unsubscribeTopic topics error", exception);
            if (DpnsMqttManager.getInstance().getDpnsMqttCallback() != null) {
                DpnsMqttManager.getInstance().getDpnsMqttCallback().unsubscribeTopicsFailed(topic, exception);
            }
        }
    }


    public PushConnectOptions getPushOptions() {
        return pushOptions;
    }

    /**
     * The order matters: disconnect, then close, then drop the reference, so the next connect()
     * builds a new client. A client that is no longer connected (the connection was lost) is only
     * closed and dropped; if disconnect or close throws, the old client is kept.
     */
    public void disconnect() {
        if (pushOptions == null) {
            throw new NullPointerException("the pushOptions can't be null");
        }
        if (mqttAndroidClient != null) {
            try {
                if (mqttAndroidClient.isConnected()) mqttAndroidClient.disconnect();
                mqttAndroidClient.close();//关闭以释放连接资源
                mqttAndroidClient = null;
            } catch (MqttException exception) {
                LogUtils.e(LOG_TAG, "mqtt disconnect error", exception);
            }
        }
    }

    /**
     * Can be called before init without throwing, because release skips disconnect in that case;
     * init must be called again on the instance that getInstance builds next.
     */
    public static void destory() {
        if (mqttInitManeger != null) {
            mqttInitManeger.release();
            mqttInitManeger = null;
        }
    }

    /**
     * disconnect() runs before the database is released. If init was never called there is no
     * client to disconnect, and only the database is released.
     */
    private void release() {
        if (pushOptions != null) disconnect();
        // A failure to release the database is only printed, so destory still clears the shared
        // instance.
        try {
            PushSqlite.relase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the live client, so this is false after a lost connection even while automatic
     * reconnect is pending, and false whenever no client exists.
     */
    public boolean isConnectSuccess() {
        if (mqttAndroidClient != null) {
            return mqttAndroidClient.isConnected();
        }
        return false;
    }
}
