package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

/**
 * Result of a login request to the SDK server.
 */
public interface LoginDataListener {

    /**
     * Success carries the reply data; a failure carries only code and message.
     */
    void onLoginDataSuccess(int code, JSONObject data, String message);

    void onLoginDataFailed(int code, String message);
}
