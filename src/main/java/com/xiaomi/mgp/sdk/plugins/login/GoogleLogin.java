/*
 * Runs Google sign-in through the GoogleApiClient Auth API and reports the account to a
 * LoginUserListener. init builds sign-in options that ask for the id, the email and an ID token
 * for the configured client ID, builds a client with this object as connection listener, and
 * starts connecting. login signs out first when connected, then starts the sign-in activity. The
 * host must pass the result to onActivityResult, which maps the returned status to success, cancel
 * or failure. Connection events are only logged, apart from one toast.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.xiaomi.mgp.sdk.SDKParams;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.listener.ILoginUser;
import com.xiaomi.mgp.sdk.listener.LoginUserListener;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin implements ILoginUser,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{
    /**
     * Created in init; login and onActivityResult use it without a null check, so init must run
     * first.
     */
    private GoogleApiClient mGoogleApiClient;
    private LoginUserListener userListener;
    /**
     * Used for toasts; login replaces it with the activity that started sign-in.
     */
    private Activity context;
    @Override
    public void init(Activity context, SDKParams sdkParams) {
        this.context = context;
        // Read from the SDK parameters; the ID token returned on success is requested for this
        // client ID.
        String clientID = sdkParams.getString("google_clientID");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestIdToken(clientID)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // connect() returns at once; onConnected or onConnectionFailed reports the outcome later.
        mGoogleApiClient.connect();
    }

    /**
     * When the client is connected, the previous account is signed out and the sign-in intent
     * starts only after signOut completes; otherwise the intent starts at once. Either way the
     * result returns through onActivityResult with Constants.RequestCode.LOGIN_CHANNEL_GOOGLE.
     */
    @Override
    public void login(final Activity context, LoginUserListener listener) {
        this.context = context;
        this.userListener = listener;
        if (mGoogleApiClient.isConnected()){
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    // Runs whatever status signOut returns, so a failed sign-out still opens
                    // sign-in.
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    context.startActivityForResult(signInIntent, Constants.RequestCode.LOGIN_CHANNEL_GOOGLE);
                }
            });
        }else {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            context.startActivityForResult(signInIntent, Constants.RequestCode.LOGIN_CHANNEL_GOOGLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored; data is the result intent of the sign-in activity.
        if (requestCode == Constants.RequestCode.LOGIN_CHANNEL_GOOGLE){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d("MiGameSDK","GoogleLogin call onActivityResult -->" + result.getStatus().getStatusCode());
            if (result.isSuccess()) {
                //登录成功
                GoogleSignInAccount acct = result.getSignInAccount();
                Log.d("MiGameSDK","GoogleLogin call onActivityResult and data -->" + result.getSignInAccount().getDisplayName());
                if (acct != null){
                    // uid is the Google account id and session the ID token, the same JSON shape
                    // the Facebook login reports.
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put("uid",acct.getId());
                        jObj.put("session",acct.getIdToken());
                        jObj.put("extension",new JSONObject());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (userListener != null){
                        userListener.onLoginUserFinished(Constants.USER_GOOGLE,Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS,jObj,"success");
                    }
                }
            } else {
                // Status 8 is reported as failure with a toast, 12501 as cancel, and any other
                // status as plain failure. Example: 12501 gives CODE_LOGIN_CHANNEL_CANCEL with
                // message "cancel".
                if (result.getStatus().getStatusCode() == 8){
                    //失败
                    if (userListener  != null){
                        userListener.onLoginUserFinished(Constants.USER_GOOGLE,Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED,null,"google service can not be used");
                    }
                    Toast.makeText(
                            context,
                            ResourcesUtils.getString(context,"migame_text_google_account_internal_error"),
                            Toast.LENGTH_SHORT
                    ).show();
                }else if (result.getStatus().getStatusCode() == 12501){
                    //取消
                    if (userListener  != null){
                        userListener.onLoginUserFinished(Constants.USER_GOOGLE,Constants.LoginUserCode.CODE_LOGIN_CHANNEL_CANCEL,null,"cancel");
                    }
                }else {
                    //失败
                    if (userListener  != null){
                        userListener.onLoginUserFinished(Constants.USER_GOOGLE,Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED,null,"failed");
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Disconnects a client that is connected or still connecting.
        if (mGoogleApiClient != null){
            // After this, login finds the client not connected and goes straight to
            // getSignInIntent.
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Only logs; login checks isConnected itself instead of waiting for this callback.
        Log.d("MiGameSDK","谷歌账号服务链接结果-->" + bundle);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("MiGameSDK","谷歌账号服务链接挂起-->" + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("MiGameSDK","初始化:谷歌链接失败，请检查谷歌账号服务");
        // Only error code 5 shows a toast; other connection failures are only logged, and a later
        // login takes the not-connected branch.
        if (connectionResult.getErrorCode() == 5){
            Toast.makeText(context,ResourcesUtils.getString(context,"migame_text_google_account_invalid_error") ,Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
