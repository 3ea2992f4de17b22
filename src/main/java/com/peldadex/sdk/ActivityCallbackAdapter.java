/*
 * Gives the IActivityCallback lifecycle hooks empty bodies, so a subclass overrides only the
 * events it needs. OSDK.initSDK passes an anonymous subclass that forwards six of them to
 * MiGameSdk. The one piece of state is the time of the last onResume.
 */
package com.peldadex.sdk;

import android.content.Intent;
import android.content.res.Configuration;

import com.peldadex.sdk.base.IActivityCallback;

public class ActivityCallbackAdapter implements IActivityCallback {
    /**
     * Milliseconds since the epoch at the latest onResume. It stays 0 until the first resume, and
     * onPause checks for that 0.
     */
    private long mLastResumeTime = 0;
    private static final long IGNORE_TIME = 5000;
    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {
        if(0 != mLastResumeTime && System.currentTimeMillis() > mLastResumeTime + IGNORE_TIME) {

        }
    }

    @Override
    public void onResume() {
        mLastResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
