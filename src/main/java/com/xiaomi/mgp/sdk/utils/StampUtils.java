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
     * A fresh random nonce drawn for the given request URL.
     */
    public static String randstamp(String url) {
        return UUID.nameUUIDFromBytes((url + System.nanoTime() + UUID.randomUUID()).getBytes())
                .toString().replace("-", "");
    }
}
