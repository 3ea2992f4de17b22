package com.xiaomi.mgp.sdk.utils;

import java.util.UUID;

/**
 * Time stamps and one-time nonces for signed requests.
 */
public class StampUtils {

    public static long timestamp() {
        return System.currentTimeMillis();
    }

    /**
     * A fresh random nonce (the same for any request URL).
     */
    public static String randstamp(String url) {
        // A random UUID with its four dashes removed, giving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
