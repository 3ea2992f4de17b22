/*
 * Links a further login channel to the player's account from the bind screen. bind asks the chosen
 * login plugin to sign in, with this presenter as listener, and onLoginUserFinished then takes one
 * of two paths based on the channel stored in preferences. For a visitor, it fetches a login for
 * the new channel and hands it to the game through MiGameSdk's visitor-bind callback, saving user
 * data only after the game confirms. Otherwise it sends a bind request for the stored userId and
 * reports the server's answer with toasts. Both paths close the activity on success, and
 * onActivityResult passes activity results on to every loaded login plugin.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameCode;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.BindActivity;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.listener.ILoginUser;
import com.xiaomi.mgp.sdk.listener.LoginDataListener;
import com.xiaomi.mgp.sdk.listener.LoginUserListener;
import com.xiaomi.mgp.sdk.listener.OnVisitorBindCallback;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPresenter extends BasePresenter<BindActivity> implements LoginUserListener {

    private BindPresenterState state = BindPresenterState.Ready;
    /**
     * This is the map PluginParams loaded, so only channels enabled in LOGIN_TYPES and listed in
     * the plugin JSON have an entry.
     */
    private Map<Integer, ILoginUser> userMap;

    public enum BindPresenterState {
        Ready,
        Oauth,
        Login,
        Finish
    }

    public BindPresenter(BindActivity activity) {
        super(activity);
        userMap = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
    }

    /**
     * channelId must be a key of userMap; get returns null for any other code, and the login call
     * then throws NullPointerException.
     */
    public void bind(int channelId) {
        userMap.get(channelId).login(mActivity, this);
    }

    @Override
    public void onLoginUserFinished(final int channelId, int errCode,
                                    final JSONObject ext, String msg) {
        // This is the channel of the account already logged in, with a default of -1 when none is
        // stored. The channel being bound arrives separately as channelId.
        final int currentChannelId = SharedPreferencesUtil.getInstance()
                .getInt("channelId", -1);
        // 100 is the visitor channel
        if (currentChannelId == Constants.USER_VISITOR) {
            // When the stored account is a visitor, a failed or cancelled channel login goes to
            // the game as a bind code with no user and no callback.
            if (errCode == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED) {
                MiGameSdk.getInstance().onVisitorBindCallback(MiGameCode.CODE_VISITOR_BIND_LOGIN_FAILED, null, null);
                return;
            } else if (errCode == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_CANCEL) {
                MiGameSdk.getInstance().onVisitorBindCallback(MiGameCode.CODE_VISITOR_BIND_LOGIN_CANCEL, null, null);
                return;
            }

            // With a null ext nothing is sent and no visitor-bind callback is made; the method
            // just returns below.
            if (ext != null) {
                //获取用户信息
                long appid = MiGameSdk.getInstance().getParams()
                        .getLong("appid");
                JSONObject jsonStr = new JSONObject();

                try {
                    jsonStr.put("appid", appid);
                    jsonStr.put("channelId", channelId);
                    jsonStr.put("userName", "");
                    jsonStr.put("timestamp", StampUtils.timestamp());
                    jsonStr.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
                    jsonStr.put("extension", ext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Signing comes after every field is put, so the signature covers them all. If a
                // put threw, the partly filled object is still signed and sent.
                SignUtils.encStr(jsonStr);

                UserDataManager.getInstance().fetchLoginData(jsonStr, new LoginDataListener() {
                    @Override
                    public void onLoginDataSuccess(int code, JSONObject jsonData, String message) {
                        // optLong and optString give 0 and an empty string for missing fields, so
                        // an incomplete reply still builds a MiGameUser.
                        long appId = MiGameSdk.getInstance().getParams().getLong("appid");
                        final long userId = jsonData.optLong("userId");
                        final String mtoken = jsonData.optString("token");
                        final String gmUsername = jsonData.optString("username");
                        final String channelUsername = jsonData.optString("channelUsername");
                        final MiGameUser miGameUser = new MiGameUser(appId, channelId, userId, gmUsername, mtoken);

                        // The game decides whether the bind goes ahead and answers through
                        // onVisitorBindResult; until then no local data changes.
                        MiGameSdk.getInstance().onVisitorBindCallback(MiGameCode.CODE_VISITOR_BIND_LOGIN_SUCCESS, miGameUser, new OnVisitorBindCallback() {
                            @Override
                            public void onVisitorBindResult(boolean success, String resultUserId, String resultUserName) {
                                // On refusal only a toast shows: the activity stays open and
                                // nothing is saved.
                                if (!success) {
                                    Log.e("MiGameSDK", "bind visitor callback failed-->" + resultUserId + "-->" + resultUserName);
                                    Toast.makeText(mActivity,
                                            ResourcesUtils.getString(mActivity, "migame_bind_failed"),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                Toast.makeText(mActivity,
                                        ResourcesUtils.getString(mActivity, "migame_bind_success"),
                                        Toast.LENGTH_SHORT).show();
                                // Saves the user data under the newly bound channelId, which
                                // happens only after the game agreed.
                                UserDataManager.getInstance().updateUserData(channelId, userId, mtoken, gmUsername, channelUsername);
                                mActivity.finish();
                            }
                        });


                    }

                    @Override
                    public void onLoginDataFailed(int code, String message) {
                        // A server failure reaches the game with the same failed code used for a
                        // channel login failure.
                        Toast.makeText(mActivity, ResourcesUtils.getString(mActivity, "migame_login_bind_account_fail"), Toast.LENGTH_SHORT).show();
                        MiGameSdk.getInstance().onVisitorBindCallback(MiGameCode.CODE_VISITOR_BIND_LOGIN_FAILED, null, null);
                    }
                });
            }
            return;
        }

        // A channel's own failure or cancel sends no bind request; a failure shows the bind tip.
        if (errCode == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED) {
            Toast.makeText(mActivity, ResourcesUtils.getString(mActivity, "migame_bind_failed"), Toast.LENGTH_SHORT).show();
            return;
        } else if (errCode == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_CANCEL) {
            return;
        }

        long appid = MiGameSdk.getInstance().getParams().getLong("appid");
        // userId defaults to 0 when none is stored; the request binds the new channel to this
        // stored account.
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        final String cUsername = SharedPreferencesUtil.getInstance().getString("channelUsername");
        JSONObject jsonStr = new JSONObject();
        try {
            jsonStr.put("appid", appid);
            jsonStr.put("userId", userId);
            jsonStr.put("userName", "");
            jsonStr.put("channelId", channelId);
            jsonStr.put("timestamp", StampUtils.timestamp());
            jsonStr.put("nonce", StampUtils.randstamp(UrlPath.getInstance().platformAccountBind()));
            // org.json removes the key when put receives null, so a null ext leaves extension out
            // of the request instead of throwing.
            jsonStr.put("extension", ext);
            SignUtils.encStr(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserDataManager.getInstance().bindLoginUser(channelId, jsonStr, new BindDataListener() {
            @Override
            public void onBindDataSuccess(int code, JSONObject jsonData, String message) {
                Log.e("MiGameSDK", "bind login user success"+jsonData.toString());
                long userId = jsonData.optLong("userId");
                String mtoken = jsonData.optString("token");
                String gmUsername = jsonData.optString("username");
                // Unlike the visitor path, the stored channel stays currentChannelId and
                // channelUsername stays the stored one. Only userId, token and username come from
                // the reply.
                UserDataManager.getInstance().updateUserData(currentChannelId, userId, mtoken, gmUsername, cUsername);

                Toast.makeText(mActivity,
                        ResourcesUtils.getString(mActivity, "migame_bind_success"),
                        Toast.LENGTH_SHORT).show();
                mActivity.finish();
            }

            @Override
            public void onBindDataFailed(int code, String message) {
                Log.e("MiGameSDK", "bind login user failed");

                // Code 2002 shows the migame_has_bind_success text instead of the bind-failed one.
                if (code == 2002) {
                    Toast.makeText(mActivity,
                            ResourcesUtils.getString(mActivity, "migame_has_bind_success"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // For the USER_WECHAT, USER_TENCENTQQ and USER_FACEBOOK channels, the
                    // not-installed text appears only when the channel's package is missing; for
                    // example, no com.tencent.mm gives it. All other channels always get the
                    // bind-failed text.
                    if (channelId == Constants.USER_WECHAT){
                        if(isAppInstalled("com.tencent.mm")){
                            Toast.makeText(mActivity,
                                    ResourcesUtils.getString(mActivity, "migame_bind_failed"),
                                    Toast.LENGTH_SHORT).show();
                        } else{
                            Toast.makeText(mActivity,
                                    ResourcesUtils.getString(mActivity, "migame_channel_error_not_installed"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (channelId == Constants.USER_TENCENTQQ){
                        if(isAppInstalled("com.tencent.mobileqq")){
                            Toast.makeText(mActivity,
                                    ResourcesUtils.getString(mActivity, "migame_bind_failed"),
                                    Toast.LENGTH_SHORT).show();
                        } else{
                            Toast.makeText(mActivity,
                                    ResourcesUtils.getString(mActivity, "migame_channel_error_not_installed"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (channelId == Constants.USER_FACEBOOK) {
                        if(isAppInstalled("com.facebook.katana")){
                            Toast.makeText(mActivity,
                                    ResourcesUtils.getString(mActivity, "migame_bind_failed"),
                                    Toast.LENGTH_SHORT).show();
                        } else{
                            Toast.makeText(mActivity,
                                    ResourcesUtils.getString(mActivity, "migame_channel_error_not_installed"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity,
                                ResourcesUtils.getString(mActivity, "migame_bind_failed"),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // Every server failure closes the screen, unlike a refused visitor bind.
                mActivity.finish();
            }
        });

    }

    /**
     * Scans the full installed package list for an exact package name match; a null list counts as
     * not installed.
     */
    public boolean isAppInstalled(String appPackageName){
        PackageManager pm = MiGameSdk.getInstance().getContext().getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        boolean installed =false;
        if(pinfo != null){
            for(int i=0;i < pinfo.size();i++) {
                if(pinfo.get(i).packageName.equals(appPackageName))
                    installed = true;
            }
        }
        return installed;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every loaded login plugin receives each result whatever its requestCode, in HashMap
        // order, so each plugin has to check the requestCode itself.
        for (Map.Entry<Integer, ILoginUser> entry : userMap.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
            Log.d("MiGameSDK", "To onActivityResult --->" + entry.getValue());

        }
    }

}
