/*
 * A lazily created singleton that works like PeldaDexPay. init looks up the class configured under
 * IShare's plugin type, and the three share calls each forward one ShareParams to the method of
 * the same name.
 */
package com.peldadex.sdk.plugin;

import com.peldadex.sdk.IShare;
import com.peldadex.sdk.ShareParams;
import com.peldadex.sdk.base.PluginFactory;
import com.peldadex.sdk.log.Log;

/**
 * Holds the configured share plugin; every call is dropped, with a log line, when there is none.
 */
public class PeldaDexShare {
    private static PeldaDexShare instance;
    private IShare sharePlugin;

    private PeldaDexShare() {
    }

    public static PeldaDexShare getInstance() {
        if (instance == null) {
            instance = new PeldaDexShare();
        }
        return instance;
    }

    public void init() {
        // Null when nothing is configured for the share type. A class that is not an IShare fails
        // this cast with ClassCastException, and one that cannot be built makes initPlugin throw
        // IllegalStateException.
        sharePlugin = (IShare) PluginFactory.getInstance().initPlugin(IShare.PLUGIN_TYPE);
    }

    public boolean isSupport(String method) {
        // Answers false without logging when no plugin is held, so it can be used as a quiet check
        // before sharing.
        return sharePlugin != null && sharePlugin.isSupportMethod(method);
    }

    private boolean hasPlugin() {
        if (sharePlugin == null) {
            Log.e("PeldaDexSDK", "the share plugin is not initialised");
        }
        return sharePlugin != null;
    }

    public void share(ShareParams params) {
        if (hasPlugin()) {
            sharePlugin.share(params);
        }
    }

    public void shareLink(ShareParams params) {
        if (hasPlugin()) {
            sharePlugin.shareLink(params);
        }
    }

    public void sharePhoto(ShareParams params) {
        if (hasPlugin()) {
            sharePlugin.sharePhoto(params);
        }
    }
}
