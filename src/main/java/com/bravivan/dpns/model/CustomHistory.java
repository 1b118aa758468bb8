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

	public boolean isViewed() {
		return viewed;
	}
}
