/*
 * Holds the broker's host, user name and password as plain mutable fields. Each starts null until
 * its setter runs, and nothing here checks that all three are set.
 */
package com.bravivan.dpns.model;

/**
 * What MqttInitManeger connects with: the broker's address and credentials.
 */
public class PushConnectOptions {

	private String host;
	private String userName;
	private String password;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
