/*
 * Adapts the platform SDK reached through PlatformProxy to the ILoginUser contract. init registers
 * one listener with the proxy, and that listener turns the proxy's login callbacks into
 * onLoginUserFinished reports. login only stores the caller's listener and starts the proxy login,
 * so init has to run first for any result to come back. Result code 9 is reported as a channel
 * cancel and 6 as a channel failure. Every other code is reported as success, with uid, session
 * and name packed into JSON.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mgp.sdk.SDKParams;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.listener.ILoginUser;
import com.xiaomi.mgp.sdk.listener.LoginUserListener;
import com.xiaomi.mgp.sdk.platformsdk.PlatformProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformLogin implements ILoginUser {

    /**
     * Written by login and read by the callback registered in init. It is null until the first
     * login, and while it is null results are dropped. Each login replaces it, so only the latest
     * caller is told.
     */
    private LoginUserListener userListener;

    @Override
    public void init(Activity activity, SDKParams params) {
        PlatformProxy.getInstance().init(activity, new PlatformProxy.IPlatformListener() {
            @Override
            public void onPlatformInitResult(int resultCode, String message) {
                Log.d("MiGameSDK", "platform sdk init success");
            }

            @Override
            public void onPlatformRegisterReuslt(int resultCode, String message) {
                Log.d("MiGameSDK", "platform sdk register account success");
            }

            @Override
            public void onPlatformLoginResult(int resultCode, String uid, String sessionId, String accountVerifyUrl, String name) {
                // With code 9 and no listener, the code falls through to the success branch, where
                // the null check again drops the result.
                if (resultCode == 9 && userListener != null) {
                    userListener.onLoginUserFinished(Constants.USER_PLATFORM, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_CANCEL, null, null);
                    return;
                }
                if (resultCode == 6) {
                    if (userListener != null) {
                        userListener.onLoginUserFinished(Constants.USER_PLATFORM, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED, null, null);
                    }
                    return;
                }
                // every other result code is reported as a successful login
                JSONObject data = new JSONObject();
                try {
                    data.put("uid", uid);
                    data.put("session", sessionId);
                    data.put("name", name);
                    // Android's org.json drops a key whose value is null, so a null uid, session
                    // or name leaves that key out of the payload. extension is always an empty
                    // object.
                    data.put("extension", new JSONObject());

                } catch (JSONException jsonex) {
                    jsonex.printStackTrace();
                }
                if (userListener != null) {

                    userListener.onLoginUserFinished(Constants.USER_PLATFORM, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS, data, "success");
                }
            }

            @Override
            public void onPlatformModifyResult(int resultCode, String message) {
            }
        });
    }

    @Override
    public void login(Activity activity, LoginUserListener listener) {
        this.userListener = listener;
        // The outcome does not come from this call; it arrives later through the callback
        // registered in init.
        PlatformProxy.getInstance().login(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }
}
