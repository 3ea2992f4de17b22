/*
 * Keeps a visitor id for each install, together with a flag that says whether the id is still
 * active; both are stored in the default SharedPreferences. init must run first to create the
 * singleton and load the preferences, and getInstance throws if it has not. getID returns the
 * stored id while it is non-empty and active; otherwise it creates a random UUID, saves it as
 * active and returns it. updateVisitorState writes any id and state directly, so storing false
 * makes the next getID replace the id. reInit clears the stored id so that a new one is generated.
 */
package com.peldadex.sdk.distributor.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

public class PeldaDexVisitorID {
    private static final String TAG = "VisitorID";

    private static final String DEFAULT_VISITOR_STATE = "peldadex_union_state";
    private static final String DEFAULT_DEVICE_ID = "peldadex_union_id";
    
    /**
     * Per-instance flag, while sUnionId is static; reInit builds a new instance, so this resets to
     * true but the id does not.
     */
    private boolean uState = true;
    
    private static String sUnionId;

    private static SharedPreferences preferences;
    /**
     * volatile so the double-checked lock in init publishes a fully built instance.
     */
    private static volatile PeldaDexVisitorID sInstance;

    public static PeldaDexVisitorID getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please call VisitorID.init() first");
        }
        return sInstance;
    }
    
    private PeldaDexVisitorID() {
    }
    
    /**
     * 设置visitorId及其状态
     */
	public void updateVisitorState( String id, boolean state) {
		// Before init there are no preferences, so the update is dropped with only a log line.
		if (preferences == null) {
			Log.d(TAG, "Please call VisitorID.init() first");
			return;
		}
		if (id == null) {
			Log.d(TAG, "The parameter visitorId is null,please check and try again");
			return;
		}
		sUnionId = id;
		uState = state;
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(DEFAULT_DEVICE_ID, sUnionId);
		editor.putBoolean(DEFAULT_VISITOR_STATE, uState);
		// commit writes synchronously, so the new state is on disk before BindTouristTask
		// continues.
		editor.commit();
		Log.d(TAG, "save mUnionId SharePref[UPDATE]:" + sUnionId);
		Log.d(TAG, "save mUnionState SharePref[UPDATE]:" + uState);
	}

    /**
     * 获取 visitorId 如果没有则创建
     */
    public String getID() {
        if (preferences == null) {
            Log.d(TAG, "Please call VisitorID.init() first");
            return "";
        }
        // The stored values are read again on every call, so changes made by updateVisitorState or
        // reInit are seen at once.
        sUnionId = preferences.getString(DEFAULT_DEVICE_ID, "");
        uState = preferences.getBoolean(DEFAULT_VISITOR_STATE, true);

        /** visitorId存在&状态为true ：获取后直接反回   */
        if (!TextUtils.isEmpty(sUnionId)&&uState) {
            return sUnionId;
        }

        /** visitorId为空或状态为false：重新生成visitorId，状态置为true */
    	uState = true; 
    	sUnionId = UUID.randomUUID().toString();
    	
    	SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEFAULT_DEVICE_ID, sUnionId);
        editor.putBoolean(DEFAULT_VISITOR_STATE, true);
        editor.commit();
        Log.d(TAG, "save mUnionId SharePref[GET]:" + sUnionId);
        Log.d(TAG, "save visitorState SharePref[GET]:" + uState);
        return sUnionId;
    }

    /**
     * 是否存在有效的 visitorId
     *
     * @return 否存在有效的 visitorId
     */
    public boolean hasID() {
        // The cached id is checked first and the active flag is ignored, so a retired id still
        // counts as present here.
        if (!TextUtils.isEmpty(sUnionId))
            return true;
        // The default is null here and "" in getID; TextUtils.isEmpty treats both as missing.
        sUnionId = preferences.getString(DEFAULT_DEVICE_ID, null);
        return !TextUtils.isEmpty(sUnionId);
    }

    /**
     * 初始化
     */
    public static void init(Context context) {
        // Instance and preferences are filled in separately, so repeated calls only set what is
        // still null, and later contexts are ignored.
        if (sInstance == null) {
            synchronized (PeldaDexVisitorID.class) {
                if (sInstance == null) {
                    sInstance = new PeldaDexVisitorID();
                }
            }
        }

        if (preferences == null) {
            synchronized (PeldaDexVisitorID.class) {
                if (preferences == null) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * 重新初始化
     */
    public static void reInit(Context context) {
        // Unlike init, this always replaces both the instance and the preferences.
        synchronized (PeldaDexVisitorID.class) {
            sInstance = new PeldaDexVisitorID();
        }

        synchronized (PeldaDexVisitorID.class) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        sUnionId = null;
        SharedPreferences.Editor editor = preferences.edit();
        // An empty string counts as missing in getID, which then generates a new id; the stored
        // active flag is left as it was.
        editor.putString(DEFAULT_DEVICE_ID,"");
        editor.commit();
    }

    private String checkFile(String filename) {
        // Returns the first line of the file, or null if the file cannot be opened or read, or has
        // no lines; open and read errors are swallowed.
        BufferedReader br = null;
        String line = null;
        try {
            File fileout = new File(filename);

            br = new BufferedReader(new FileReader(fileout));
            line = br.readLine();
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return line;
    }

}
