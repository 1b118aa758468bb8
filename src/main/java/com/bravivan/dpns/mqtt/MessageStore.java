/*
 * Package-private contract for MQTT messages that have arrived for a client handle. storeArrived
 * returns an id, and discardArrived takes that id to remove one message. The other methods list or
 * clear a handle's messages, or close the store.
 */
package com.bravivan.dpns.mqtt;

import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.MqttMessage;

interface MessageStore {
	String storeArrived(String clientHandle, String topic, MqttMessage message);

	boolean discardArrived(String clientHandle, String id);

	Iterator<StoredMessage> getAllArrivedMessages(String clientHandle);

	void clearArrivedMessages(String clientHandle);

	void close();

	/**
	 * 离线保存的已到达消息
	 *
	 */
	public interface StoredMessage {
		String getMessageId();
		String getClientHandle();
		String getTopic();
		MqttMessage getMessage();
	}
}
