package com.xiaomi.mgp.sdk.utils;

import org.json.JSONObject;

/**
 * Outcome of one HttpSender request, delivered on the caller's thread.
 */
public interface HttpListener {

    /**
     * data is the reply's JSON object; onFailed has no data, only a code and message.
     */
    void onSuccess(int code, JSONObject data, String message);

    void onFailed(int code, String message);
}
