/*
 * Callback that receives either a request's result or its failure status, body and error, each
 * keyed by URL.
 */
package com.bravivan.dpns.http;

public interface DpnsHttpCalback {

	public void onDpnsHttpRequestSuccess(String url, Object result);

	public void onDpnsHttpRequestFailed(String url, int statusCode,
			String content, Throwable error);
}
