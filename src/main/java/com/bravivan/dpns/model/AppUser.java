package com.bravivan.dpns.model;

/**
 * An app user's account, filled from the back end's JSON and cached as that JSON.
 */
public class AppUser {

	private String account;
	private String email;
	private String phone;
	private String nickName;
	private String status;

	public String getAccount() {
		return account;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}
}
