package com.peldadex.sdk.webview;

/**
 * Receives the page's calls that name no registered handler.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
    }
}
