/*
 * The two static helpers are used together. addBaseParam fills a caller's map with the shared
 * fields, and httpGet turns that map into a query string, runs the request on the calling thread
 * and reads the whole body. Every failure comes back as null rather than an exception, so each
 * caller has to treat null as no answer.
 */
package com.peldadex.sdk.utils;

import com.peldadex.sdk.BuildConfig;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.constants.RequestConstants;
import com.peldadex.sdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET requests to the PeldaDex server.
 */
public class PeldaDexHttpUtils {

    /**
     * Puts the app, channel and SDK version every PeldaDex request carries.
     */
    public static void addBaseParam(Map<String, String> params) {
        PeldaDexSDK sdk = PeldaDexSDK.getInstance();
        params.put(RequestConstants.APPID, String.valueOf(sdk.getAppID()));
        params.put(RequestConstants.CHANNELID, String.valueOf(sdk.getCurrChannel()));
        params.put(RequestConstants.SUBCHANNELID, String.valueOf(sdk.getSubChannel()));
        // The config id goes in as it is. If it is null, httpGet leaves it out of the query.
        params.put(RequestConstants.CHANNELCONFIGDESCID, sdk.getChannelConfigDescId());
        params.put(RequestConstants.SDK_VERSON_CODE, String.valueOf(BuildConfig.VERSION_CODE));
    }

    /**
     * Sends the params as a query string (values URL-encoded when encode is true; null values are
     * left out) and returns the answer's body, or null when the request fails.
     */
    public static String httpGet(String url, Map<String, String> params, boolean encode) {
        StringBuilder query = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // Keys are appended as they are, and only values are encoded. For example, {a=1,
                // b=x y} with encode gives "a=1&b=x+y", since URLEncoder turns a space into "+".
                // HashMap iteration sets the order of the pairs.
                query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                        .append(encode ? URLEncoder.encode(entry.getValue(), "UTF-8") : entry.getValue());
            }
            conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getResponseCode sends the request. Any status other than 200, including other 2xx
            // codes, returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("PeldaDexSDK", "http get " + url + " answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e("PeldaDexSDK", "http get " + url + " failed", e);
            return null;
        } finally {
            // Runs on every path, including early returns and exceptions, so the connection is
            // always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
