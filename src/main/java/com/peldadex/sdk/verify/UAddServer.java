package com.peldadex.sdk.verify;

import com.peldadex.sdk.utils.JsonParseUtil;

import org.json.JSONObject;

/**
 * The server's answer to an add-server notice: {"state":1,..} when the role was recorded, another
 * state when it was refused, -1 when there was no readable answer.
 */
public class UAddServer {
    private final int code;

    private UAddServer(int code) {
        this.code = code;
    }

    public static UAddServer parseAddServerResult(String result) {
        try {
            return new UAddServer(JsonParseUtil.getInt(new JSONObject(result), "state"));
        } catch (Exception e) {
            return new UAddServer(-1);
        }
    }

    @Override
    public String toString() {
        return "UAddServer{code=" + code + "}";
    }
}
