package com.bravivan.dpns.model;

import java.io.Serializable;

/**
 * A push message, decoded from the JSON payload that arrives on a topic.
 */
public class DpnsMessage implements Serializable {

	private String msgId;
	private String msgType;
	private String msgTime;
	private String deviceName;

	public String getMsgId() {
		return msgId;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public String getDeviceName() {
		return deviceName;
	}
}
