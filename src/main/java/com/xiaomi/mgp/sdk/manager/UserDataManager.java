/*
 * Sends the login, account-bind and bind-query requests and keeps the logged-in user's state in
 * SharedPreferencesUtil. Each request posts to a UrlPath endpoint and turns the HttpListener
 * callbacks into calls on the caller's listener. Only queryBindData builds and signs its own body;
 * the others post the object they are given. updateUserData writes the user fields after login and
 * clearUserData resets them, and the saved userId and token are what queryBindData and the payment
 * calls read.
 */
package com.xiaomi.mgp.sdk.manager;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.listener.LoginDataListener;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager {
    private static UserDataManager mInstance = null;

    /**
     * Same lazy single-instance pattern as PayDataManager, with the null check repeated under the
     * class lock.
     */
    public static UserDataManager getInstance() {
        if (mInstance == null) {
            synchronized (UserDataManager.class) {
                if (mInstance == null) {
                    mInstance = new UserDataManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Posts jsonObject unchanged; nothing is added or signed here.
     */
    public void fetchLoginData(JSONObject jsonObject, final LoginDataListener dataListener) {
        HttpSender.sendSynPost(UrlPath.getInstance().login(), jsonObject, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String message) {
                // Every success maps to CODE_LOGIN_OAUTH_SUCCESS, whatever code the server sent.
                dataListener.onLoginDataSuccess(Constants.LoginUserCode.CODE_LOGIN_OAUTH_SUCCESS, data, message);
            }

            @Override
            public void onFailed(int code, String message) {
                // Server code 2004 becomes CODE_LOGIN_OAUTH_EXPIRED; any other code, such as 2003
                // or 500, becomes CODE_LOGIN_OAUTH_FAILED.
                if (code == 2004) {
                    dataListener.onLoginDataFailed(Constants.LoginUserCode.CODE_LOGIN_OAUTH_EXPIRED, message);
                } else {
                    dataListener.onLoginDataFailed(Constants.LoginUserCode.CODE_LOGIN_OAUTH_FAILED, message);
                }
            }
        });
    }

    /**
     * Posts jsonObject unchanged and passes the server's code straight through to listener in both
     * outcomes.
     */
    public void bindLoginUser(int channelId, JSONObject jsonObject, final BindDataListener listener) {
        HttpSender.sendSynPost(UrlPath.getInstance().platformAccountBind(), jsonObject, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String message) {
                listener.onBindDataSuccess(code, data, message);
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onBindDataFailed(code, message);
            }
        });
    }

    /**
     * Builds and signs a body from the saved session; if no user has been saved, userId is sent as
     * 0.
     */
    public void queryBindData(final BindDataQueryListener listener) {
        long appid = MiGameSdk.getInstance().getParams().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        String token = SharedPreferencesUtil.getInstance().getString("token");
        JSONObject params = new JSONObject();
        try {
            params.put("appid", appid);
            params.put("userId", userId);
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Signing comes after the puts, even when one of them failed and only printed its
        // exception.
        SignUtils.encStr(params);
        HttpSender.sendSynPost(UrlPath.getInstance().queryAccountBind(), params, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String message) {
                listener.onBindDataQuerySuccess(code, data, message);
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onBindDataQueryFailed(code, message);
            }
        });
    }

    /**
     * Saves the session after login. A visitor (channelId equal to Constants.USER_VISITOR) is
     * stored with username "Visitor" and isVisitor true, whatever username was passed.
     */
    public void updateUserData(int channelId, long id, String token, String username, String channelUsername) {
        SharedPreferencesUtil.getInstance().saveBoolean("isLogin", true);
        SharedPreferencesUtil.getInstance().saveInt("channelId", channelId);
        SharedPreferencesUtil.getInstance().saveString("channelUsername", channelUsername);
        SharedPreferencesUtil.getInstance().saveLong("userId", id);
        SharedPreferencesUtil.getInstance().saveString("token", token);
        SharedPreferencesUtil.getInstance().saveString("username", channelId == Constants.USER_VISITOR ? "Visitor" : username);
        SharedPreferencesUtil.getInstance().saveBoolean("isVisitor", channelId == Constants.USER_VISITOR);
    }

    /**
     * Resets every key updateUserData writes; userId 0 is the same default the request builders
     * use when no user is saved, and channelId becomes -1.
     */
    public void clearUserData() {
        SharedPreferencesUtil.getInstance().saveBoolean("isLogin", false);
        SharedPreferencesUtil.getInstance().saveInt("channelId", -1);
        SharedPreferencesUtil.getInstance().saveString("channelUsername", "");
        SharedPreferencesUtil.getInstance().saveLong("userId", 0L);
        SharedPreferencesUtil.getInstance().saveString("token", "");
        SharedPreferencesUtil.getInstance().saveString("username", "");
        SharedPreferencesUtil.getInstance().saveBoolean("isVisitor", false);
    }
}
