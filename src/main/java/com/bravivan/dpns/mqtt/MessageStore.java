package com.bravivan.dpns.mqtt;

import java.util.Iterator;

import org.a.a.a.a.q;

/**
 * Arrived messages are kept per clientHandle. The id returned by storeArrived is the one
 * discardArrived expects.
 */
interface MessageStore {
	String storeArrived(String clientHandle, String topic, q message);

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
		q getMessage();
	}
}
