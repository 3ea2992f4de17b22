/*
 * Keeps one shared instance that holds the listener given to init and points the platform SDK at
 * the application context. login and modifyPassword start the same account activity and differ
 * only in the mode extra they pass. init must run first, because it sets the listener that
 * getListener hands back, and it reports code 0 before it returns.
 */
package com.xiaomi.mgp.sdk.platformsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry point of the platform account channel (13): opens the account screens and reports their
 * results to the listener given at init. Login codes: 0 success, 6 failed, 9 cancelled.
 */
public class PlatformProxy {

    public interface IPlatformListener {
        void onPlatformInitResult(int resultCode, String message);

        void onPlatformRegisterReuslt(int resultCode, String message);

        void onPlatformLoginResult(int resultCode, String uid, String sessionId, String accountVerifyUrl, String name);

        void onPlatformModifyResult(int resultCode, String message);
    }

    private static PlatformProxy mInstance;
    private IPlatformListener mListener;

    public static PlatformProxy getInstance() {
        if (mInstance == null) {
            mInstance = new PlatformProxy();
        }
        return mInstance;
    }

    /**
     * Hands the SDK the application context, not the activity, so the SDK holds no reference to
     * the activity.
     */
    public void init(Activity activity, IPlatformListener listener) {
        PlatformSdk.getInstance().setContext(activity.getApplicationContext());
        mListener = listener;
        listener.onPlatformInitResult(0, "init success");
    }

    public void login(Activity activity) {
        open(activity, PlatformAccountActivity.MODE_LOGIN);
    }

    public void modifyPassword(Activity activity) {
        open(activity, PlatformAccountActivity.MODE_MODIFY);
    }

    /**
     * Package-private, and null until init has run.
     */
    IPlatformListener getListener() {
        return mListener;
    }

    /**
     * Started from the caller's activity, so no new-task flag is needed; the account activity
     * reads EXTRA_MODE to pick login or password change.
     */
    private void open(Activity activity, int mode) {
        Intent intent = new Intent(activity, PlatformAccountActivity.class);
        intent.putExtra(PlatformAccountActivity.EXTRA_MODE, mode);
        activity.startActivity(intent);
    }
}
