/*
 * Builds three server requests. auth and addServer go through PeldaDexHttpUtils.httpGet with the
 * base params, to paths under the PeldaDex server URL. submitPrivacyParams opens its own POST
 * connection. auth turns the answer into a UToken, addServer only logs it, and the privacy call
 * reduces it to a boolean. addServer reads the SDK's current token, so it can send a user only
 * after a login.
 */
package com.peldadex.sdk.verify;

import android.os.Build;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.constants.Constants;
import com.peldadex.sdk.constants.RequestConstants;
import com.peldadex.sdk.distributor.report.PeldaDexVisitorID;
import com.peldadex.sdk.distributor.report.ReporterUtils;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.utils.JsonParseUtil;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.wali.gamecenter.report.utils.MD5;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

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
        // The channel's login answer is sent whole as one parameter value, which httpGet
        // URL-encodes because encode is true.
        params.put(RequestConstants.EXTENSION, loginResult);
        params.put(RequestConstants.SDK_UNIQUE_IDENTIFY, PeldaDexVisitorID.getInstance().getID());
        // Device and statistics fields come from ReporterUtils and android.os.Build. httpGet
        // leaves out any field that is null.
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
        // With no login the user id and token are null, and httpGet drops null values, so the
        // request goes out without them.
        params.put(RequestConstants.USER_ID, uToken == null ? null : uToken.getUserID());
        params.put("token", uToken == null ? null : uToken.getToken());
        params.put("roleId", data.getRoleId());
        params.put("roleName", data.getRoleName());
        params.put("serverCode", data.getServerCode());
        params.put("serverName", data.getServerName());
        params.put("roleLevel", data.getRoleLevel());
        String result = PeldaDexHttpUtils.httpGet(PeldaDexSDK.getInstance().getPeldaDexServerURL() + "/user/addServer", params, true);
        Log.d("PeldaDexSDK", "addServer result:" + result);
        // The answer is only logged. An empty UAddServer is returned whatever the server said,
        // even when the request failed.
        return new UAddServer();
    }

    /**
     * Posts the user's privacy agreement ({"token","userId","appId"}) as JSON to
     * URL_ADD_SUBMIT_PRIVACY, signed with the md5 of the body; true when the server answers state 1.
     * The URL's host is the PeldaDex_PrivacyHost setting when it is set.
     */
    public static boolean submitPrivacyParams(JSONObject params) {
        String host = PeldaDexSDK.getInstance().getSDKParams().getString("PeldaDex_PrivacyHost");
        String url = host == null ? Constants.URL_ADD_SUBMIT_PRIVACY
                : host + Constants.URL_ADD_SUBMIT_PRIVACY.substring(Constants.URL_ADD_SUBMIT_PRIVACY.indexOf('/', 8));
        // The body is encoded once, so the bytes that are hashed are the same bytes that are sent.
        byte[] body = params.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = null;
        try {
            // The md5 of the body is appended straight onto the URL text, with no separator added
            // here.
            conn = (HttpURLConnection) new URL(url + MD5.getMD5(body)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // The \A delimiter makes next() return the whole stream as one token. A status that is
            // not 2xx makes getInputStream throw, and an empty body gives "", which the JSONObject
            // constructor rejects, so either case returns false.
            Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            String result = in.hasNext() ? in.next() : "";
            in.close();
            Log.d("PeldaDexSDK", "submit privacy result:" + result);
            // A missing or non-numeric state reads as 0, so only a state of 1 counts as success.
            return JsonParseUtil.getInt(new JSONObject(result), "state") == 1;
        } catch (Exception e) {
            Log.e("PeldaDexSDK", "submit privacy failed", e);
            return false;
        } finally {
            // Runs after both the return and the catch, so the connection is released on every
            // path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
