package com.bravivan.dpns.utils.sqlite;

/**
 * A received push message as it is stored: its id, raw payload and receive time.
 */
public class PushMsg {

	private String msgId;
	private byte[] msgData;
	private String receiveTime;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public byte[] getMsgData() {
		return msgData;
	}

	public void setMsgData(byte[] msgData) {
		this.msgData = msgData;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}
}
