/*
 * Lifecycle and result callbacks from the host activity; MiGameSdk relays most of them to each
 * registered implementation, such as OSDKActivityListener.
 */
package com.xiaomi.mgp.sdk;

import android.content.Intent;
import android.os.Bundle;

public interface MiGameActivityListener {

    void onCreate();

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
