/*
 * Sends form-encoded POST requests to the account service and turns each reply into a callback on
 * an IHttpListener, delivered on the main thread. synPost builds a fresh OkHttp client, turns the
 * JSON params into a form body with gennerateBody, and enqueues the call, so it returns before any
 * network work is done. The reply is split first by HTTP status and then by the JSON "code" field.
 * Code 0 goes to onSuccess with the "data" object, other codes go to onFailed with the server
 * message or a localized text, and transport errors go to onFailed with 404. The static
 * main-thread Handler is the only state kept between calls.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.platformsdk.PlatformSdk;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PFHttpHelper {
    /**
     * Receives the result of one request; both methods run on the main thread because every
     * outcome is posted through mHandler.
     */
    public interface IHttpListener{
        void onSuccess(int code, JSONObject data);
        void onFailed(int code, String msg);
    }
    /**
     * Bound to the main looper so results from OkHttp's worker threads reach UI code; shared by
     * all requests.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The call is asynchronous: enqueue returns at once and listener is invoked later on the main
     * thread. listener must be non-null because every outcome calls it without a check, and params
     * must be non-null for gennerateBody.
     */
    public static void synPost(String url,JSONObject params,final IHttpListener listener){
        // A new client is built for every call; connect and write time out after 10 seconds, read
        // after 30, and a timeout ends in onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10,TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // The url argument is appended to the base host as is, so it must start with a slash.
        // The host is the PF_ACCOUNT_HOST setting of the MiGame config when it is set.
        String host = MiGameSdk.getInstance().getParams().getString("PF_ACCOUNT_HOST");
        String requestUrl = (host != null ? host : "https://account.service.example") + url;
        // Final because the response callback logs it after the reply arrives.
        final Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                .url(requestUrl)
                .post(gennerateBody(params))
                .build();
        // Connection errors and timeouts arrive in onFailure, and HTTP replies of any status
        // arrive in onResponse, both on an OkHttp worker thread.
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("PlatformSDK","request failed because the network");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Every transport failure, and any body that is not JSON, reaches
                                // the listener as code 404 with the localized network-error text.
                                listener.onFailed(404, ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_network_error"));
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // Only status 200 has its body read; any other status goes to the else
                        // branch.
                        if (response.code() == 200){
                            JSONObject object = null;
                            try {
                                // string() reads the whole body and closes it; a body that does
                                // not parse goes to the catch below.
                                object = new JSONObject(response.body().string());
                                Log.d("PlatformSDK","request success --> " + object.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that is not valid JSON is reported as a network failure.
                                onFailure(call, new IOException(e));
                                return;
                            }
                            // optInt yields 0 when "code" is missing or not a number, so a 200
                            // reply without a code field is handled as success.
                            final int code = object.optInt("code");
                            if (code == 0){
                                JSONObject data = null;
                                try {
                                    // If "data" is missing or not an object, the error is only
                                    // printed and onSuccess receives null, so listeners must allow
                                    // a null argument.
                                    data = object.getJSONObject("data");
                                    Log.d("PlatformSDK","request success --> " + request.toString());
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                // Copied to a final local so the anonymous Runnable can capture
                                // it.
                                final JSONObject finalData = data;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess(code,finalData);
                                    }
                                });
                            }else {
                                String msg = null;
                                try {
                                    // A missing "msg" leaves msg null unless the switch below
                                    // replaces it.
                                    msg = object.getString("msg");
                                    Log.d("PlatformSDK","request success but failed -->" +msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Four server codes get localized texts that replace the server
                                // message: 5002 and 6067 give the account-error text, 6018 the
                                // password text and 6066 the register-check text; other codes keep
                                // the server's msg. Example: {"code":6018,"msg":"x"} reaches
                                // onFailed(6018, password-error text).
                                switch (code){
                                    case 5002:
                                        msg = ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_account_error");
                                        break;
                                    case 6018:
                                        msg = ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_password_error");
                                        break;
                                    case 6066:
                                        msg = ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_register_account_check_error");
                                        break;
                                    case 6067:
                                        msg = ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_account_error");
                                        break;
                                }
                                final String finalMsg = msg;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailed(code, finalMsg);
                                    }
                                });
                            }
                        }else {
                            // The body is closed unread because this branch never consumes it;
                            // response.code() stays readable in the Runnable after close.
                            response.close();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The HTTP status, for example 500, is passed as the code
                                    // together with the generic network-error text.
                                    listener.onFailed(response.code(),ResourceHelper.getString(PlatformSdk.getInstance().getContext(),"pf_tips_network_error"));
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Copies each top-level key of jsonObject into a form field through getString, which turns
     * numbers and booleans into text; a key whose value getString rejects is skipped after
     * printing the error.
     */
    private static FormBody gennerateBody(JSONObject jsonObject) {
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()){
            String key = iterator.next();
            try {
                builder.add(key,jsonObject.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Added after the caller's keys, so a caller param named appid or area is sent twice
        // rather than replaced.
        builder.add("appid","YOUR_APP_ID");
        builder.add("area","HKMOTW");
        return builder.build();
    }
}
