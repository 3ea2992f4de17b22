package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

/**
 * Result of the query for the channels bound to the current account.
 */
public interface BindDataQueryListener {

    /**
     * Success carries the reply data; a failure carries only code and message.
     */
    void onBindDataQuerySuccess(int code, JSONObject data, String message);

    void onBindDataQueryFailed(int code, String message);
}
