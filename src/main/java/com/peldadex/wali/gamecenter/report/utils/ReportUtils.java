package com.peldadex.wali.gamecenter.report.utils;

import java.nio.charset.Charset;

/**
 * A stored report's data is kept URL-safe Base64 encoded.
 */
public class ReportUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * URL-safe Base64 of the UTF-8 bytes; decryptUrl reverses it exactly.
     */
    public static String encryptUrl(String data) {
        return Base64.encodeUrlSafe(data.getBytes(UTF8));
    }

    public static String decryptUrl(String param) {
        return new String(Base64.decodeUrlSafe(param), UTF8);
    }
}
