/*
 * Typed get and put wrappers over one private SharedPreferences file named after the package plus
 * "_preferences". The file is opened on the first call and kept in a static field, and each put
 * writes one key and commits it before returning.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	/**
	 * Cached after the first call; later calls reuse it whatever Context they pass.
	 */
	private static SharedPreferences preferences;
	
	private static SharedPreferences getSharedPreferences(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		}
		return preferences;
	}
	
	public static long getLong(Context context, String key, long defValue) {
		return getSharedPreferences(context).getLong(key, defValue);
	}
	
	public static void putLong(Context context, String key, long value) {
		SharedPreferences.Editor edit = getSharedPreferences(context).edit();
		edit.putLong(key, value);
		// commit blocks the calling thread until the write finishes, and its success flag is
		// ignored.
		edit.commit();
	}
	
	public static int getInt(Context context, String key, int defValue) {
		return getSharedPreferences(context).getInt(key, defValue);
	}
	
	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor edit = getSharedPreferences(context).edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSharedPreferences(context).getBoolean(key, defValue);
	}
	
	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor edit = getSharedPreferences(context).edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	public static String getString(Context context, String key) {
		// A missing key returns an empty string rather than null; unlike the other getters, the
		// caller cannot pick the default.
		return getSharedPreferences(context).getString(key, "");
	}
	
	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor edit = getSharedPreferences(context).edit();
		edit.putString(key, value);
		edit.commit();
	}

}
