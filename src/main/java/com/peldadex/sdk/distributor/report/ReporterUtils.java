/*
 * Collects device and locale identifiers and serves them through static getters to request
 * builders such as BindTouristTask. init sets the ReportManager's optional URLs and host,
 * initializes it and sends pending reports. The singleton is created only on the first call, but
 * every call refreshes the app id, the channel and the device fields from an XmPublishReport built
 * on the activity. The getters return whatever the last init stored, so before init they give
 * null, or an empty string for the channels. getDeviceInfo turns the collected UDevice into
 * URL-encoded JSON.
 */
package com.peldadex.sdk.distributor.report;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.analytics.UDManager;
import com.peldadex.sdk.analytics.UDevice;
import com.peldadex.wali.gamecenter.report.utils.MD5;
import com.peldadex.sdk.utils.NetWorkUtil;
import com.peldadex.wali.gamecenter.report.ReportManager;
import com.peldadex.wali.gamecenter.report.model.XmPublishReport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReporterUtils {
    private static ReporterUtils sInstance;
    /**
     * Application context kept for getDeviceInfo, which needs it to look up the network type.
     */
    private static Context context;
    /**
     * Set to a hash of a random UUID each time the singleton is built.
     */
    private static String sIndex;
    private static String sChannel = "";
    private static String sAppid;

    private static String sAndroidId;
    private static String sDeviceId;

    private static String sUuid;
    private static String sLocation;
    private static String sLang;
    private static String sUa;
    private static UDevice sDeviceInfo;

    private static int sStep;

    private static final String sClient = "mipublish";

	/**
	 * Private and only set here, so getXMChannel always returns an empty string.
	 */
	private static String sXMChannel = "";

    private ReporterUtils(Context context) {
        ReporterUtils.context = context;
        sIndex = MD5.getMD5(UUID.randomUUID().toString().getBytes());
    }

    public static void init(Activity activity, String appid, String publishGetUrl, String publishPostUrl, String publishHost) {
        if (sInstance == null) {
            // A null or empty URL or host leaves the ReportManager's own setting in place.
            if (!TextUtils.isEmpty(publishGetUrl)) {
                ReportManager.setGetUrl(publishGetUrl);
            }
            if (!TextUtils.isEmpty(publishPostUrl)) {
                ReportManager.setPostUrl(publishPostUrl);
            }
            if (!TextUtils.isEmpty(publishHost)) {
                ReportManager.setReportHost(publishHost);
            }
            // ReportManager must be initialized before getInstance and forceSendReport are called
            // on it.
            ReportManager.Init(activity.getApplicationContext());

            ReportManager.getInstance().forceSendReport();
            sInstance = new ReporterUtils(activity.getApplicationContext());
        }
        // Everything from here on runs on every init call, so a later call with another appid or
        // activity overwrites these values.
        ReporterUtils.sAppid = appid;

        sChannel = String.valueOf(PeldaDexSDK.getInstance().getCurrChannel());
        XmPublishReport xmReport = new XmPublishReport(activity);
        sDeviceId = xmReport.getDeviceId();
        sAndroidId = xmReport.getAndroidId();
        sUuid = xmReport.getUuid();

        sLocation = xmReport.getLocation();
        sLang = xmReport.getLang();
        sUa = xmReport.ua;
        try {
            // If collection throws, sDeviceInfo keeps its earlier value, null on the first call,
            // and getDeviceInfo then returns null.
            sDeviceInfo = UDManager.getInstance().collectDeviceInfo(activity, xmReport.getCpuid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ReporterUtils getInstance() {
        return sInstance;
    }

    private static String getStep() {
        // Post-increment: the first call returns "0", the next returns "1", and so on.
        return String.valueOf(sStep++);
    }

    public static String getXMChannel() {
    	return sXMChannel;
    }
    
    public static String getChannel() {
        return sChannel;
    }
    

    public static String getDeviceId() {
        return sDeviceId;
    }

    public static String getAndroidId() {
        return sAndroidId;
    }

    public static String getUuid() {
        return sUuid;
    }

    public static String getLocation() {
        return sLocation;
    }

    public static String getLang() {
        return sLang;
    }

    public static String getUa() {
        return sUa;
    }

    public static String getUaWithURLEncode() {
        String ua;
        try {
            // UTF-8 is supported on every Java platform, so the empty-string fallback only
            // satisfies the checked exception.
            ua = URLEncoder.encode(sUa, "utf-8");
        } catch ( UnsupportedEncodingException e ) {
            ua = "";
            e.printStackTrace();
        }
        return ua;
    }

    public static String getDeviceInfo() {

        if(sDeviceInfo == null){
            return null;
        }
        // The keys are fixed and "platform" is always "android"; the JSON text is then
        // URL-encoded, so, for example, {"os" becomes %7B%22os%22.
        JSONObject obj = new JSONObject();
        try {
            obj.put("os", sDeviceInfo.getOs());
            obj.put("model",  sDeviceInfo.getDeviceType());
            obj.put("macaddress", sDeviceInfo.getMac());
            obj.put("display", sDeviceInfo.getDeviceDpi());
            // Uses the context stored by the constructor, which exists only after the first init.
            obj.put("network", NetWorkUtil.getAPNType(context));
            obj.put("sn", sDeviceInfo.getSn());
            obj.put("androidid", sDeviceInfo.getAndroidId());
            obj.put("cpuid", sDeviceInfo.getCpuId());
            obj.put("deviceId",sDeviceInfo.getDeviceID());
            obj.put("imeiSha1",sDeviceInfo.getImeiSha1());
            obj.put("imeiMd5", sDeviceInfo.getImeiMd5());
            obj.put("platform", "android");
            String deviceInfo = obj.toString();
            try {
                return URLEncoder.encode(deviceInfo, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        } catch (JSONException e) {
            // A JSONException falls through to the final return null, as a failed encoding does.
            e.printStackTrace();
        }
        return null;
    }

}
