/*
 * Each read and write fetches the "migame_sdk" preferences anew from the application held by
 * MiGameSdk, so nothing is cached here. Writes use apply, which updates the in-memory copy at once
 * and writes to disk in the background.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mgp.sdk.MiGameSdk;

/**
 * The SDK's saved state (the login session) in the app's preferences; needs MiGameSdk.init first.
 */
public class SharedPreferencesUtil {

    private static SharedPreferencesUtil mInstance;

    public static SharedPreferencesUtil getInstance() {
        if (mInstance == null) {
            mInstance = new SharedPreferencesUtil();
        }
        return mInstance;
    }

    private SharedPreferences preferences() {
        // MODE_PRIVATE limits the file to this app.
        return MiGameSdk.getInstance().getApplication().getSharedPreferences("migame_sdk", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    /**
     * There is no default parameter: an absent key reads as the empty string, never null.
     */
    public String getString(String key) {
        return preferences().getString(key, "");
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void saveInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public void saveLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public void saveString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
