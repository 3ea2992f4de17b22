package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The channel SDK's hooks into the game's own Activity, called through MiGameSdk.
 */
public interface OnExternalsListener {

    /**
     * Each hook receives the game's own Activity, not an SDK screen.
     */
    void onExternalActivityCreate(Activity activity);

    void onExternalActivityNewIntent(Activity activity, Intent intent);

    void onExternalCallback(Activity activity, Bundle bundle);
}
