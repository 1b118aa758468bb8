/*
 * Keeps one SharedPreferences handle behind an eagerly made singleton. initResources must run
 * before any get or put, since they all dereference the handle and throw on null.
 */
package com.bravivan.dpns.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's one preferences file: tokens, flags and the cached push resources.
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "dpns_preferences";
	private static final SharedPreferencesUtils instance = new SharedPreferencesUtils();
	private SharedPreferences preferences;

	public static SharedPreferencesUtils getInstance() {
		return instance;
	}

	public void initResources(Context context) {
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		// A missing key reads as null here, and as false in getBoolean.
		return preferences.getString(key, null);
	}

	public void putString(String key, String value) {
		// apply writes to disk in the background, but the next get sees the new value at once.
		preferences.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}
}
