/*
 * Forwards three events from an external entry activity to MiGameSdk: its creation, a new intent
 * and a response bundle, each passed along with the activity. All the other callback hooks are
 * left empty. OSDK.initSDK installs an instance through PeldaDexSDK.setWxEntryActivityCallbacks,
 * so these forwards take effect only once init has run, and the response data reaches the platform
 * only through onResp.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.peldadex.sdk.base.IWxActivityCallback;

public class OSDKExternalCallback implements IWxActivityCallback {
    @Override
    public void onCreate(Activity activity) {
        MiGameSdk.getInstance().onExternalActivityCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        MiGameSdk.getInstance().onExternalActivityNewIntent(activity, intent);
    }

    @Override
    public void onResp(Activity activity, Bundle bundle) {
        MiGameSdk.getInstance().onExternalCallback(activity, bundle);
    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }
}
