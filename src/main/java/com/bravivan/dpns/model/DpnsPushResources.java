package com.bravivan.dpns.model;

/**
 * The push broker's address and the credentials it accepts, as the back end hands them out.
 */
public class DpnsPushResources {

	private String host;
	private String userName;
	private String password;

	public String getHost() {
		return host;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
