/*
 * Runs Facebook login behind the SDK's login plugin interface and reports the result to a
 * LoginUserListener. init creates a CallbackManager and registers one callback with the shared
 * LoginManager. login stores the listener, logs out any current token and starts a read-permission
 * login. The host activity must forward results through onActivityResult so the CallbackManager
 * can fire that callback. The callback reports success with uid, session and an empty extension,
 * or reports cancel or failure.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.xiaomi.mgp.sdk.SDKParams;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.listener.ILoginUser;
import com.xiaomi.mgp.sdk.listener.LoginUserListener;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin implements ILoginUser {
    /**
     * Replaced on each login call and read by the registered callback when the result arrives, so
     * only the latest caller is told.
     */
    private LoginUserListener userListener;
    private CallbackManager callbackManager;
    private LoginManager loginManager;


    @Override
    public void init(Activity context, SDKParams sdkParams) {
        // Created once per instance and reused if init runs again.
        if (callbackManager == null){
            callbackManager = CallbackManager.Factory.create();
        }
        loginManager = LoginManager.getInstance();
        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // uid is the Facebook user id and session the access token; a JSON error would
                // leave the object partly filled while success is still reported.
                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("uid",loginResult.getAccessToken().getUserId());
                    jObj.put("session", loginResult.getAccessToken().getToken());
                    jObj.put("extension", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (userListener != null){
                    userListener.onLoginUserFinished(Constants.USER_FACEBOOK,Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS,jObj,"success");
                }
                Log.d("MiGameSDK","Facebook acquire userInfo success");
            }

            @Override
            public void onCancel() {
                if (userListener != null){
                    userListener.onLoginUserFinished(Constants.USER_FACEBOOK,Constants.LoginUserCode.CODE_LOGIN_CHANNEL_CANCEL,null,"cancel");
                }
                Log.d("MiGameSDK","Facebook acquire userInfo cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                if (userListener != null){
                    userListener.onLoginUserFinished(Constants.USER_FACEBOOK,Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED,null,"failed:" + exception.toString());
                }
                Log.d("MiGameSDK","Facebook acquire userInfo failed");
            }
        });

    }



    @Override
    public void login(Activity context, LoginUserListener listener) {
        // Stored before the check so that both the failure below and the later callbacks reach
        // this listener.
        userListener = listener;
        // loginManager stays null until init runs, so calling login first reports failure with
        // "loginManager=null" instead of throwing.
        if (loginManager == null){
            if (userListener != null){
                userListener.onLoginUserFinished(Constants.USER_FACEBOOK,Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED,null,"loginManager=null");
            }
            return;
        }
        // An existing token is logged out first, so every call starts a new login rather than
        // keeping the current token.
        if (AccessToken.getCurrentAccessToken() != null ) {
            loginManager.logOut();
        }
        // Only public_profile is requested; the result comes back through onActivityResult and the
        // callback registered in init.
        loginManager.logInWithReadPermissions(context, Arrays.asList("public_profile"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying Constants.RequestCode.LOGIN_CHANNEL_FACEBOOK reach the
        // CallbackManager; all others are ignored.
        if (callbackManager != null && requestCode == Constants.RequestCode.LOGIN_CHANNEL_FACEBOOK){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (loginManager != null){
            // init sets callbackManager before loginManager, so whenever this branch runs
            // callbackManager is non-null.
            loginManager.unregisterCallback(callbackManager);
        }
    }
}
