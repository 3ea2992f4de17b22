/*
 * Keeps a random per-install visitor id in the default SharedPreferences, creating a UUID on first
 * request and caching it in a static field. init must run before getInstance or hasID, while getID
 * returns "" when init never ran. reInit clears both the cache and the stored value, so the next
 * getID creates a new UUID. All state is static and the instance has no fields of its own.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

/**
 * 获取用户标识
 */
public class MiGameVisitorID {
    private static final String TAG = "VisitorID";

    // SharedPreferences中保存标识的key
    private final static String DEFAULT_DEVICE_ID = "peldadex_union_id";

    /**
     * volatile so that the instance published by the double-checked locking in init is seen fully
     * built by other threads.
     */
    private static volatile MiGameVisitorID sInstance = null;
    private static SharedPreferences preferences = null;
    /**
     * Shared by every instance; getID and hasID read it first and fill it from preferences.
     */
    private static String sUnionId = null;

    /**
     * 需要确保当前线程在init()完成并且context有效，否则直接崩溃
     */
    public static MiGameVisitorID getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        throw new IllegalStateException("Please call VisitorID.init() first");
    }

    /**
     * 初始化visitorID相关内容
     *
     * @param context required
     */
    public static void init(Context context) {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // threads from both creating one.
        if (sInstance == null) {
            synchronized (MiGameVisitorID.class) {
                if (sInstance == null) {
                    sInstance = new MiGameVisitorID();
                }
            }
        }
        if (preferences == null) {
            synchronized (MiGameVisitorID.class) {
                if (preferences == null) {
                    // The application context is used so the cached preferences do not keep the
                    // caller's activity.
                    preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * 重新初始化visitorID相关内容
     */
    public static void reInit(Context context) {
        synchronized (MiGameVisitorID.class) {
            // Unlike init, this always replaces the instance; references taken earlier from
            // getInstance still see the reset id because all state is static.
            sInstance = new MiGameVisitorID();
        }
        synchronized (MiGameVisitorID.class) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        sUnionId = null;
        SharedPreferences.Editor editor = preferences.edit();
        // An empty string is written rather than removing the key; getID treats empty as absent
        // and creates a new UUID.
        editor.putString(DEFAULT_DEVICE_ID, "");
        editor.commit();
    }

    /**
     * 私有
     */
    private MiGameVisitorID() {
    }

    /**
     * 从Preference读取标识，不存在则生成并保存
     *
     * @return String:do not save or change it.
     */
    public String getID() {
        // The cached value wins, so a change written to preferences elsewhere is not seen until
        // reInit clears the cache.
        if (!TextUtils.isEmpty(sUnionId))
            return sUnionId;

        if (preferences == null) {
            Log.d(TAG, "Please call VisitorID.init() first");
            return "";
        }

        String savedDeviceId = preferences.getString(DEFAULT_DEVICE_ID, "");
        // On first run the stored value is "", so a new random UUID is committed and cached, and
        // later calls return it from sUnionId.
        if (TextUtils.isEmpty(savedDeviceId)) {
            savedDeviceId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(DEFAULT_DEVICE_ID, savedDeviceId);
            editor.commit();
            Log.d(TAG, "save mUnionId SharePref:" + savedDeviceId);
        }
        sUnionId = savedDeviceId;
        Log.d(TAG, "result mUnionId:" + savedDeviceId);
        return savedDeviceId;
    }

    /**
     * 只检测是否存在
     */
    public boolean hasID() {
        if (!TextUtils.isEmpty(sUnionId))
            return true;

        // Also fills the cache, so a later getID returns this value without reading preferences;
        // with no stored value it caches null, which getID treats as empty.
        sUnionId = preferences.getString(DEFAULT_DEVICE_ID, null);
        return !TextUtils.isEmpty(sUnionId);
    }

    /**
     * 检查相关文件
     *
     * @param path
     * @return content of file that at path
     */
    private String checkFile(String path) {
        // Returns the first line of the file at path, or null if the file cannot be opened or
        // read; the reader is closed in finally.
        BufferedReader br = null;
        try {
            File f = new File(path);
            br = new BufferedReader(new FileReader(f));
            return br.readLine();
        } catch (Exception e) {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
