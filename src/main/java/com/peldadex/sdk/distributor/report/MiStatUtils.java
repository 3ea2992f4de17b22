/*
 * Wraps the MiStat analytics SDK for the rest of the SDK. init builds one instance, which copies
 * app and channel ids from PeldaDexSDK, initializes MiStat and sets the upload and
 * exception-capture policy. Count events go through recordCountEvent, which stamps each one with
 * the app, channel and sub-channel ids. Events other than mgp_sdk_init also get a trace id that
 * groups them until changeTrackId replaces it. All state is in static fields, and getInstance
 * returns null until init has run, so callers such as BindTouristTask depend on init being called
 * first.
 */
package com.peldadex.sdk.distributor.report;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.mistatistic.sdk.MiStatException;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.wali.gamecenter.report.utils.MD5;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MiStatUtils {
	
    private static MiStatUtils sInstance;
    private static String sMiStatAppId;
    private static String sMiStatAppKey;
    private static String sChannel;
    private static String sSubChannel;
    private static String sAppId;
    private static String sChannelName;
    private static String sSubChannelName;
    private static String sTraceId;

    private MiStatUtils(Context context) {
        MiStatUtils.sAppId = String.valueOf(PeldaDexSDK.getInstance().getAppID());
        MiStatUtils.sMiStatAppId = String.valueOf(PeldaDexSDK.getInstance().getMiStatAppId());
        MiStatUtils.sMiStatAppKey = String.valueOf(PeldaDexSDK.getInstance().getMiStatAppKey());
        MiStatUtils.sChannel = String.valueOf(PeldaDexSDK.getInstance().getCurrChannel());	
        MiStatUtils.sSubChannel = String.valueOf(PeldaDexSDK.getInstance().getSubChannel());
        MiStatUtils.sChannelName = PeldaDexSDK.getInstance().getChannelName();
        MiStatUtils.sSubChannelName = PeldaDexSDK.getInstance().getSubChannelName();

        // The trace id is a hash of a random UUID, so it differs for each instance created by
        // init.
        sTraceId = MD5.getMD5(UUID.randomUUID().toString().getBytes());
        try {
            // The MiStat channel joins both names when a sub-channel name is present, for example
            // "store" and "a" give "store_a"; otherwise it is the channel name alone.
            if ((sSubChannelName!=null)&&!sSubChannelName.equals("")){
                MiStatInterface.initialize(context, sMiStatAppId, sMiStatAppKey, sChannelName+"_"+sSubChannelName, true);
            }else {
                MiStatInterface.initialize(context, sMiStatAppId, sMiStatAppKey, sChannelName, true);
            }
        } catch (MiStatException e) {
            // An initialization failure is only printed; the policy calls below and later events
            // still go to MiStatInterface.
            e.printStackTrace();
        }

        // The interval argument works out to 2 × 45 × 1000 = 90,000 ms.
        MiStatInterface.setUploadPolicy(0, 2 * 45 * 1000L);
        MiStatInterface.enableExceptionCatcher(true);
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new MiStatUtils(context);
        }
    }

    public static MiStatUtils getInstance() {
        return sInstance;
    }

    public void recordCountEvent(String category, String event, Map<String, String> attributes) {
        if (attributes == null) {
            // A null map is replaced. Otherwise the caller's own map gets the added keys, because
            // put modifies it in place.
            attributes = new HashMap<>();
        }

        attributes.put("u8AppId", sAppId);
        attributes.put("u8ChannelId", sChannel);
        attributes.put("u8SubChannelId", sSubChannel);
        // The init event is the only one sent without a trace id.
        if(!event.equals("mgp_sdk_init")){
            attributes.put("traceId", sTraceId);
        }
        
        MiStatInterface.recordCountEvent(category, event, attributes);
    }
    
    public void recordCountEvent(String category, String event) {
        // A fresh map is passed each time, so the shared keys never land in a caller's map.
        getInstance().recordCountEvent( category, event, new HashMap<String,String>());
    }

    public void changeTrackId(){
        // Only events recorded after this call carry the new id; the attributes of earlier events
        // are unchanged.
        sTraceId = MD5.getMD5(UUID.randomUUID().toString().getBytes());
    }

    public void recordPageStart(Activity activity, String page) {
        try {
            // Failures in page tracking are printed and not passed to the caller.
            MiStatInterface.recordPageStart(activity, page);
        } catch (MiStatException e) {
            e.printStackTrace();
        }
    }

    public void recordPageEnd(Activity activity, String page) {
        try {
            MiStatInterface.recordPageEnd(activity, page);
        } catch (MiStatException e) {
            e.printStackTrace();
        }
    }

    public void recordException(Throwable e) {
        MiStatInterface.recordException(e);
    }

    public void enableLog(boolean enabled) {
        MiStatInterface.enableLog(enabled);
    }
}
