package com.peldadex.sdk.webview;

/**
 * Answers a call from the page's JavaScript.
 */
public interface CallBackFunction {

    /**
     * Each call sends the page another callback, so calling it twice answers twice.
     */
    void onCallBack(String data);
}
