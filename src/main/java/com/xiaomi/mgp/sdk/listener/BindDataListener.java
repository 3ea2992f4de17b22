package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

/**
 * Result of an account bind request to the SDK server.
 */
public interface BindDataListener {

    /**
     * Success carries the reply data; a failure carries only code and message.
     */
    void onBindDataSuccess(int code, JSONObject data, String message);

    void onBindDataFailed(int code, String message);
}
