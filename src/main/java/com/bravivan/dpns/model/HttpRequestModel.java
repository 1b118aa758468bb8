package com.bravivan.dpns.model;

import com.b.a.a.r;
import com.bravivan.dpns.http.HttpRequestEnum;

/**
 * Bundles a request's url, parameters and kind. Every field is null until it is set.
 */
public class HttpRequestModel {

	private String url;
	private r requestParams;
	private HttpRequestEnum reqyestType;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public r getRequestParams() {
		return requestParams;
	}
	public void setRequestParams(r requestParams) {
		this.requestParams = requestParams;
	}
	public HttpRequestEnum getReqyestType() {
		return reqyestType;
	}
	public void setReqyestType(HttpRequestEnum reqyestType) {
		this.reqyestType = reqyestType;
	}
}
