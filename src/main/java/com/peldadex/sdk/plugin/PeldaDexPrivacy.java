/*
 * Opens the SDK's help web pages and runs the privacy-consent flow. Each open method stores the
 * caller's context and starts CommonWebActivity with a page address in the "url" extra and a map
 * of app, user and locale values in the "cookie" extra. showPrivacy skips its dialog when the
 * saved consent flag is set; otherwise it shows a PrivacyDialog with this object as listener, and
 * each button callback dismisses the dialog and reports a result code to the SDK singleton.
 * Agreeing or confirming starts a background submission of the user's token, and the consent flag
 * is saved only when that task finishes.
 */
package com.peldadex.sdk.plugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.peldadex.sdk.SDKTools;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.dialog.PrivacyDialog;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.verify.PeldaDexProxy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PeldaDexPrivacy implements PrivacyDialog.IPrivacyListener {

    /**
     * Lazily created singleton, so mContext and mUrl are shared by every caller of getInstance.
     */
    private static PeldaDexPrivacy mInstance = null;
    /**
     * Overwritten by each open or show call; the dialog callbacks launch pages from whichever
     * context was stored last.
     */
    private Context mContext;
    /**
     * Set only by showPrivacy, so privacyBrowsed shows the "set privacy url" toast until a dialog
     * has been shown once.
     */
    private String mUrl;

    /**
     * Double-checked locking: the unsynchronized test skips the lock after creation, and the
     * second test inside the lock keeps two racing threads from each building an instance.
     */
    public static PeldaDexPrivacy getInstance() {
        if (mInstance == null) {
            synchronized (PeldaDexPrivacy.class) {
                if (mInstance == null) {
                    mInstance = new PeldaDexPrivacy();
                }
            }
        }
        return mInstance;
    }

    private PeldaDexPrivacy() {}

    /**
     * 打开联系我们网页
     */
    public void openContactUs(Context context) {
        mContext = context;
        Intent intent = new Intent(mContext, CommonWebActivity.class);
        // Only the app ID and language are sent here, so this page opens without a login check,
        // unlike feedback and privacy details.
        intent.putExtra("cookie", getContactUsParams());
        intent.putExtra("url", "https://static.sdkhost.example/game/gamepub/cuservice/index.html");
        mContext.startActivity(intent);
    }

    /**
     * 打开FAQ网页
     */
    public void openFAQ(Context context) {
        mContext = context;
        Intent intent = new Intent(mContext, CommonWebActivity.class);
        intent.putExtra("url", "https://static.sdkhost.example/game/gamepub/faq/index.html");
        intent.putExtra("cookie", getAttachParams());
        mContext.startActivity(intent);
    }

    /**
     * 打开反馈网页
     */
    public void openFeedback(Context context) {
        // Without a user token the attach map would carry empty token and userId values, so the
        // page is not opened and a toast is shown instead.
        if (PeldaDexSDK.getInstance().getUToken() == null) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "please login first", Toast.LENGTH_SHORT).show();
            return;
        }
        mContext = context;
        Intent intent = new Intent(mContext, CommonWebActivity.class);
        intent.putExtra("url", "https://static.sdkhost.example/game/gamepub/feedback/index.html");
        intent.putExtra("cookie", getAttachParams());
        mContext.startActivity(intent);
    }

    /**
     * 跳转到隐私政策详情页
     */
    public void openPrivacyDetails(Context context) {
        if (PeldaDexSDK.getInstance().getUToken() == null) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "please login first", Toast.LENGTH_SHORT).show();
            return;
        }
        mContext = context;
        Intent intent = new Intent(mContext, CommonWebActivity.class);
        intent.putExtra("url", "https://static.sdkhost.example/game/gamepub/privacy/index.html");
        intent.putExtra("cookie", getAttachParams());
        mContext.startActivity(intent);
    }

    /**
     * 显示隐私政策（用户已同意时直接回调结果）
     */
    public void showPrivacy(Context context, int type, boolean cancelable) {
        // A true flag is written only by SubmitPrivacyTask.onPostExecute and reset to false by
        // privacyDisagreed; when it is true, the same result code as privacyAgreed is reported
        // without any dialog.
        boolean state = SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getContext()).getBoolean("peldadex_sdk_privacy_state", false);
        if (state) {
            PeldaDexSDK.getInstance().onPrivacyResult(1018, "user already agree privacy");
            return;
        }
        mContext = context;
        mUrl = "https://static.sdkhost.example/game/gamepub/privacy/index.html";
        PrivacyDialog dialog = new PrivacyDialog(context, type, cancelable);
        dialog.setDialogListener(this);
        dialog.show();
    }

    @Override
    public void privacyBrowsed(PrivacyDialog dlg) {
        if (mUrl == null) {
            Toast.makeText(mContext, "please set privacy url first", Toast.LENGTH_SHORT).show();
            return;
        }
        // The browse button inside the dialog needs a login too, even though showPrivacy itself
        // does not check for one.
        if (PeldaDexSDK.getInstance().getUToken() == null) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "please login first", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mContext != null && mUrl != null) {
            Intent intent = new Intent(mContext, CommonWebActivity.class);
            intent.putExtra("url", "" + mUrl);
            intent.putExtra("cookie", getAttachParams());
            mContext.startActivity(intent);
        }
    }

    @Override
    public void privacyCancelled(PrivacyDialog dlg) {
        if (dlg != null) {
            dlg.dismiss();
        }
        PeldaDexSDK.getInstance().onPrivacyResult(1019, "user cancel privacy");
    }

    @Override
    public void privacyDisagreed(PrivacyDialog dlg) {
        if (dlg != null) {
            dlg.dismiss();
        }
        // Clearing the flag makes the next showPrivacy call show the dialog again.
        SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getContext()).putBoolean("peldadex_sdk_privacy_state", false);
        PeldaDexSDK.getInstance().onPrivacyResult(1019, "user disagree privacy");
    }

    @Override
    public void privacyConfirmed(PrivacyDialog dlg) {
        if (dlg != null) {
            dlg.dismiss();
        }
        // 需要将sdk隐私用户隐私协议状态通知给服务端
        startSubmitPrivacyTask();
        // The submit task runs asynchronously, so this result is reported before the server call
        // or the saved flag has completed.
        PeldaDexSDK.getInstance().onPrivacyResult(1017, "user confirm privacy");
    }

    @Override
    public void privacyAgreed(PrivacyDialog dlg) {
        if (dlg != null) {
            dlg.dismiss();
        }
        // 需要将sdk隐私用户隐私协议状态通知给服务端
        startSubmitPrivacyTask();
        PeldaDexSDK.getInstance().onPrivacyResult(1018, "user agree privacy");
    }

    private HashMap<String, String> getContactUsParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", "" + PeldaDexSDK.getInstance().getAppID());
        params.put("language", getLang());
        return params;
    }

    private HashMap<String, String> getAttachParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", "" + PeldaDexSDK.getInstance().getAppID());
        // A null channel ID becomes an empty string, so every key is always present in the map.
        params.put("channelId", "" + (PeldaDexSDK.getInstance().getChannelConfigDescId() == null ? "" : PeldaDexSDK.getInstance().getChannelConfigDescId()));
        // Token and userId fall back to empty strings when nobody is logged in; only
        // privacyBrowsed and the open methods that check the token reach this with a user.
        params.put("token", PeldaDexSDK.getInstance().getUToken() == null ? "" : PeldaDexSDK.getInstance().getUToken().getToken());
        params.put("userId", PeldaDexSDK.getInstance().getUToken() == null ? "" : PeldaDexSDK.getInstance().getUToken().getUserID());
        params.put("language", "" + getLang());
        params.put("areaId", "unknown");
        params.put("roleId", "unknown");
        params.put("nickName", "unknown");
        Log.d("PeldaDexSDK", "attach params-->" + params);
        return params;
    }

    /**
     * API 24 and later read the first entry of the locale list; older versions use the single
     * deprecated locale field.
     */
    private String getLang() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = PeldaDexSDK.getInstance().getContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = PeldaDexSDK.getInstance().getContext().getResources().getConfiguration().locale;
        }
        // Joins language and country with a hyphen, for example en and US give "en-US"; a locale
        // with no country gives "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    private void startSubmitPrivacyTask() {
        // With no token nothing is submitted, so onPostExecute never runs and the consent flag
        // stays unsaved; showPrivacy will then show the dialog again next time.
        if (PeldaDexSDK.getInstance().getUToken() == null) {
            Log.d("PeldaDexSDK", "SDK user token is null");
            return;
        }
        long appId = PeldaDexSDK.getInstance().getAppID();
        String userId = PeldaDexSDK.getInstance().getUToken().getUserID();
        String token = PeldaDexSDK.getInstance().getUToken().getToken();
        Map<String, String> argsMap = new HashMap<>();
        argsMap.put("token", token);
        argsMap.put("userId", userId);
        argsMap.put("appId", appId + "");

        // The three string values become a flat JSON object such as {"token":..., "userId":...,
        // "appId":"123"}.
        JSONObject params = new JSONObject(argsMap);
        new SubmitPrivacyTask(params, null).execute();
    }

    /**
     * Static nested class, so the task holds no reference to the singleton; it reads the SDK
     * context itself.
     */
    static class SubmitPrivacyTask extends AsyncTask<Void, Void, Boolean> {
        private JSONObject params;
        private String cmd;
        private ProgressDialog progressDialog;

        public SubmitPrivacyTask(JSONObject params, String cmd) {
            this.params = params;
            this.cmd = cmd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the progress tip is visible while
            // the network call is in progress.
            progressDialog = SDKTools.showProgressTip(PeldaDexSDK.getInstance().getContext(), "loading...");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.d("PeldaDexSDK", "begin submitting privacy params...");
            // Runs off the UI thread, and its Boolean is passed to onPostExecute.
            return PeldaDexProxy.submitPrivacyParams(params);
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            SDKTools.hideProgressTip(progressDialog);
            Log.d("PeldaDexSDK", "submit privacy result is -->" + flag);
            // Stores true after logging the submit result, so later showPrivacy calls report
            // agreement straight away.
            SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getContext()).putBoolean("peldadex_sdk_privacy_state", true);
        }
    }
}
