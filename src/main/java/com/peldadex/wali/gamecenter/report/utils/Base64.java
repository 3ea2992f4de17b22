/*
 * Wraps Android's Base64 with the URL-safe alphabet, no padding and no line wrapping, so encoded
 * text fits in query strings.
 */
package com.peldadex.wali.gamecenter.report.utils;

/**
 * URL安全的Base64编码.Android的实现去掉了换行符
 * 
 */
public final class Base64 {


    
    /**
     * 编码,URL安全的
     * @param input 输入
     * @return  URL安全的字符串
     */
    public static String encodeUrlSafe(byte[] input) {
        return new String(android.util.Base64.encode(input, android.util.Base64.URL_SAFE
                | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP));
    }
    
    /**
     * 解码
     * @param input 输入
     * @return deconde后的字节数组
     */
    public static byte[] decodeUrlSafe(String input)  {
        // Uses the same flags as encodeUrlSafe, so it reverses that encoding; malformed input
        // makes Android throw IllegalArgumentException.
        return android.util.Base64.decode(input, android.util.Base64.URL_SAFE
                | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
    }


}
