/*
 * Callback that reports an account login exception for a client handle, with a message.
 */
package com.bravivan.dpns.callback;

/**
 * 账号异常
 * 
 *
 */
public interface AccountExceptionListener {
	public void accountExceptionLogin(String clientHandle,String msg);
}
