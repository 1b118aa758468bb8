/*
 * Receives a request's parsed JSON response or its error, together with the request URL.
 */
package com.bravivan.dpns.http.async;

import org.json.JSONObject;

public interface HttpRequestCallBack {

	public void onHttpSuccess(String url,JSONObject response);
	public void onHttpFailure(String url,Throwable throwable);
}
