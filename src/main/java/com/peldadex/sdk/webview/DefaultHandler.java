package com.peldadex.sdk.webview;

import com.peldadex.sdk.log.Log;

/**
 * Receives the page's calls that name no registered handler: the call is logged and answered
 * empty, so the page's callback still runs.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        Log.d("PeldaDexSDK", "bridge call without a handler, data:" + data);
        if (function != null) {
            // This empty answer reaches the page only if the call carried a callbackId.
            function.onCallBack("");
        }
    }
}
