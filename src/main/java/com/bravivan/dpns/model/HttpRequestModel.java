/*
 * Bean that groups the parts of one HTTP request: its URL, its RequestParams and its
 * HttpRequestEnum type. Nothing sets these at construction, so each field stays null until its
 * setter runs.
 */
package com.bravivan.dpns.model;

import com.bravivan.dpns.http.HttpRequestEnum;
import com.loopj.android.http.RequestParams;

public class HttpRequestModel {

	private String url;
	private RequestParams requestParams;
	private HttpRequestEnum reqyestType;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public RequestParams getRequestParams() {
		return requestParams;
	}
	public void setRequestParams(RequestParams requestParams) {
		this.requestParams = requestParams;
	}
	public HttpRequestEnum getReqyestType() {
		return reqyestType;
	}
	public void setReqyestType(HttpRequestEnum reqyestType) {
		this.reqyestType = reqyestType;
	}
}
