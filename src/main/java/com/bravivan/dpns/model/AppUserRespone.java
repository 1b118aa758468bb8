package com.bravivan.dpns.model;

/**
 * The back end's answer to a login: the app user's token and account.
 */
public class AppUserRespone {

	private String token;
	private String account;

	public String getToken() {
		return token;
	}

	public String getAccount() {
		return account;
	}
}
