package com.peldadex.sdk.webview;

/**
 * Handles one named call from the page's JavaScript.
 */
public interface BridgeHandler {

    /**
     * Called on the main thread; a handler need not answer through function.
     */
    void handler(String data, CallBackFunction function);
}
