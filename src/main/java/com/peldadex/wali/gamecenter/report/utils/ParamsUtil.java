/*
 * Builds signed request payloads: the original data is URL-safe Base64 encoded and sent with a
 * per-day counter, an ID from PeldaDexVisitorID, a fromApp tag and a millisecond timestamp.
 * addParamsForGet joins these into a query string led by the action, and addParamsForPost puts
 * them into a JSON object. Both call getDIndex to read and advance the counter kept in default
 * SharedPreferences, then getSign to hash the same fields plus APP_SECRET. Both return null for a
 * null context or empty data.
 */
package com.peldadex.wali.gamecenter.report.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.distributor.report.PeldaDexVisitorID;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端向服务器发送请求的数据封装
 * 1. 对于GET方法: 参数拼接为a=1&b=2的形式,只对data字段编码
 * 2. 对于POST方法: 参数放入JSON,只对data字段编码
 */
public class ParamsUtil {
	/**
	 * 签名用的密钥
	 */
	private static final String APP_SECRET = "APP_SECRET_PLACEHOLDER";
	
	/**
	 * 当天的请求计数,每次调用加1
	 */
	private static final String SP_DINDEX = "sp_dindex";
	
	/**
	 * Preference key for the time of the last counter update, used to detect a new calendar day.
	 */
	private static final String SP_DINDEX_TIME = "sp_dindex_time";
	
	
    public static String addParamsForGet(Context context, String originData, String action) {
    	if(context == null || TextUtils.isEmpty(originData)) {
    		return null;
    	}
    	
    	Log.e("ReportManager", "original get data=" + originData);
    	
    	int dIndex = getDIndex(context);
    	String dProcTag = PeldaDexVisitorID.getInstance().getID();
    	String fromApp = null;
    	// The action "xmpublish" selects the fixed tag "publishsdk"; any other action, null
    	// included, uses "sdk_" plus the package name.
    	if(!"xmpublish".equals(action)){
    		fromApp = "sdk_" + context.getPackageName();
    	}else{
    		fromApp = "publishsdk";
    	}
    	//第一步,生成ts
    	long ts = System.currentTimeMillis();
    	// ts is read once, so the signed value and the sent ts parameter are identical.
    	String dSign = getSign(originData, dIndex, dProcTag, fromApp, ts);
    	
    	StringBuilder sb = new StringBuilder(32);
    	sb.append("ac=").append(action);
    	// Only data is encoded; the other values are appended without URL escaping.
    	sb.append("&data=").append(Base64.encodeUrlSafe(originData.getBytes()));
    	sb.append("&dIndex=").append(dIndex);
    	sb.append("&dProcTag=").append(dProcTag);
    	sb.append("&fromApp=").append(fromApp);
    	sb.append("&sign=").append(dSign);
    	sb.append("&ts=").append(ts);
    	return sb.toString();
	}
    
    public static String addParamsForPost(Context context, String originData) {
    	if(context == null || TextUtils.isEmpty(originData)) {
    		return null;
    	}
    	
    	String originReturn = null;
    	
    	Log.e("ReportManager", "original post data=" + originData);
    	
    	try {
			//第一步,生成json
			JSONObject json = new JSONObject();
			//第二步,生成data;
			json.put("data", Base64.encodeUrlSafe(originData.getBytes()));
			//第三步,生成dIndex
			int dIndex = getDIndex(context);
			json.put("dIndex", dIndex);
			//第四步,生成dProcTag
			String dProcTag = PeldaDexVisitorID.getInstance().getID();
			json.put("dProcTag", dProcTag);
			//第五步,生成fromApp
			String fromApp = "sdk_" + context.getPackageName();
			json.put("fromApp", fromApp); 
			
            // 生成ts
            long ts = System.currentTimeMillis();
            String dSign =  getSign(originData, dIndex, dProcTag, fromApp, ts);
            
            json.put("sign", dSign);
            json.put("ts", ts);
			
			// On JSONException the stack trace is printed and null is returned.
			originReturn = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return originReturn;
    }
    
    /**
     * Class-level lock keeps concurrent callers from reading the same count. Returns the count
     * stored before this call, or 0 on a new day, and stores the next value: stored 4 on the same
     * day returns 4 and writes 5; a new day returns 0 and writes 1.
     */
    private synchronized static int getDIndex(Context context){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = sp.edit();
    	boolean isNewDay = isNewDay(sp.getLong(SP_DINDEX_TIME, 0L));
    	int countIndex = 0;
    	if(isNewDay){
    		editor.putInt(SP_DINDEX, 1);
    	}else{
    		countIndex = sp.getInt(SP_DINDEX, 0);
    		editor.putInt(SP_DINDEX, countIndex+1);
    	}
    	// Refreshed on every call, so the new-day check compares against the previous request.
    	editor.putLong(SP_DINDEX_TIME, System.currentTimeMillis());
    	editor.commit();
    	return countIndex;
    }
    
    private synchronized static boolean isNewDay(long spTime){
    	long timeNow = System.currentTimeMillis();
    	// A stored time of 0 on first use falls through to the calendar checks; a stored time at
    	// or after now is never a new day.
    	if(((timeNow - spTime) > 0)){
    	Calendar calendarOld = Calendar.getInstance();
    	calendarOld.setTimeInMillis(spTime);
    	int beforeMonth = calendarOld.get(Calendar.MONTH);
    	int beforeDay = calendarOld.get(Calendar.DAY_OF_MONTH);
    	Calendar calendarTime = Calendar.getInstance();
    	calendarTime.setTimeInMillis(timeNow);
    	int nowMonth = calendarTime.get(Calendar.MONTH);
    	int nowDay = calendarTime.get(Calendar.DAY_OF_MONTH);
    	// A later year, a later month of the same year, or a later day of the same month is a new
    	// day.
    	if(calendarOld.get(Calendar.YEAR) < calendarTime.get(Calendar.YEAR) || beforeMonth < nowMonth){
    		return true;
    	}else if(beforeDay < nowDay){
    		return true;
    	}
    	}
    	return false;
    }
    
    /**
     * Fields go in fixed order with APP_SECRET appended directly; the action is not signed.
     */
    private static String getSign(String originData, int dIndex, String dProcTag, String fromApp, long ts) {
		StringBuilder sb = new StringBuilder(32);
		sb.append("data=").append(Base64.encodeUrlSafe(originData.getBytes()));
    	sb.append("&dIndex=").append(dIndex);
    	sb.append("&dProcTag").append(dProcTag);
    	sb.append("&fromApp=").append(fromApp);
    	sb.append("&ts=").append(ts);
		sb.append(APP_SECRET);
		return MD5.getMD5(sb.toString().getBytes());
    }
}
