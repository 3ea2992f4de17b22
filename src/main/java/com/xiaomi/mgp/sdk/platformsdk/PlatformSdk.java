package com.xiaomi.mgp.sdk.platformsdk;

import android.content.Context;

/**
 * Holds the context of the platform account SDK; PFHttpHelper reads its pf_tips texts from it.
 */
public class PlatformSdk {
    private static PlatformSdk mInstance;
    private Context mContext;

    public static PlatformSdk getInstance() {
        if (mInstance == null) {
            mInstance = new PlatformSdk();
        }
        return mInstance;
    }

    /**
     * Null until PlatformProxy.init has run.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Package-private, so only code in this package sets it.
     */
    void setContext(Context context) {
        mContext = context;
    }
}
