/*
 * Contract for a share channel: set up with an activity, share a link or photo, and receive
 * activity results.
 */
package com.xiaomi.mgp.sdk.plugins.share;

import android.app.Activity;
import android.content.Intent;

public interface MiGameShare {

    void init(Activity activity);

    void shareLink(MiGameShareParams shareParams);

    void sharePhoto(MiGameShareParams shareParams);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
