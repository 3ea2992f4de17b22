/*
 * Host-activity events that carry no activity argument. PeldaDexSDK keeps one implementation and
 * calls it only while one is set.
 */
package com.peldadex.sdk.base;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The host activity's lifecycle and results, as PeldaDexSDK forwards them.
 */
public interface IActivityCallback {

    void onCreate();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration configuration);

    /**
     * Each grantResults entry matches, by index, the permission at the same position.
     */
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
