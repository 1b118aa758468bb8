package com.bravivan.dpns.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bravivan.dpns.DpnsMqttManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Ids of this install, the key shared with the back end, and the back end's address.
 */
public class Utils {

	private static final String APP_CLIENT_ID = "app_client_id";
	private static final String DEFAULT_SERVER = "https://203.0.113.10:8090";
	private static final String KEY = "Dpns#K3y";

	/**
	 * An id for this app install, made once and kept in the preferences.
	 */
	public static String getAppClientId() {
		String id = SharedPreferencesUtils.getInstance().getString(APP_CLIENT_ID);
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			SharedPreferencesUtils.getInstance().putString(APP_CLIENT_ID, id);
		}
		return id;
	}

	/**
	 * This install's id for the given account.
	 */
	public static String getAppClientId(String account) {
		return getAppClientId() + "_" + account;
	}

	/**
	 * The MQTT client id: the MD5 hex of the app id and this install's id.
	 */
	public static String getMqttPushClientId() throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(
				(DpnsMqttManager.getInstance().getDpnsAppId() + getAppClientId()).getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * The DES key shared with the back end.
	 */
	public static String getKey() {
		return KEY;
	}

	/**
	 * The back end's address: the dpnsServer meta-data of the app's manifest, else the default.
	 */
	public static String getDpnsServer() {
		try {
			Context context = DpnsMqttManager.getInstance().getContext();
			String server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("dpnsServer");
			if (!TextUtils.isEmpty(server)) {
				return server;
			}
		} catch (Exception e) {
			LogUtils.i("Utils", "no dpnsServer meta-data, using " + DEFAULT_SERVER);
		}
		return DEFAULT_SERVER;
	}
}
