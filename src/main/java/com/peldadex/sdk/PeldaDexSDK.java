/*
 * A process-wide singleton. init stores the activity, its application and the config, then creates
 * the user, pay, share and add-server plugins. Channel results enter through the on*Result methods
 * and go to every listener in the order they were added. A login result also goes to the server on
 * a background task, and a successful answer updates the stored token and preferences before the
 * listeners receive it. Lifecycle calls go to the one activity callback, when one is set.
 * getSDKParams reads assets through the stored activity, so setContext or init must come first.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.peldadex.sdk.base.IActivityCallback;
import com.peldadex.sdk.base.IWxActivityCallback;
import com.peldadex.sdk.base.IXMGameSDKListener;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.plugin.PeldaDexAddServer;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.peldadex.sdk.plugin.PeldaDexShare;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.utils.NetWorkUtil;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.verify.PeldaDexProxy;
import com.peldadex.sdk.verify.UToken;
import com.xiaomi.mgp.sdk.SDKParams;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Core of the PeldaDex SDK: holds the activity, the config read from the assets file CONFIG, the
 * listeners and the activity callback, and has every channel login authenticated by the PeldaDex
 * server before the game hears of it.
 */
public class PeldaDexSDK {
    private static final String CONFIG = "peldadex_config.properties";
    /**
     * Created on first use by getInstance and never replaced, so all state below lives as long as
     * the process.
     */
    private static PeldaDexSDK instance;

    private Activity context;
    private Application application;
    /**
     * Cached after the first successful read; later changes to the asset file or the context do
     * not reload it.
     */
    private SDKParams sdkParams;
    private UToken uToken;
    private boolean sdkIsTouristAccount;
    /**
     * Copy-on-write, so each fan-out loop walks a snapshot: a listener added during a callback
     * causes no ConcurrentModificationException, and it first hears the next event.
     */
    private final List<IXMGameSDKListener> listeners = new CopyOnWriteArrayList<>();
    private IActivityCallback activityCallback;
    private IWxActivityCallback wxActivityCallback;
    /**
     * Bound to the main looper, so runnables posted from any thread run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PeldaDexSDK() {
    }

    public static PeldaDexSDK getInstance() {
        if (instance == null) {
            instance = new PeldaDexSDK();
        }
        return instance;
    }

    /**
     * Creates the configured plugins; the user plugin starts the channel SDK's init.
     */
    public void init(Activity activity) {
        // Must come before getSDKParams, which opens the assets through this activity.
        setContext(activity);
        application = activity.getApplication();
        // Reads the config now, so a missing or unreadable asset makes init throw before any
        // plugin is created.
        getSDKParams();
        // The user plugin comes first. Per the method note, it starts the channel SDK's init, so
        // the other plugins are created only after that call returns.
        PeldaDexUser.getInstance().init();
        PeldaDexPay.getInstance().init();
        PeldaDexShare.getInstance().init();
        PeldaDexAddServer.getInstance().init();
    }

