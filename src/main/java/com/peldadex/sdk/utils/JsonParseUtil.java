package com.peldadex.sdk.utils;

import org.json.JSONObject;

/**
 * Reads a field without throwing: a missing string is null, a missing or non-numeric int is 0.
 */
public class JsonParseUtil {

    public static String getString(JSONObject object, String key) {
        return object == null ? null : object.optString(key, null);
    }

    public static int getInt(JSONObject object, String key) {
        // Numeric strings count: "state":"1" reads as 1, while "yes" or a missing key reads as 0.
        return object == null ? 0 : object.optInt(key);
    }
}
