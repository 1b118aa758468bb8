package com.bravivan.dpns.model;

/**
 * A device of the user's, as an app uploads it with syncDevices.
 */
public class BravivanDevice {

	private String uid;
	private String deviceName;
	private String password;

	public BravivanDevice(String uid, String deviceName, String password) {
		this.uid = uid;
		this.deviceName = deviceName;
		this.password = password;
	}
}
