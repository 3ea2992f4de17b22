package com.peldadex.sdk.verify;

import android.os.Build;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.constants.RequestConstants;
import com.peldadex.sdk.distributor.report.PeldaDexVisitorID;
import com.peldadex.sdk.distributor.report.ReporterUtils;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests to the PeldaDex server. Each runs on the calling thread, so callers use a background
 * task.
 */
public class PeldaDexProxy {

    /**
     * Has the PeldaDex server check a channel login ({"sid":..,"token":..}) and answer with the
     * PeldaDex user; no answer gives a failed token with code -1.
     */
    public static UToken auth(String loginResult) {
        Map<String, String> params = new HashMap<>();
        PeldaDexHttpUtils.addBaseParam(params);
        params.put(RequestConstants.EXTENSION, loginResult);
        params.put(RequestConstants.SDK_UNIQUE_IDENTIFY, PeldaDexVisitorID.getInstance().getID());
        params.put(RequestConstants.STATISTICS_DEVICE_ID, ReporterUtils.getDeviceId());
        params.put(RequestConstants.ANDROID_ID, ReporterUtils.getAndroidId());
        params.put(RequestConstants.STATISTICS_UUID, ReporterUtils.getUuid());
        params.put(RequestConstants.STATISTICS_LANG, ReporterUtils.getLang());
        params.put(RequestConstants.STATISTICS_LOCATION, ReporterUtils.getLocation());
        params.put(RequestConstants.STATISTICS_UA, ReporterUtils.getUa());
        params.put(RequestConstants.BRAND, Build.BRAND);
        params.put(RequestConstants.MANUFACTURER, Build.MANUFACTURER);
        params.put(RequestConstants.MODEL, Build.MODEL);
        params.put(RequestConstants.PRODUCT, Build.PRODUCT);
        String result = PeldaDexHttpUtils.httpGet(PeldaDexSDK.getInstance().getPeldaDexServerURL() + "/user/getToken", params, true);
        Log.d("PeldaDexSDK", "auth result:" + result);
        return UToken.parseAuthResult(result);
    }

    /**
     * Tells the PeldaDex server of a role the logged-in user made on a game server.
     */
    public static UAddServer addServer(AddServerParams data) {
        Map<String, String> params = new HashMap<>();
        PeldaDexHttpUtils.addBaseParam(params);
        UToken uToken = PeldaDexSDK.getInstance().getUToken();
        params.put(RequestConstants.USER_ID, uToken == null ? null : uToken.getUserID());
        params.put("token", uToken == null ? null : uToken.getToken());
        params.put("roleId", data.getRoleId());
        params.put("roleName", data.getRoleName());
        params.put("serverCode", data.getServerCode());
        params.put("serverName", data.getServerName());
        params.put("roleLevel", data.getRoleLevel());
        String result = PeldaDexHttpUtils.httpGet(PeldaDexSDK.getInstance().getPeldaDexServerURL() + "/user/addServer", params, true);
        UAddServer uAddServer = UAddServer.parseAddServerResult(result);
        Log.d("PeldaDexSDK", "addServer result:" + result + " " + uAddServer);
        return uAddServer;
    }

    public static boolean submitPrivacyParams(JSONObject params) {
        return false;
    }
}
