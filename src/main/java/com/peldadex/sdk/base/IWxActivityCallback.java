/*
 * Entry-activity lifecycle and result callbacks, each given the activity it concerns, so one
 * implementation can serve whichever entry activity is running. PeldaDexSDK stores the
 * implementation set through setWxEntryActivityCallbacks.
 */
package com.peldadex.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Lifecycle of an external entry activity (a channel app calling back into the game).
 */
public interface IWxActivityCallback {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onResp(Activity activity, Bundle bundle);

    void onBackPressed(Activity activity);

    /**
     * The same request code, result code and data as the platform's activity result, plus the
     * activity that received them.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
