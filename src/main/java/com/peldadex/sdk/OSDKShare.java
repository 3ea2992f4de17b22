/*
 * A share plugin that routes both share and shareLink to OSDK.shareLink, and sharePhoto to
 * OSDK.sharePhoto. isSupportMethod checks a method name against the three names in
 * supportedMethods through Arrays.contain.
 */
package com.peldadex.sdk;

import com.peldadex.sdk.utils.Arrays;

public class OSDKShare implements IShare {
    private String[] supportedMethods = {
            "share",
            "shareLink",
            "sharePhoto"
    };
    public OSDKShare() {

    }

    @Override
    public void share(ShareParams shareParams) {
        OSDK.getInstance().shareLink(shareParams);
    }

    @Override
    public void shareLink(ShareParams shareParams) {
        OSDK.getInstance().shareLink(shareParams);
    }


    @Override
    public void sharePhoto(ShareParams shareParams) {
        OSDK.getInstance().sharePhoto(shareParams);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }
}