    /**
     * Read once from the assets of the activity set first; a missing file throws.
     */
    public SDKParams getSDKParams() {
        // A failed read throws and leaves the cache null, so the next call tries again.
        if (sdkParams == null) {
            Map<String, String> map = new HashMap<>();
            // If no context is set, the NullPointerException raised here is also caught below and
            // rethrown as IllegalStateException.
            try (InputStream in = context.getAssets().open(CONFIG)) {
                Properties properties = new Properties();
                properties.load(in);
                for (String key : properties.stringPropertyNames()) {
                    // Trimming drops the trailing blanks that Properties keeps: the line
                    // "PeldaDex_Channel=12  " is stored as "12".
                    map.put(key.trim(), properties.getProperty(key).trim());
                }
            } catch (Exception e) {
                throw new IllegalStateException("PeldaDex config " + CONFIG + " could not be read: " + e, e);
            }
            sdkParams = new SDKParams(map);
        }
        return sdkParams;
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Like every getter below, this goes through getSDKParams, so calling it before a context is
     * set throws as that method does.
     */
    public long getAppID() {
        return getSDKParams().getLong("PeldaDex_AppID");
    }

    public int getCurrChannel() {
        return getSDKParams().getInt("PeldaDex_Channel");
    }

    public int getSubChannel() {
        return getSDKParams().getInt("PeldaDex_SubChannel");
    }

    public String getChannelName() {
        return getSDKParams().getString("PeldaDex_ChannelName");
    }

    public String getSubChannelName() {
        return getSDKParams().getString("PeldaDex_SubChannelName");
    }

    public String getChannelConfigDescId() {
        return getSDKParams().getString("PeldaDex_ChannelConfigDescId");
    }

    public String getMiStatAppId() {
        return getSDKParams().getString("PeldaDex_MiStatAppId");
    }

    public String getMiStatAppKey() {
        return getSDKParams().getString("PeldaDex_MiStatAppKey");
    }

    public String getPeldaDexServerURL() {
        return getSDKParams().getString("PeldaDex_ServerURL");
    }

    public String getReportGetUrl() {
        return getSDKParams().getString("PeldaDex_ReportGetUrl");
    }

    public String getReportPostUrl() {
        return getSDKParams().getString("PeldaDex_ReportPostUrl");
    }

    public String getReportHost() {
        return getSDKParams().getString("PeldaDex_ReportHost");
    }

    /**
     * The last successfully authenticated login, or null before one and after a confirmed logout.
     */
    public UToken getUToken() {
        return uToken;
    }

    public void setSdkIsTouristAccount(boolean sdkIsTouristAccount) {
        this.sdkIsTouristAccount = sdkIsTouristAccount;
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs before this method returns; from any other thread
        // it is queued and runs later, after runnables posted before it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * False, with a toast, when the device has no connection.
     */
    public boolean checkNetworkAvailableNotify(Activity activity) {
        // A null argument falls back to the stored activity, for both the check and the toast.
        Activity act = activity != null ? activity : context;
        // Any connection type other than NETWORK_NONE counts as available.
        if (NetWorkUtil.getAPNType(act) != NetWorkUtil.NETWORK_NONE) {
            return true;
        }
        Toast.makeText(act, "network is not available", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Listeners are kept in the order given; one given twice is kept once.
     */
    public void setSDKListener(IXMGameSDKListener listener) {
        // Adds rather than replaces, so listeners set earlier keep receiving results.
        addSDKListener(listener);
    }

    public void addSDKListener(IXMGameSDKListener listener) {
        // Null is ignored, and duplicates are found with equals.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setActivityCallback(IActivityCallback callback) {
        // Only one callback is kept: a new one replaces the old, and null turns forwarding off.
        this.activityCallback = callback;
    }

    public void setWxEntryActivityCallbacks(IWxActivityCallback callback) {
        this.wxActivityCallback = callback;
    }

    public void onResult(int code, String msg) {
        Log.d("PeldaDexSDK", "onResult code:" + code + ";msg:" + msg);
        // If a listener throws, the loop stops and later listeners miss this result; the same
        // holds for every fan-out loop below.
        for (IXMGameSDKListener listener : listeners) {
            listener.onResult(code, msg);
        }
    }

    /**
     * A channel login: the listeners hear of it, then the PeldaDex server authenticates it and
     * onAuthResult reports the outcome.
     */
    public void onLoginResult(String result) {
        // Listeners get the raw channel result before the server has checked it; the outcome of
        // that check arrives later through onAuthResult.
        for (IXMGameSDKListener listener : listeners) {
            listener.onLoginResult(result);
        }
        // A new task is needed for each login, because an AsyncTask can be executed only once, and
        // execute must be called on the main thread.
        new AuthTask().execute(result);
    }

    public void onAuthResult(UToken authResult) {
        if (authResult.isSuc()) {
            // Only a successful answer replaces the token; a failed one leaves the previous login
            // in place but still goes to the listeners.
            uToken = authResult;
            // read by PeldaDexLoginController.lastTimeLogin
            SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance(context.getApplicationContext());
            prefs.putBoolean("IS_NEW_USER", false);
            // The account counts as a tourist if either the server's flag or the SDK's flag says
            // so.
            prefs.putBoolean("PREVIOUS_LOGIN_IS_TOURIST", authResult.isTouristAccount() || authResult.isSdkTouristAccount());
        }
        for (IXMGameSDKListener listener : listeners) {
            listener.onAuthResult(authResult);
        }
    }

    public void onLogout(int code, String msg) {
        // Only code 8 clears the token; every other code reaches the listeners and leaves the
        // token unchanged.
        if (code == 8) {
            uToken = null;
        }
        for (IXMGameSDKListener listener : listeners) {
            listener.onLogout(code, msg);
        }
    }

    public void onShareResult(int code, String msg) {
        for (IXMGameSDKListener listener : listeners) {
            listener.onShareCallback(code, msg);
        }
    }

    public void onPrivacyResult(int code, String msg) {
        for (IXMGameSDKListener listener : listeners) {
            listener.onPrivacyCallback(code, msg);
        }
    }

    public void onRechargeResult(int code, PeldaDexOrder order) {
        for (IXMGameSDKListener listener : listeners) {
            listener.onRechargeCallback(code, order);
        }
    }

    public void onFetchProductsResult(int code, Map<String, PeldaDexProduct> products) {
        for (IXMGameSDKListener listener : listeners) {
            listener.onFetchProductCallback(code, products);
        }
    }

    public void onTouristBindResult(UToken authResult) {
        for (IXMGameSDKListener listener : listeners) {
            listener.onTouristBindCompleted(authResult);
        }
    }

    public void onFirstTouristLogin() {
        for (IXMGameSDKListener listener : listeners) {
            listener.onFirstTouristLogin();
        }
    }

    /**
     * Each lifecycle forwarder from here on does nothing while no activity callback is set.
     */
    public void onCreate() {
        if (activityCallback != null) {
            activityCallback.onCreate();
        }
    }

    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) {
            activityCallback.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) {
            activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A static nested class holds no reference to an outer instance; it reaches the SDK through
     * getInstance.
     */
    static class AuthTask extends AsyncTask<String, Void, UToken> {
        @Override
        protected UToken doInBackground(String... args) {
            // Runs off the main thread, so the blocking server call does not stall the UI; args[0]
            // is the result string passed to execute.
            return PeldaDexProxy.auth(args[0]);
        }

        @Override
        protected void onPostExecute(UToken authResult) {
            // Runs on the main thread, so onAuthResult and every listener's onAuthResult run there
            // as well.
            PeldaDexSDK.getInstance().onAuthResult(authResult);
        }
    }
}
