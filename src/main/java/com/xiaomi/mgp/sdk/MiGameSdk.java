/*
 * Central singleton that holds SDK state. init stores the host activity, loads key-value settings
 * from mi_osdk_configs.properties and plugin settings from osdk_plugins.json in assets, and
 * registers the SDK's own activity listener. The result methods (init, login, logout, pay, product
 * query, share, visitor) post to the main thread and fan out to the MiGameSdkListener that
 * MiGamePlatform sets. Lifecycle calls the game makes are relayed at once to each
 * MiGameActivityListener, and external-activity calls to each OnExternalsListener. The getters
 * read config values by fixed keys.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.mgp.sdk.listener.OnVisitorBindCallback;
import com.xiaomi.mgp.sdk.listener.OnVisitorLoginCallback;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.pay.MiGamePurchase;
import com.xiaomi.mgp.sdk.plugins.util.PluginParams;
import com.xiaomi.mgp.sdk.utils.PropertiesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiGameSdk {

    /**
     * Created lazily by getInstance without any locking.
     */
    private static MiGameSdk instance;
    /**
     * init sets both this field and application to the same activity, so getApplication returns
     * that activity unless setApplication replaces it.
     */
    private Activity context;
    private Context application;
    /**
     * Stays null until init runs, so the key getters below throw NullPointerException if they are
     * called earlier.
     */
    private SDKParams params;
    private PluginParams pluginParams;
    /**
     * Copy-on-write lists let listeners be added or replaced while a dispatch loop runs, because
     * each loop walks a snapshot of the list.
     */
    private List<MiGameSdkListener> sdkListeners = new CopyOnWriteArrayList<>();
    private List<MiGameActivityListener> activityListeners = new CopyOnWriteArrayList<>();
    //添加OSDKActivityListener监听到activityListeners
    private OSDKActivityListener osdkActivityListener = new OSDKActivityListener();

    /**
     * Only replaced as a whole through the setter; this class never adds entries to it.
     */
    private List<OnExternalsListener> externalsListeners = new CopyOnWriteArrayList<>();

    public List<OnExternalsListener> getExternalsListeners() {
        return externalsListeners;
    }

    public void setExternalsListeners(List<OnExternalsListener> externalsListeners) {
        this.externalsListeners = externalsListeners;
    }

    /**
     * Bound to the main looper when it is created, so posted runnables run on the main thread
     * whatever thread posts them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private MiGameSdk() {
        this.sdkListeners = new CopyOnWriteArrayList<>();
        this.activityListeners = new CopyOnWriteArrayList<>();
    }

    public static MiGameSdk getInstance() {
        if (instance == null) {
            instance = new MiGameSdk();
        }
        return instance;
    }

    public void init(final Activity act) {
        this.context = act;
        this.application = act;
        // Both config files are read from the app's assets through the activity.
        this.params = new SDKParams(PropertiesUtils.obtainAssetsConfigs(context, "mi_osdk_configs.properties"));
        this.pluginParams = new PluginParams(PropertiesUtils.obtainAssetsPlugin(context, "osdk_plugins.json"));


        //注册SDK自身的Activity生命周期监听，再次init时不重复添加
        if (!getInstance().getActivityListeners().contains(osdkActivityListener)) {
            getInstance().getActivityListeners().add(osdkActivityListener);
        }
    }

    /**
     * Null and already-registered listeners are ignored. A new listener replaces the earlier one,
     * so a second MiGamePlatform.init does not add another receiver.
     */
    public void setSdkListener(MiGameSdkListener listener) {
        if (!sdkListeners.contains(listener) && listener != null) {
            sdkListeners.clear();
            sdkListeners.add(listener);
        }
    }

    //渠道 SDK 调用 CP 层 Activity 生命周期过程方法
    public void onExternalActivityCreate(Activity activity) {
        Log.d("MiGameSDK", "onExternalActivityCreate");

        // External callbacks run at once on the caller's thread, unlike the result methods below,
        // which are posted.
        for (OnExternalsListener externalsListener : externalsListeners) {
            externalsListener.onExternalActivityCreate(activity);
        }
    }

    public void onExternalActivityNewIntent(Activity activity, Intent intent) {
        Log.d("MiGameSDK", "onExternalActivityNewIntent");
        for (OnExternalsListener externalsListener : externalsListeners) {
            externalsListener.onExternalActivityNewIntent(activity, intent);
        }
    }

    public void onExternalCallback(Activity activity, Bundle bundle) {
        Log.d("MiGameSDK", "onExternalCallback");

        for (OnExternalsListener externalsListener : externalsListeners) {
            externalsListener.onExternalCallback(activity, bundle);
        }
    }

    //初始化结果回调接口
    public void onInitCompletedResult(final int code, final String msg) {
        // Each result method follows this pattern: the arguments are captured as finals, a
        // runnable is posted to the main thread, and the runnable calls every listener registered
        // at the time it runs.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (MiGameSdkListener sdkListener : sdkListeners) {
                    sdkListener.onInitCompleted(code, msg);
                }
            }
        });
    }

    //登陆结果回调接口
    public void onLoginCompletedResult(final int code, final MiGameUser info) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (MiGameSdkListener sdkListener : sdkListeners) {
                    sdkListener.onLoginCompleted(code, info);
                }
            }
        });
    }

    //登出结果回调接口
    public void onLogoutCompletedResult(final int code, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (MiGameSdkListener sdkListener : sdkListeners) {
                    sdkListener.onLogoutCompleted(code, msg);
                }
            }
        });
    }

    //支付结果回调接口
    public void onPayCompletedResult(final int code, final String msg, final MiGamePurchase purchasesBean) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (MiGameSdkListener sdkListener : sdkListeners) {
                    sdkListener.onPayCompleted(code, msg, purchasesBean);
                }
            }
        });
    }

    //商品信息查询结果回调接口
    public void onQueryProductsResult(final int code, final Map<String, MiGameProduct> map) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (MiGameSdkListener sdkListener : sdkListeners) {
                    sdkListener.onQueryProductsCompleted(code, map);
                }
            }
        });
    }

    //分享结果回调接口
    public void onShareResult(final int code, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (MiGameSdkListener sdkListener : sdkListeners) {
                    sdkListener.onShareCompleted(code, msg);
                }
            }
        });

    }

    //游客登陆回调
    public void onVisitorLoginCallback(final boolean codeSuccess, final OnVisitorLoginCallback callback){
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (MiGameSdkListener sdkListener : sdkListeners) {
                    sdkListener.onVisitorTriggerLoginCompleted(codeSuccess, callback);
                }
            }
        });
    }

    public void onVisitorBindCallback(final int code, final MiGameUser info, final OnVisitorBindCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (MiGameSdkListener sdkListener : sdkListeners) {
                    sdkListener.onVisitorTriggerBindCompleted(code, info, callback);
                }
            }
        });
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }


    public SDKParams getParams() {
        return params;
    }

    //加密参数
    public String getServerPublicKey() {
        // These key lookups return whatever the config holds for the key; no default is applied in
        // this class.
        return params.getString("SERVER_PUBLIC_KEY");
    }

    //服务器地址
    public String getServerBaseUrl() {
        return getParams().getString("SDK_SERVER_BASEURL");
    }

    //加密参数
    public String getClientPrivateKey() {
        return params.getString("CLIENT_PRIVATE_KEY");
    }

    public void setParams(SDKParams params) {
        this.params = params;
    }

    public PluginParams getPluginParams() {
        return pluginParams;
    }

    public List<String> getLoginTypes() {
        // The comma-separated value is split without trimming, for example "google,facebook" gives
        // [google, facebook] while "google, facebook" gives [google,  facebook] with a leading
        // space; wrapping it in an ArrayList gives callers a resizable list instead of the
        // fixed-size one from Arrays.asList.
        String[] loginTypes = MiGameSdk.getInstance().getParams().getString("LOGIN_TYPES").split(",");
        return new ArrayList<>(Arrays.asList(loginTypes));
    }

    public List<String> getPayTypes() {
        // Parsed the same way as LOGIN_TYPES.
        String[] payTypes = MiGameSdk.getInstance().getParams().getString("PAY_TYPES").split(",");
        return new ArrayList<>(Arrays.asList(payTypes));
    }

    public void setPluginParams(PluginParams pluginParams) {
        this.pluginParams = pluginParams;
    }


    public List<MiGameActivityListener> getActivityListeners() {
        return activityListeners;
    }

    public void setActivityListeners(List<MiGameActivityListener> activityListeners) {
        this.activityListeners = activityListeners;
    }

    public String getGoogleClientID(){
        return params.getString("google_clientID");
    }
    public String getFacebookApplicationId(){
        return params.getString("facebook_applicationId");
    }
    public String getFacebookProtocolScheme(){
        return params.getString("facebook_scheme");
    }
    public String getMiPassportAppId(){
        return params.getString("mipassport_appId");
    }
    public String getMiPassporRedirectUrl(){
        return params.getString("mipassport_redirectUrl");
    }

    public String getGooglePayPublicKey(){
        return params.getString("googlePay_publicKey");
    }

    public String getMiPayPublicKey(){
        return params.getString("mipay_publicKey");
    }

    public String getMiPayPrivateKey(){
        return params.getString("mipay_privateKey");
    }


    public void runOnMainThread(Runnable runnable) {

        // Prefers the main-looper handler, whose post always queues the runnable even when called
        // on the main thread; otherwise it falls back to the stored activity, and if both are null
        // the runnable is not run.
        if (handler != null) {
            handler.post(runnable);
        } else if (context != null) {
            context.runOnUiThread(runnable);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lifecycle relays run at once, in registration order, and only when the game calls them
        // from its own activity; the null check matters only if setActivityListeners was given
        // null.
        if (activityListeners != null) {
            for (MiGameActivityListener activityListener : activityListeners) {
                activityListener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onCreate() {
        if (activityListeners != null) {
            for (MiGameActivityListener activityListener : activityListeners) {
                activityListener.onCreate();
            }
        }
    }

    public void onStart() {
        if (activityListeners != null) {
            for (MiGameActivityListener activityListener : activityListeners) {
                activityListener.onStart();
            }
        }
    }

    public void onPause() {
        if (activityListeners != null) {
            for (MiGameActivityListener activityListener : activityListeners) {
                activityListener.onPause();
            }
        }
    }

    public void onResume() {
        if (activityListeners != null) {
            for (MiGameActivityListener activityListener : activityListeners) {
                activityListener.onResume();
            }
        }
    }

    public void onStop() {
        if (activityListeners != null) {
            for (MiGameActivityListener activityListener : activityListeners) {
                activityListener.onStop();
            }
        }
    }

    public void onDestroy() {
        if (activityListeners != null) {
            for (MiGameActivityListener activityListener : activityListeners) {
                activityListener.onDestroy();
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityListeners != null) {
            for (MiGameActivityListener activityListener : activityListeners) {
                activityListener.onSaveInstanceState(outState);
            }
        }
    }

    public Context getApplication() {
        return application;
    }

    public void setApplication(Context application) {
        this.application = application;
    }
}
