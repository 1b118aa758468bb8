/*
 * Callback notified when the application token or the application user's token times out.
 */
package com.bravivan.dpns.callback;

public interface  DpnsListener {
	
	/**
	 * 应用用户token过期
	 */
	void appUserTokenTimeout();
	
	/**
	 * 应用token过期
	 */
	void appTokenTimeout();
}
