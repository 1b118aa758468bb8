package com.bravivan.dpns.model;

/**
 * A device mapped to the account.
 */
public class PushDevice {

	private String uid;
	private String deviceName;

	public String getUid() {
		return uid;
	}

	public String getDeviceName() {
		return deviceName;
	}
}
