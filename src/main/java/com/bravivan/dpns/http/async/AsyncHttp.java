/*
 * Wraps one shared static AsyncHttpClient behind static GET, PUT, DELETE and POST helpers, and
 * each helper reports through a NetForJsonDataCallBack. Each helper logs the URL and then asks
 * DpnsMqttManager whether the app id is effective. If it is not, the helper calls the handler's
 * onFailure directly with status -1, null headers, a RuntimeException and an empty JSONObject, and
 * sends nothing. The POST with RequestParams exempts URLs containing "checkApp" or "login" from
 * that check, so those requests go out before the app id is effective.
 */
package com.bravivan.dpns.http.async;

import android.content.Context;
import android.text.TextUtils;

import com.bravivan.dpns.DpnsMqttManager;
import com.bravivan.dpns.utils.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 发送请求的工具类
 * 
 * 
 */
public class AsyncHttp {

	/**
	 * Public and static, so a single client serves every helper, and any change to its settings
	 * affects all later requests.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	private final static String LOG_TAG = AsyncHttp.class.getName();
	/**
	 * 20 * 1000 = 20000 milliseconds, used below for the connect timeout, the response timeout and
	 * the general timeout.
	 */
	private static final int TIME_OUT = 20*1000;

	static {
		client.setConnectTimeout(TIME_OUT);
		client.setResponseTimeout(TIME_OUT);
		client.setTimeout(TIME_OUT);
	}
	
	/**
	 * 请求JSON类型数据
	 * @param url
	 * @param handler
	 */
	public static void ClientGet(String url,NetForJsonDataCallBack handler){
		LogUtils.i(LOG_TAG, url);
		// A refusal goes down the same onFailure path as a network error, so the wrapped
		// HttpRequestCallBack receives onHttpFailure with this RuntimeException.
		if(!DpnsMqttManager.getInstance().isAppIdIsEffictive()){
			LogUtils.i(LOG_TAG, "app not checked, please check");
			// Runs synchronously on the calling thread, before this method returns.
			handler.onFailure(-1, null, new RuntimeException("app not checked, please check"), new JSONObject());
			return;
		}
		client.get(url, handler);
	}
	
	/**
	 * 请求JSON类型数据,并带参数
	 * @param url
	 * @param values
	 * @param handler
	 */
	public static void ClientGet(String url, RequestParams values,
			NetForJsonDataCallBack handler) {
		// The encoding is set before the app check, so the params are changed even when the
		// request is refused; null values throws NullPointerException here.
		values.setContentEncoding("UTF-8");
		LogUtils.i(LOG_TAG, url);
		if(!DpnsMqttManager.getInstance().isAppIdIsEffictive()){
			LogUtils.i(LOG_TAG, "app not checked, please check");
			handler.onFailure(-1, null, new RuntimeException("app not checked, please check"), new JSONObject());
			return;
		}
		client.get(url, values, handler);
	}

	/**
	 * 带entity的get请求
	 * @param context
	 * @param url
	 * @param entity
	 * @param contentType
	 * @param handler
	 */
	public static void ClientGet(Context context, String url, HttpEntity entity,
            String contentType, NetForJsonDataCallBack handler) {
		LogUtils.i(LOG_TAG, url);
		if(!DpnsMqttManager.getInstance().isAppIdIsEffictive()){
			LogUtils.i(LOG_TAG, "app not checked, please check");
			handler.onFailure(-1, null, new RuntimeException("app not checked, please check"), new JSONObject());
			return;
		}
		client.get(context, url, entity, contentType, handler);
	}

	/**
	 * 发送PUT请求
	 * @param context
	 * @param url
	 * @param entity
	 * @param contentType
	 * @param handler
	 */
	public static void ClientPut(Context context, String url, HttpEntity entity,
            String contentType, NetForJsonDataCallBack handler) {
		LogUtils.i(LOG_TAG, url);
		if(!DpnsMqttManager.getInstance().isAppIdIsEffictive()){
			LogUtils.i(LOG_TAG, "app not checked, please check");
			handler.onFailure(-1, null, new RuntimeException("app not checked, please check"), new JSONObject());
			return;
		}
		client.put(context, url, entity, contentType, handler);
	}

	/**
	 * 发送delete请求
	 * @param url
	 * @param handler
	 */
	public static void ClientDelete(String url,NetForJsonDataCallBack handler){
		LogUtils.i(LOG_TAG, url);
		if(!DpnsMqttManager.getInstance().isAppIdIsEffictive()){
			LogUtils.i(LOG_TAG, "app not checked, please check");
			handler.onFailure(-1, null, new RuntimeException("app not checked, please check"), new JSONObject());
			return;
		}
		client.delete(url, handler);
	}
	
	
	/**
	 * 参数为空的post请求
	 * @param url
	 * @param handler
	 */
	public static void ClientPost(String url,NetForJsonDataCallBack handler){
		LogUtils.i(LOG_TAG, url);
		if(!DpnsMqttManager.getInstance().isAppIdIsEffictive()){
			LogUtils.i(LOG_TAG, "app not checked, please check");
			handler.onFailure(-1, null, new RuntimeException("app not checked, please check"), new JSONObject());
			return;
		}
		client.post(url, handler);
	}
	/**
	 * 带参数的post请求
	 * @param url
	 * @param values
	 * @param handler
	 */
	public static void ClientPost(String url, RequestParams values,
			NetForJsonDataCallBack handler) {
		// Same step as the GET overload, so null values also fail here before the URL is logged.
		values.setContentEncoding("utf-8");
		LogUtils.i(LOG_TAG, url);
		// A null or empty URL skips the check and is posted as is. So does any URL containing
		// "checkApp" or "login". For example, a URL ending in /login is posted even when the app
		// id is not effective, while any other URL fails with -1.
		if(!TextUtils.isEmpty(url) && url.indexOf("checkApp") < 0 && url.indexOf("login") < 0){
			if(!DpnsMqttManager.getInstance().isAppIdIsEffictive()){
				LogUtils.i(LOG_TAG, "app not checked, please check");
				handler.onFailure(-1, null, new RuntimeException("app not checked, please check"), new JSONObject());
				return;
			}
		}
		client.post(url, values, handler);
	}
	
	/**
	 * 带entity的post请求
	 * @param context
	 * @param url
	 * @param entity
	 * @param contentType
	 * @param handler
	 */
	public static void ClientPost(Context context, String url, HttpEntity entity,
            String contentType, NetForJsonDataCallBack handler) {
		LogUtils.i(LOG_TAG, url);
		if(!DpnsMqttManager.getInstance().isAppIdIsEffictive()){
			LogUtils.i(LOG_TAG, "app not checked, please check");
			handler.onFailure(-1, null, new RuntimeException("app not checked, please check"), new JSONObject());
			return;
		}
		client.post(context, url, entity, contentType, handler);
	}
}
