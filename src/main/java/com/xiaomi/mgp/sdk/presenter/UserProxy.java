/*
 * Manages game-user login across the channel login plugins registered with the SDK.
 * `initLoginUsers` loads the configured login types and the plugin map, then initialises each
 * plugin; `login` must come after it, and reads the stored session to choose between the login
 * picker, a repeat visitor login through its plugin, or a server auto-login with the stored token.
 * Plugins report back through `onLoginUserFinished`, since this object is the listener passed to
 * every plugin `login` call. For non-visitor channels that method sends a signed request to the
 * server while a loading fragment is shown, stores the returned session and reports the outcome
 * through `MiGameSdk.onLoginCompletedResult`. Activity results and destroy events are forwarded to
 * every plugin.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameCode;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKParams;
import com.xiaomi.mgp.sdk.activity.BindActivity;
import com.xiaomi.mgp.sdk.activity.LoginActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.fragment.LoadingFragment;
import com.xiaomi.mgp.sdk.listener.ILoginUser;
import com.xiaomi.mgp.sdk.listener.LoginDataListener;
import com.xiaomi.mgp.sdk.listener.LoginUserListener;
import com.xiaomi.mgp.sdk.listener.OnVisitorLoginCallback;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.AutoBindUserUIModel;
import com.xiaomi.mgp.sdk.model.LoginModel;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.util.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the same instance is handed to each plugin as its login listener, so
 * every channel result funnels into `onLoginUserFinished`.
 */
public class UserProxy implements LoginUserListener {

    /**
     * Created lazily in `getInstance` with double-checked locking on the class object.
     */
    private static UserProxy mInstance;
    private SDKParams sdkParams;
    /**
     * Set only at the end of `initLoginUsers`; `login` refuses to run, logging an error, while it
     * is false.
     */
    boolean isInited;
    /**
     * Channel ids held as decimal strings; `bindVisitor` parses each with `Integer.parseInt`, so a
     * non-numeric entry throws `NumberFormatException` there.
     */
    private List<String> loginTypes = new ArrayList<>();
    /**
     * Channel id to plugin; empty until `initLoginUsers` replaces it, so before init the
     * forwarding methods reach no plugin.
     */
    private Map<Integer, ILoginUser> userMap = new HashMap<>();

