package com.bravivan.dpns.model;

/**
 * One entry of the account's custom message history.
 */
public class CustomHistory {

	private long id;
	private String uid;
	private String msgType;
	private String msgTime;
	private boolean viewed;

	public long getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public boolean isViewed() {
		return viewed;
	}
}
