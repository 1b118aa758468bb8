/*
 * Callback the app registers on DpnsMqttManager to learn about push activity. MqttMessageCallback
 * passes on arrived messages, lost connections and delivery tokens, and MqttInitManeger reports
 * connect results and failed subscribe or unsubscribe calls.
 */
package com.bravivan.dpns.push;

import com.bravivan.dpns.model.DpnsMessage;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public interface DpnsMqttCallback {

    /**
     * Gets null instead of a message when handling an arrival threw, for example on a payload that
     * is not valid JSON; account_exception messages never come here.
     */
    abstract void messageArrived(DpnsMessage dpnsMessage);

    abstract void connectionLost(Throwable cause);

    abstract void deliveryComplete(IMqttDeliveryToken token);


    /**
     * 拓展callback-----针对mqtt 连接失败回调接口
     *
     * @param exception
     */
    void pushConnectFailed(Throwable exception);

    /**
     * 拓展callback----针对mqtt 订阅失败接口回调
     *
     * @param topic
     * @param exception
     */
    void subscribeTopicsFailed(String[] topic, Throwable exception);

    void subscribeTopicFailed(String topic, Throwable exception);

    void unsubscribeTopicFailed(String topic, Throwable exception);

    void unsubscribeTopicsFailed(String[] topic, Throwable exception);

    void pushConnectSuccess(IMqttToken mqttToken);
}