    public static UserProxy getInstance() {
        if (null == mInstance) {
            synchronized (UserProxy.class) {
                if (null == mInstance) {
                    mInstance = new UserProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must run before `login`. Each plugin gets the same activity and params. If a plugin's `init`
     * throws, the loop stops and `isInited` stays false.
     */
    public void initLoginUsers(final Activity activity, final SDKParams sdkParams) {
        this.sdkParams = sdkParams;
        loginTypes = MiGameSdk.getInstance().getLoginTypes();
        userMap = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        for (Map.Entry<Integer, ILoginUser> entry : userMap.entrySet()) {
            entry.getValue().init(activity, sdkParams);
            Log.d("MiGameSDK", "To init --->" + entry.getValue());
        }
        isInited = true;
    }

    public void login(Activity activity, boolean autoLogin) {
        if (!isInited) {
            Log.e("MiGameSDK", "please init user plugin first failed or not call init");
            return;
        }

        // Three-way choice from stored state: no stored login opens the picker; a stored visitor
        // channel logs in again through the visitor plugin; any other channel, including the -1
        // default, goes to server auto-login.
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        if (!isLogin) {
            switchUser();
        } else {
            int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
            if (channelId == Constants.USER_VISITOR) {
                // If no visitor plugin is registered, nothing happens and the game receives no
                // login callback at all.
                if (userMap.containsKey(channelId)) {
                    userMap.get(channelId).login(MiGameSdk.getInstance().getContext(),this);
                }
            } else {
                autoLogin(activity, autoLogin);
            }
        }
    }

    /**
     * Bypasses `isInited` and the stored-state checks; the result arrives at
     * `onLoginUserFinished`. The channel must be a key of `userMap`, since a missing key gives a
     * null plugin.
     */
    public void defaultLogin(int channel){
        userMap.get(channel).login(MiGameSdk.getInstance().getContext(),this);
    }

    /**
     * 自动登录
     */
    public void autoLogin(final Activity activity, boolean autoLogin) {
        // Timing for the loading screen after the server answers: 750 ms until the status text is
        // refreshed, then another 750 ms until the fragment is removed, 1500 ms in all.
        final int showTime = 1500;
        final LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.setCancelable(false);

        // The fragment is attached to the SDK's context activity, not the activity passed in;
        // `commitAllowingStateLoss` lets the commit go through even after that activity has saved
        // its state.
        FragmentManager fm = MiGameSdk.getInstance().getContext().getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(loadingFragment, "mi_loading");
        transaction.commitAllowingStateLoss();

        // The request is rebuilt from the stored session: channel defaults to -1 and user id to 0
        // when absent. Unlike the channel path, no timestamp is sent.
        long appId = MiGameSdk.getInstance().getParams().getLong("appid");
        final int currentChannelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        long currentUserId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        String token = SharedPreferencesUtil.getInstance().getString("token");
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("appid", appId);
            paramsJson.put("channelId", currentChannelId);
            paramsJson.put("userId", currentUserId);
            paramsJson.put("token", token);
            paramsJson.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs only after every field is in place, so nothing is added to the request after
        // signing.
        SignUtils.encStr(paramsJson);
        UserDataManager.getInstance().fetchLoginData(paramsJson, new LoginDataListener() {
            @Override
            public void onLoginDataSuccess(final int code, JSONObject result, String extra) {
                // Unlike the channel login path, appid here comes from the server response and not
                // from the SDK params. The stored "username" is reused as the Mi id, because this
                // response carries no username.
                long appId = result.optLong("appid");
                long userId = result.optLong("userId");
                String token = result.optString("token");
                String nickName = result.optString("channelUsername");
                String miId = SharedPreferencesUtil.getInstance().getString("username");
                // The stored session is updated before the game is told of success.
                UserDataManager.getInstance().updateUserData(currentChannelId, userId, token, miId, nickName);
                MiGameUser user = new MiGameUser(appId, currentChannelId, userId, miId, token);
                MiGameSdk.getInstance().onLoginCompletedResult(MiGameCode.CODE_LOGIN_SUCCESS, user);
                // `new Handler()` binds to the looper of the thread running this callback, so both
                // delayed steps run on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the result for this channel and the server code; the nested post
                        // then removes the fragment.
                        loadingFragment.refreshLoadingContent(currentChannelId, code);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FragmentManager fm = MiGameSdk.getInstance().getContext().getFragmentManager();
                                FragmentTransaction transaction = fm.beginTransaction();
                                transaction.remove(loadingFragment);
                                transaction.commitAllowingStateLoss();
                            }
                        }, showTime / 2);
                    }
                }, showTime / 2);
            }

            @Override
            public void onLoginDataFailed(final int code, String extra) {
                // Unlike a failed channel login, a failed auto-login clears the stored user data;
                // the game then receives `CODE_LOGIN_FAILED` with a null user.
                UserDataManager.getInstance().clearUserData();
                MiGameSdk.getInstance().onLoginCompletedResult(MiGameCode.CODE_LOGIN_FAILED, null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingFragment.refreshLoadingContent(currentChannelId, code);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FragmentManager fm = MiGameSdk.getInstance().getContext().getFragmentManager();
                                FragmentTransaction transaction = fm.beginTransaction();
                                transaction.remove(loadingFragment);
                                transaction.commitAllowingStateLoss();
                            }
                        }, showTime / 2);
                    }
                }, showTime / 2);
            }
        });
    }

    /**
     * Reads the login types fresh from the SDK rather than from the field, building one
     * `LoginModel` per type in their listed order. It then opens the picker for a result with
     * `LOGIN_USER_REQUEST` from the SDK's context activity.
     */
    public void switchUser() {
        ArrayList<LoginModel> list = new ArrayList<>();

        List<String> loginTypes = MiGameSdk.getInstance().getLoginTypes();
        for (String channel : loginTypes) {
            // A non-numeric login type throws here before the picker opens.
            int channelId = Integer.parseInt(channel);
            LoginModel model = new LoginModel(channelId);
            list.add(model);
        }
        Intent intent = new Intent(MiGameSdk.getInstance().getContext(), LoginActivity.class);
        // `ArrayList` is `Serializable`, which lets the whole list travel as a single extra.
        intent.putExtra("EXTRA_DATA", list);
        MiGameSdk.getInstance().getContext().startActivityForResult(intent, Constants.RequestCode.LOGIN_USER_REQUEST);
    }

    /**
     * Starts the user centre with no extras and expects no result.
     */
    public void openCenter() {
        Intent intent = new Intent(MiGameSdk.getInstance().getContext(), UserCenterActivity.class);
        MiGameSdk.getInstance().getContext().startActivity(intent);
    }

    /**
     * Branches on the stored channel. -1 (nothing stored) reports a bind failure with null data
     * and shows a not-logged-in toast. A visitor channel opens the bind screen. Any other channel
     * only shows a toast saying the account must be a visitor one, with no callback.
     */
    public void bindVisitor(Activity activity, boolean autoLogin) {
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        if (channelId == -1) {
            MiGameSdk.getInstance().onVisitorBindCallback(MiGameCode.CODE_VISITOR_BIND_LOGIN_FAILED, null, null);
            Toast.makeText(activity, "您好像还没登录", Toast.LENGTH_SHORT).show();
        } else if (channelId == Constants.USER_VISITOR) {
            List<AutoBindUserUIModel> userModels = new ArrayList<>();
            // Uses the field set by `initLoginUsers`, so before init the bind screen receives an
            // empty list.
            for (String channel : loginTypes) {
                int id = Integer.parseInt(channel);
                // The visitor channel is the account being bound, so it is left off the list;
                // every other configured channel starts as `STATUS_NOT_BIND`.
                if (id == Constants.USER_VISITOR) continue;
                AutoBindUserUIModel userModel = new AutoBindUserUIModel(id, PluginsUtil.getIcon(id), activity.getString(PluginsUtil.getName(id)), AutoBindUserUIModel.STATUS_NOT_BIND);
                userModels.add(userModel);
            }
            Intent intent = new Intent(activity, BindActivity.class);
            // The cast is needed because the variable is typed as `List`; the object is an
            // `ArrayList`.
            intent.putExtra("EXTRA_DATA", (Serializable) userModels);
            activity.startActivityForResult(intent, Constants.RequestCode.BIND_USER_REQUEST);
        } else {
            Toast.makeText(activity, "请确认登录的账号为游客账号才能进行此方法的调用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every plugin sees every result, so each must check `requestCode` itself; plugins are called
     * in the map's iteration order.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Map.Entry<Integer, ILoginUser> entry : userMap.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
            Log.d("MiGameSDK", "To onActivityResult --->" + entry.getValue());
        }
    }

    /**
     * Only notifies the plugins; `userMap` and `isInited` are left as they are.
     */
    public void onDestory() {
        for (Map.Entry<Integer, ILoginUser> entry : userMap.entrySet()) {
            entry.getValue().onDestroy();
            Log.d("MiGameSDK", "To onDestory --->" + entry.getValue());
        }
    }

    @Override
    public void onLoginUserFinished(final int channelId, int code, JSONObject result, String extra) {
        Log.d("MiGameSDK", "onLoginUserFinished -->channel-->" + channelId + "--> code -->" + code + "--> result -->" + result + "--> extra -->" + extra);
        if (code == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED) {
            MiGameSdk.getInstance().onLoginCompletedResult(MiGameCode.CODE_LOGIN_FAILED, null);
        } else if (code == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_CANCEL) {
            MiGameSdk.getInstance().onLoginCompletedResult(MiGameCode.CODE_LOGIN_CANCEL, null);
        } else if (code == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_UNSUPPORT) {
            MiGameSdk.getInstance().onLoginCompletedResult(MiGameCode.CODE_LOGIN_FAILED, null);
            Toast.makeText(MiGameSdk.getInstance().getContext(), ResourcesUtils.getString(MiGameSdk.getInstance().getContext(),"migame_login_unsupport_channel"), Toast.LENGTH_SHORT).show();
        } else {

            // Read before anything is stored, so for a visitor login it tells whether the stored
            // session was already a visitor one.
            int currentChannel = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
            if (channelId == Constants.USER_VISITOR){
                // Example: stored channel already the visitor id gives true (returning visitor);
                // -1 or another channel gives false.
                boolean state = currentChannel == channelId;
                MiGameSdk.getInstance().onVisitorLoginCallback(state, new OnVisitorLoginCallback() {
                    @Override
                    public void onVisitorLoginResult(boolean state, String visitorKey) {
                        if (state){
                            Log.d("MiGameSDK", "visitor login callback data success-->" + visitorKey);
                            String visitor = ResourcesUtils.getString(MiGameSdk.getInstance().getContext(), "migame_channel_visitor");
                            // On success the visitor session is stored with user id 0, an empty
                            // token and name, and the localized visitor label as nickname; no
                            // server request and no `onLoginCompletedResult` happen on this path.
                            UserDataManager.getInstance().updateUserData(Constants.USER_VISITOR, 0L, "", "", visitor);
                        }else {
                            String loginFailedToast = ResourcesUtils.getString(MiGameSdk.getInstance().getContext(), "migame_login_visitor_failed");
                            Toast.makeText(MiGameSdk.getInstance().getContext(), loginFailedToast, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Keeps visitor logins off the server request below.
                return;
            }

            // Here, and again in the success handler, appid comes from the SDK params.
            long appId = MiGameSdk.getInstance().getParams().getLong("appid");

            JSONObject paramsJson = new JSONObject();
            try {
                paramsJson.put("appid", appId);
                paramsJson.put("channelId", channelId);
                // Sent empty; the user name is taken from the server response instead.
                paramsJson.put("userName", "");
                paramsJson.put("timestamp", StampUtils.timestamp());
                paramsJson.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
                // The plugin's raw channel result is nested whole as `extension` for the server to
                // verify.
                paramsJson.put("extension", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SignUtils.encStr(paramsJson);

            // Added after the request is built; both the success and failure handlers remove it
            // after 1500 ms.
            final LoadingFragment loadingFragment = new LoadingFragment();
            loadingFragment.setCancelable(false);

            FragmentManager fm = MiGameSdk.getInstance().getContext().getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(loadingFragment, "mi_loading");
            transaction.commitAllowingStateLoss();

            UserDataManager.getInstance().fetchLoginData(paramsJson, new LoginDataListener() {
                @Override
                public void onLoginDataSuccess(final int code, JSONObject result, String extra) {
                    long appId = MiGameSdk.getInstance().getParams().getLong("appid");
                    long userId = result.optLong("userId");
                    String token = result.optString("token");
                    String userName = result.optString("username");
                    String nickName = result.optString("channelUsername");

                    // The server's `username` is stored here; `autoLogin` later reads it back as
                    // the Mi id.
                    UserDataManager.getInstance().updateUserData(channelId, userId, token, userName, nickName);

                    MiGameUser user = new MiGameUser(appId, channelId, userId, userName, token);
                    MiGameSdk.getInstance().onLoginCompletedResult(MiGameCode.CODE_LOGIN_SUCCESS, user);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingFragment.refreshLoadingContent(channelId, code);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentManager fm = MiGameSdk.getInstance().getContext().getFragmentManager();
                                    FragmentTransaction transaction = fm.beginTransaction();
                                    transaction.remove(loadingFragment);
                                    transaction.commitAllowingStateLoss();
                                }
                            }, 1500 / 2);
                        }
                    }, 1500 / 2);
                }

                @Override
                public void onLoginDataFailed(final int code, String extra) {
                    // Unlike a failed auto-login, this leaves the stored session untouched, so an
                    // earlier login's data remains.
                    MiGameSdk.getInstance().onLoginCompletedResult(MiGameCode.CODE_LOGIN_FAILED, null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingFragment.refreshLoadingContent(channelId, code);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentManager fm = MiGameSdk.getInstance().getContext().getFragmentManager();
                                    FragmentTransaction transaction = fm.beginTransaction();
                                    transaction.remove(loadingFragment);
                                    transaction.commitAllowingStateLoss();
                                }
                            }, 1500 / 2);
                        }
                    }, 1500 / 2);
                }
            });
        }
    }
}
