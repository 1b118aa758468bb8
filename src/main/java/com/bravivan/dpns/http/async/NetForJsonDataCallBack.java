/*
 * Adapts the library's JSON response handler to HttpRequestCallBack and keeps the request URL so
 * each result is reported with it. Both the JSON failure and the string failure become
 * onHttpFailure, passing only the throwable. A JSON object success becomes onHttpSuccess.
 */
package com.bravivan.dpns.http.async;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NetForJsonDataCallBack extends JsonHttpResponseHandler {

	private String url;
	private HttpRequestCallBack callBack;
	
	public NetForJsonDataCallBack(String url,HttpRequestCallBack callBack){
		this.url = url;
		this.callBack = callBack;
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		callBack.onHttpFailure(url,throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		callBack.onHttpFailure(url,throwable);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		callBack.onHttpSuccess(url,response);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Left empty, so no step runs when a request finishes.
	 */
	@Override
	public void onFinish() {
	}
}
