package com.peldadex.sdk.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldadex.sdk.log.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose page calls Java handlers by name. The page calls
 * PeldaDexBridge.callHandler(name, data, callbackId); the handler's answer comes back to the page's
 * onBridgeCallback(callbackId, data), and send(data) reaches the page's onBridgeMessage(data).
 * A name with no handler goes to the default handler.
 */
public class BridgeWebView extends WebView {
    public static final String BRIDGE_NAME = "PeldaDexBridge";

    /**
     * dispatch reads this map only on the main thread, through mainHandler.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context) {
        super(context);
        // Both the bridge object and evaluateJavascript need JavaScript enabled.
        getSettings().setJavaScriptEnabled(true);
        // links the page opens stay in this view, so the back key can go back through them
        setWebViewClient(new WebViewClient());
        // The page sees this object as window.PeldaDexBridge; only its @JavascriptInterface
        // methods can be reached from there.
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callHandler(final String name, final String data, final String callbackId) {
                // the page calls on a background thread; handlers run on the main thread
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(name, data, callbackId);
                    }
                });
            }
        }, BRIDGE_NAME);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /**
     * Sends a message to the page.
     */
    public void send(String data) {
        callPage("onBridgeMessage(" + JSONObject.quote(data) + ")");
    }

    private void dispatch(String name, String data, final String callbackId) {
        // containsKey is used rather than get, so a name registered with a null handler is logged
        // as unhandled and not sent to the default handler.
        BridgeHandler handler = handlers.containsKey(name) ? handlers.get(name) : defaultHandler;
        if (handler == null) {
            Log.e("PeldaDexSDK", "no bridge handler for " + name);
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                // A call without a callbackId gets no answer sent back, though its handler still
                // runs.
                if (callbackId != null) {
                    // quote turns each value into a JavaScript string literal, escaping quotes and
                    // line breaks.
                    callPage("onBridgeCallback(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")");
                }
            }
        });
    }

    private void callPage(String call) {
        // The function name is the text before the first '(': "onBridgeMessage(\"hi\")" is guarded
        // on onBridgeMessage.
        String function = call.substring(0, call.indexOf('('));
        // The typeof guard makes a page without that function a no-op instead of a script error.
        evaluateJavascript("typeof " + function + "==='function'&&" + call, null);
    }
}
