/*
 * Wraps one private preference file for boolean flags. Each wrapper reads and writes that same
 * file, whichever Context it was made from.
 */
package com.peldadex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preference file.
 */
public class SharedPreferenceUtil {
    private static final String NAME = "peldadex_sdk";
    private final SharedPreferences preferences;

    private SharedPreferenceUtil(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferenceUtil getInstance(Context context) {
        // A new wrapper is built on every call. Separate wrappers still share data because they
        // open the same named file.
        return new SharedPreferenceUtil(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // commit writes synchronously before returning, so a call blocks the calling thread until
        // the value is stored.
        preferences.edit().putBoolean(key, value).commit();
    }
}
