/*
 * Computes the lowercase hex MD5 digest of a string and returns "" for null or empty input.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {

    public static String md5(String data){
        if (TextUtils.isEmpty(data)){
            return "";
        }else {
            String resultString = "";
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so for non-ASCII text the digest
                // depends on that encoding.
                byte[] b = digest.digest(data.getBytes());
                for (byte anB : b) {
                    // Masking with 0xFF makes the byte unsigned, and one-digit values get a
                    // leading zero, so each byte yields exactly two characters and the result has
                    // 32. Example: byte -1 gives "ff", byte 10 gives "0a".
                    String s = Integer.toHexString(anB & 0xFF);
                    resultString += (s.length() == 1) ? "0" + s : s;
                }
            } catch (NoSuchAlgorithmException e) {
              e.printStackTrace();
            }
            return resultString;
        }
    }
}
